// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.Rectangle: only its border constants are used (LEFT, NO_BORDER).
package com.itextpdf.text;

/**
 * Border constants of OpenPDF's Rectangle.
 */
public class Rectangle extends com.lowagie.text.Rectangle {

    private Rectangle() {
        super(0, 0);
    }
}
