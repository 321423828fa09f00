/*
 * Holds one row's values unchanged after construction. Every field is final and there are no
 * setters, so a changed row needs a new instance.
 */
package model;

/** One row of the recycle bin screen: a note kept in the bin and its uid. */
public final class PartItem {
    private final String title;
    private final String time;
    private final String category;
    private final String date;
    private final String content;
    /**
     * Long rather than long, so an item can carry null as its id.
     */
    private final Long id;
    private final String color;

    /**
     * Every argument is a String except id, so a swapped pair of strings still compiles. Keep the
     * order title, time, category, date, content, id, color.
     */
    public PartItem(String title, String time, String category, String date, String content, Long id, String color) {
        this.title = title;
        this.time = time;
        this.category = category;
        this.date = date;
        this.content = content;
        this.id = id;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public String getColor() {
        return color;
    }
}
