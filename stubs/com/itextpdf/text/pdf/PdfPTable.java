// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.pdf.PdfPTable: OpenPDF's PdfPTable (columns, widths, spacing, cells).
package com.itextpdf.text.pdf;

/**
 * A table with a fixed number of columns, filled cell by cell.
 */
public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }
}
