/*
 * Keeps a single shared Room database for the recycle bin in a static field, which the Companion
 * builds on the first request and can later close and reset. clearInstance closes whatever
 * instance is stored, so getDatabase must have run first.
 */
package com.evnedor.notebook.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.RecycleBinDao;

public abstract class RecycleBinDatabase extends RoomDatabase {

    public abstract RecycleBinDao getRecycleBinDao();

    private static RecycleBinDatabase instance = null;


    public static final class Companion {
        private Companion() {

        }

        /**
         * The builder is given the application context, so the database is not tied to one
         * activity. Later calls return the same stored instance until clearInstance sets it back
         * to null, after which the next call builds a new one.
         */
        public final RecycleBinDatabase getDatabase(Context context) {
            if (null == getInstance()) {
                setInstance(Room.databaseBuilder(context.getApplicationContext(),
                        RecycleBinDatabase.class,
                        "recyclBinDB")
                        .allowMainThreadQueries().fallbackToDestructiveMigration().build());
            }

            return getInstance();
        }

        public final void clearInstance() {
            RecycleBinDatabase temp = RecycleBinDatabase.getInstance();
            temp.close();
            RecycleBinDatabase.setInstance(null);
        }
    }

    public static final Companion Companion = new Companion();

    public static final RecycleBinDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(RecycleBinDatabase database) {
        instance = database;
    }

}
