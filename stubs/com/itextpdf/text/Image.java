// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.Image: an image file read by OpenPDF's Image.getInstance.
package com.itextpdf.text;

import java.io.IOException;

/**
 * An image (PNG, JPEG, ...) to place in a document.
 */
public class Image extends com.lowagie.text.Image {

    /**
     * A copy of an OpenPDF image (public: OpenPDF copies images through this constructor).
     */
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    /**
     * Reads the image file at the given path.
     */
    public static Image getInstance(String filename) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(filename));
    }
}
