// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.Chunk: OpenPDF's Chunk (a piece of text in one font, or a separator line).
package com.itextpdf.text;

import com.lowagie.text.pdf.draw.DrawInterface;

/**
 * A piece of text in one font, or a drawn separator.
 */
public class Chunk extends com.lowagie.text.Chunk {

    public Chunk(String content, Font font) {
        super(content, font);
    }

    public Chunk(DrawInterface separator) {
        super(separator);
    }
}
