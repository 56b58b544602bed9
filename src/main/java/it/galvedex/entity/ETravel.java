/*
 * Holds one travel as a plain data object. The eleven-argument constructor fills every scalar
 * field except uid, and both lists stay null until their setters are called. Only the sharing
 * fields, uid and the two lists have setters, so marking a travel as shared changes an existing
 * object rather than building a new one.
 */
package it.galvedex.entity;

import java.util.ArrayList;

/**
 * A travel: name, date range (millis), colour, position, city and sharing data. uid is the key of
 * the copy sent to another user; the lists hold the travel's attachments and posts when loaded.
 */
public class ETravel {
    /**
     * Stays 0 when the travel is built with the no-argument constructor, as do the other numeric
     * fields.
     */
    private int id;
    private String name;
    /**
     * Stored exactly as passed in: nothing here checks that date_from is not after date_to.
     */
    private long date_from;
    private long date_to;
    /**
     * Kept as text with no format check, so whatever string the caller passes is returned
     * unchanged by getColor.
     */
    private String color;
    private double latitude;
    private double longitude;
    private String share_user;
    private String receiver_user;
    private long share_datetime;
    private String city;
    /**
     * Neither constructor sets it, so it is null until setUid is called.
     */
    private String uid;
    /**
     * Null until seteAttachments is called. The getter hands back this same list, so changes made
     * through it show in this travel.
     */
    private ArrayList<EAttachment> eAttachments;
    private ArrayList<EPost> ePostArrayList;

    /**
     * Needed to rebuild a travel read back from the remote database.
     */
    public ETravel() {
    }

    /**
     * Arguments in the column order of MTravel's queries.
     */
    public ETravel(int id, String name, long date_from, long date_to, String color, double latitude,
                   double longitude, String share_user, String receiver_user, long share_datetime, String city) {
        // Fields are assigned one to one from the arguments, so swapping two same-typed arguments
        // (date_from and date_to, or latitude and longitude) compiles silently.
        this.id = id;
        this.name = name;
        this.date_from = date_from;
        this.date_to = date_to;
        this.color = color;
        this.latitude = latitude;
        this.longitude = longitude;
        this.share_user = share_user;
        this.receiver_user = receiver_user;
        this.share_datetime = share_datetime;
        this.city = city;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDate_from() {
        return date_from;
    }

    public long getDate_to() {
        return date_to;
    }

    public String getColor() {
        return color;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getShare_user() {
        return share_user;
    }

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

    public String getCity() {
        return city;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Can return null when no attachments were set.
     */
    public ArrayList<EAttachment> geteAttachments() {
        return eAttachments;
    }

    public void seteAttachments(ArrayList<EAttachment> eAttachments) {
        this.eAttachments = eAttachments;
    }

    public ArrayList<EPost> getePostArrayList() {
        return ePostArrayList;
    }

    public void setePostArrayList(ArrayList<EPost> ePostArrayList) {
        this.ePostArrayList = ePostArrayList;
    }
}
