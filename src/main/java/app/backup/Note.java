package app.backup;

/**
 * One note row of a book table. Callers name some values twice: path = title (an image note keeps
 * its file path in the title), type = note (the image markers); key is the book's table name.
 * Values a constructor does not take are empty strings, never null.
 */
public final class Note {
    private final String key;
    private final long id;
    private final String title;
    private final String note;
    private final String date;
    private final String time;
    private final String modifiedDate;
    private final String modifiedTime;
    private final String reminder;
    private final String hour;
    private final String minute;
    private final String amPm;
    private final String day;
    private final String month;
    private final String year;

    private Note(String key, long id, String title, String note, String date, String time, String modifiedDate,
                String modifiedTime, String reminder, String hour, String minute, String amPm, String day,
                String month, String year) {
        this.key = key;
        this.id = id;
        this.title = title;
        this.note = note;
        this.date = date;
        this.time = time;
        this.modifiedDate = modifiedDate;
        this.modifiedTime = modifiedTime;
        this.reminder = reminder;
        this.hour = hour;
        this.minute = minute;
        this.amPm = amPm;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    /** A note with a reminder, found in book table key. */
    public Note(String key, long id, String title, String note, String reminder, String hour, String minute,
                String amPm, String day, String month, String year) {
        this(key, id, title, note, "", "", "", "", reminder, hour, minute, amPm, day, month, year);
    }

    /** A note of the current book in the pro schema. */
    public Note(long id, String title, String note, String date, String time, String modifiedDate,
                String modifiedTime, String reminder, String hour, String minute, String amPm, String day,
                String month, String year) {
        this("", id, title, note, date, time, modifiedDate, modifiedTime, reminder, hour, minute, amPm, day, month,
                year);
    }

    /** A note of the current book in the free schema. */
    public Note(long id, String title, String note, String date, String time) {
        this("", id, title, note, date, time, "", "", "", "", "", "", "", "", "");
    }

    /** A note not yet stored (id 0). */
    public Note(String title, String note, String date, String time) {
        this(0L, title, note, date, time == null ? "" : time);
    }

    public long getId() {
        return id;
    }

    public long getNoteId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return title;
    }

    public String getImagePath() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return note;
    }

    public String getKey() {
        return key;
    }

    public String getDate() {
        return date;
    }

    public String getCreatedDate() {
        return date;
    }

    public String getCreated() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCreatedTime() {
        return time;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getModified() {
        return modifiedDate;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public String getReminder() {
        return reminder;
    }

    public String getHour() {
        return hour;
    }

    public String getReminderHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getReminderMinute() {
        return minute;
    }

    public String getReminderAmPm() {
        return amPm;
    }

    public String getDay() {
        return day;
    }

    public String getReminderDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getReminderMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getReminderYear() {
        return year;
    }
}
