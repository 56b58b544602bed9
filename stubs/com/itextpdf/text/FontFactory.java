// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.FontFactory: the standard font names and getFont, through OpenPDF's FontFactory.
package com.itextpdf.text;

/**
 * Gives fonts by name, size, style and colour.
 */
public class FontFactory {

    public static final String TIMES_ROMAN = com.lowagie.text.FontFactory.TIMES_ROMAN;

    private FontFactory() {
    }

    public static Font getFont(String fontname, float size) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, size));
    }

    public static Font getFont(String fontname, float size, int style) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, size, style));
    }

    public static Font getFont(String fontname, float size, int style, BaseColor color) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, size, style, color));
    }
}
