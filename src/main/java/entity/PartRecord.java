package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One note kept in the recycle bin (table RecycleBin): its title, text, created date and time and
 * modified date and time, under the autoincremented uid.
 */
@Entity(tableName = "RecycleBin")
public class PartRecord {
    @NonNull
    private final String title;
    @NonNull
    private final String note;
    @NonNull
    private final String date;
    @NonNull
    private final String time;
    @NonNull
    private final String mdDate;
    @NonNull
    private final String mdTime;
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    private Long id;

    public PartRecord(@NonNull String title, @NonNull String note, @NonNull String date, @NonNull String time,
                      @NonNull String mdDate, @NonNull String mdTime) {
        this.title = title;
        this.note = note;
        this.date = date;
        this.time = time;
        this.mdDate = mdDate;
        this.mdTime = mdTime;
    }

    public String getTitle() {
        return title;
    }

    /** The note's text (column note). */
    public String getContent() {
        return note;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    /** The modified date (column mdDate). */
    public String getColor() {
        return mdDate;
    }

    /** The modified time (column mdTime). */
    public String getCategory() {
        return mdTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
