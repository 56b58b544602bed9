// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.pdf.draw.LineSeparator: OpenPDF's LineSeparator (line colour and width).
package com.itextpdf.text.pdf.draw;

/**
 * A horizontal line across the page, added to a document inside a Chunk.
 */
public class LineSeparator extends com.lowagie.text.pdf.draw.LineSeparator {

    public LineSeparator() {
        super();
    }
}
