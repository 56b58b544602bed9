package it.galvedex.entity;

/**
 * A file attached to a travel (id_travel) or a post (id_post). path is the file's location
 * ("file://" + absolute path for images); type is how it was added (1 camera, 2 picked file).
 */
public class EAttachment {
    private int id;
    private int id_travel;
    private int id_post;
    private String path;
    private int type;

    /**
     * Needed to rebuild an attachment read back from the remote database.
     */
    public EAttachment() {
    }

    /**
     * Arguments in the column order of MAttachment's queries.
     */
    public EAttachment(int id, int id_travel, int id_post, String path, int type) {
        this.id = id;
        this.id_travel = id_travel;
        this.id_post = id_post;
        this.path = path;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getId_travel() {
        return id_travel;
    }

    public void setId_travel(int id_travel) {
        this.id_travel = id_travel;
    }

    public int getId_post() {
        return id_post;
    }

    public void setId_post(int id_post) {
        this.id_post = id_post;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }
}
