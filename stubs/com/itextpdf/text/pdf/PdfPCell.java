// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.pdf.PdfPCell: OpenPDF's PdfPCell (padding, borders, leading, elements).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Image;

/**
 * A table cell.
 */
public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell() {
        super();
    }

    /**
     * A cell holding the image, scaled to the cell's width when fit is true.
     */
    public PdfPCell(Image image, boolean fit) {
        super(image, fit);
    }
}
