package it.galvedex.utils;

import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;

import java.io.IOException;

/**
 * Cells for the header table of the exported PDFs.
 */
public class Pdf {

    /**
     * A borderless cell holding the text in the given font, aligned as given (an Element.ALIGN_*
     * value).
     */
    public static PdfPCell createTextCell(String text, Font font, int alignment) {
        PdfPCell cell = new PdfPCell();
        Paragraph paragraph = new Paragraph(text, font);
        paragraph.setAlignment(alignment);
        cell.addElement(paragraph);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * A borderless cell holding the image file at the given path, scaled to the cell's width.
     */
    public static PdfPCell createImageCell(String path) throws IOException {
        PdfPCell cell = new PdfPCell(Image.getInstance(path), true);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }
}
