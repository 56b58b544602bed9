// Stand-in for com.rd.draw.data.Orientation of the PageIndicatorView library (not served).
// Only the value the app uses.
package com.rd.draw.data;

/**
 * Direction in which the indicator lays out its dots.
 */
public enum Orientation {
    HORIZONTAL
}
