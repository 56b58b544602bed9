/*
 * Pairs an ETravel with an EPost as one search result; the constructor assigns both through the
 * setters and accepts null for either.
 */
package it.galvedex.entity;

/**
 * Entity per la gestione delle ricerche
 */
public class EFind {
    private ETravel eTravel;
    private EPost ePost;

    public EFind(ETravel eTravel, EPost ePost) {
        seteTravel(eTravel);
        setePost(ePost);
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
}
