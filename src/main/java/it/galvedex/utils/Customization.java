package it.galvedex.utils;

import com.rd.draw.data.Orientation;

/**
 * Look settings of the tutorial's page indicator.
 */
public class Customization {

    /**
     * The indicator's dots run horizontally.
     */
    public Orientation getOrientation() {
        return Orientation.HORIZONTAL;
    }
}
