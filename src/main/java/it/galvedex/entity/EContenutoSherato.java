/*
 * Plain data holder for a shared content record. It keeps numeric ids for the record, its travel
 * and its post, string uids for the content and its user, the sharing user, and a datetime stored
 * as a long. Neither constructor fills the linked ETravel and EPost objects; they stay null until
 * their setters are called.
 */
package it.galvedex.entity;

/**
 * Entity per il contenuto condiviso
 */
public class EContenutoSherato {
    private long id, id_travel, id_post;
    private String uid_content, uid_user, share_user;
    /**
     * Set only through seteTravel; id_travel is kept separately and the setters do not keep the
     * two in step.
     */
    private ETravel eTravel;
    private EPost ePost;
    private long datetime;

    public EContenutoSherato() {
    }

    /**
     * Takes datetime before share_user, unlike the field declarations, so callers must pass them
     * in this order.
     */
    public EContenutoSherato(long id, long id_travel, long id_post, String uid_content, String uid_user, long datetime, String share_user) {
        this.id = id;
        this.id_travel = id_travel;
        this.id_post = id_post;
        this.uid_content = uid_content;
        this.uid_user = uid_user;
        this.datetime = datetime;
        this.share_user = share_user;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId_travel() {
        return id_travel;
    }

    public void setId_travel(long id_travel) {
        this.id_travel = id_travel;
    }

    public long getId_post() {
        return id_post;
    }

    public void setId_post(long id_post) {
        this.id_post = id_post;
    }

    public String getUid_content() {
        return uid_content;
    }

    public void setUid_content(String uid_content) {
        this.uid_content = uid_content;
    }

    public String getUid_user() {
        return uid_user;
    }

    public void setUid_user(String uid_user) {
        this.uid_user = uid_user;
    }

    public ETravel geteTravel() {
        return eTravel;
    }

    public void seteTravel(ETravel eTravel) {
        this.eTravel = eTravel;
    }

    public EPost getePost() {
        return ePost;
    }

    public void setePost(EPost ePost) {
        this.ePost = ePost;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getShare_user() {
        return share_user;
    }

    public void setShare_user(String share_user) {
        this.share_user = share_user;
    }
}
