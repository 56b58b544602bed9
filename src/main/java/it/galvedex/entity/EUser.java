package it.galvedex.entity;

/**
 * A user's profile as stored under users/&lt;uid&gt; in the remote database (the password is not
 * kept). Other users are found by username.
 */
public class EUser {
    private String username;
    private String email;
    private String nation;

    /**
     * Needed to rebuild a profile read back from the remote database.
     */
    public EUser() {
    }

    public EUser(String username, String email, String nation) {
        this.username = username;
        this.email = email;
        this.nation = nation;
    }
}
