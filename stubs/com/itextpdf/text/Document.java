// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.Document: OpenPDF's Document (open, add, close).
package com.itextpdf.text;

/**
 * A PDF document of the default page size (A4).
 */
public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }
}
