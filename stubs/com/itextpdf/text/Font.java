// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.Font: OpenPDF's Font (style constants such as NORMAL).
package com.itextpdf.text;

/**
 * A font: family, size, style and colour.
 */
public class Font extends com.lowagie.text.Font {

    /**
     * A copy of an OpenPDF font.
     */
    Font(com.lowagie.text.Font font) {
        super(font);
    }
}
