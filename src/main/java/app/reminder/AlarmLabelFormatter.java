package app.reminder;

/**
 * The reminder label stored in a note's reminderStatus column: eight ints joined by commas.
 * parse reads a label back into the public fields; the second value is kept in the label only.
 */
public final class AlarmLabelFormatter {
    public int requestCode;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int amPm;

    public String format(int requestCode, int status, int year, int month, int day, int hour, int minute, int amPm) {
        return requestCode + "," + status + "," + year + "," + month + "," + day + "," + hour + "," + minute + "," + amPm;
    }

    public void parse(String label) {
        String[] parts = label.split(",");
        requestCode = Integer.parseInt(parts[0]);
        year = Integer.parseInt(parts[2]);
        month = Integer.parseInt(parts[3]);
        day = Integer.parseInt(parts[4]);
        hour = Integer.parseInt(parts[5]);
        minute = Integer.parseInt(parts[6]);
        amPm = Integer.parseInt(parts[7]);
    }
}
