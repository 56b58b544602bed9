// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.html.WebColors: getRGBColor through OpenPDF's WebColors.
package com.itextpdf.text.html;

import com.itextpdf.text.BaseColor;

import java.awt.Color;

/**
 * Colours from their HTML names or "#rrggbb" codes.
 */
public class WebColors {

    private WebColors() {
    }

    public static BaseColor getRGBColor(String name) {
        Color color = com.lowagie.text.html.WebColors.getRGBColor(name);
        return new BaseColor(color.getRed(), color.getGreen(), color.getBlue());
    }
}
