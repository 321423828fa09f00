/*
 * Declares the queries on the RecycleBin table: insert a record, fetch one by uid, delete one
 * matched by its uid, and list every row.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import entity.PartRecord;

import java.util.List;

@Dao
public interface RecycleBinDao {
    @Insert
    void insert(PartRecord record);

    @Query("SELECT * FROM RecycleBin WHERE uid = :id")
    PartRecord getItem(Long id);

    @Delete
    void deleteItem(PartRecord record);

    @Query("SELECT * FROM RecycleBin")
    List<PartRecord> getAllItems();
}
