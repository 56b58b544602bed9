// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.BaseColor: a java.awt.Color, the colour type OpenPDF takes.
package com.itextpdf.text;

import java.awt.Color;

/**
 * An RGB colour for fonts, lines and borders.
 */
public class BaseColor extends Color {

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
