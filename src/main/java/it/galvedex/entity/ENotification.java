package it.galvedex.entity;

/**
 * A notification shown in the notifications list: title, text and an optional image address.
 */
public class ENotification {
    private long id;
    private String title;
    private String text;
    private String image;

    /**
     * Arguments in the column order of MNotification's queries.
     */
    public ENotification(long id, String title, String text, String image) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
