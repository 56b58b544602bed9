// Stand-in for com.rd.animation.type.AnimationType of the PageIndicatorView library (not served).
// Only the value the app uses; the stand-in indicator does not animate.
package com.rd.animation.type;

/**
 * How the indicator moves from one dot to the next.
 */
public enum AnimationType {
    WORM
}
