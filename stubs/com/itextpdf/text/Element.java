// Stand-in for iText 5 (AGPL, not used here): hands on to OpenPDF (com.lowagie.text), on the class path.
// com.itextpdf.text.Element: the alignment and element constants of OpenPDF's Element.
package com.itextpdf.text;

/**
 * Constants of document elements (ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, ...).
 */
public interface Element extends com.lowagie.text.Element {
}
