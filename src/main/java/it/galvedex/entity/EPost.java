/*
 * Holds one post's fields as a plain data object. It is filled through the full constructor from
 * MPost's query columns, or through the empty one when it is rebuilt from the remote database.
 * Only the travel, the colour, the sharing fields, uid and the attachment list have setters; the
 * texts, place, date and reminder values have no setter in this class.
 */
package it.galvedex.entity;

import java.util.ArrayList;

/**
 * A post (note): travel, texts, place, colour, date and time (millis), reminder offsets and
 * sharing data. uid is the key of the copy sent to another user; eAttachments holds its
 * attachments when loaded.
 */
public class EPost {
    private int id;
    private int id_travel;
    private String title;
    private String note;
    private String address;
    private String attachment;
    private String color;
    private long date_time;
    /** Comma-separated reminder codes, e.g. ",0,2," (see notifications_name). */
    private String notifications_at;
    private int notification_number;
    private String city;
    private String share_user;
    private String receiver_user;
    private long share_datetime;
    private String uid;
    /**
     * Both constructors leave this null until seteAttachments is called, so callers must not
     * assume that a list is loaded.
     */
    private ArrayList<EAttachment> eAttachments;

    /**
     * Needed to rebuild a post read back from the remote database.
     */
    public EPost() {
    }

    /**
     * Arguments in the column order of MPost's queries.
     */
    public EPost(int id, int id_travel, String title, String note, String address, String attachment,
                 String color, long date_time, String notifications_at, int notification_number,
                 String city, String share_user, String receiver_user, long share_datetime) {
        this.id = id;
        this.id_travel = id_travel;
        this.title = title;
        this.note = note;
        this.address = address;
        this.attachment = attachment;
        this.color = color;
        this.date_time = date_time;
        this.notifications_at = notifications_at;
        this.notification_number = notification_number;
        this.city = city;
        this.share_user = share_user;
        this.receiver_user = receiver_user;
        // uid and eAttachments are not constructor arguments, so a post built here has both set to
        // null until their setters run.
        this.share_datetime = share_datetime;
    }

    public int getId() {
        return id;
    }

    public int getId_travel() {
        return id_travel;
    }

    /**
     * A built post can be moved to another travel, or given one, through this setter.
     */
    public void setId_travel(int id_travel) {
        this.id_travel = id_travel;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getAddress() {
        return address;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getDate_time() {
        return date_time;
    }

    /**
     * Returns the raw comma-separated string without splitting it; any parsing is left to the
     * caller.
     */
    public String getNotifications_at() {
        return notifications_at;
    }

    public int getNotification_number() {
        return notification_number;
    }

    public String getCity() {
        return city;
    }

    public String getShare_user() {
        return share_user;
    }

    /**
     * The share user, the receiver user and the share time each have a setter, so the sharing data
     * can be filled in after the post is built.
     */
    public void setShare_user(String share_user) {
        this.share_user = share_user;
    }

    public String getReceiver_user() {
        return receiver_user;
    }

    public void setReceiver_user(String receiver_user) {
        this.receiver_user = receiver_user;
    }

    public long getShare_datetime() {
        return share_datetime;
    }

    public void setShare_datetime(long share_datetime) {
        this.share_datetime = share_datetime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes shows up in this
     * post.
     */
    public ArrayList<EAttachment> geteAttachments() {
        return eAttachments;
    }

    public void seteAttachments(ArrayList<EAttachment> eAttachments) {
        this.eAttachments = eAttachments;
    }
}
