/*
 * Checks of the date, colour and file-type helpers that the travel screens rely on, each fed fixed
 * inputs and compared with exact outputs. Date text must survive a parse and reformat in each
 * pattern the screens use, day bounds must cover a whole day, colours keep their RGB while the
 * alpha varies, and file kinds are judged by the final extension alone.
 */
package it.galvedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import it.galvedex.utils.Data;
import it.galvedex.utils.Images;
import it.galvedex.utils.RandomAlpha;

import java.util.HashSet;
import java.util.Set;

/**
 * Rules of the utils the travel jobs rest on: date texts, day bounds, colours, file kinds.
 */
public class UtilsRulesTest extends AppTestBase {

    @Test
    public void dateTextsRoundTripInTheScreensPatterns() {
        // Each pair is a text and its pattern, including a leap day and a two-line pattern with
        // the time under the date; parsing and then formatting must give back the same text.
        String[][] cases = {{"05-03-2024", "dd-MM-yyyy"}, {"07:45", "HH:mm"}, {"31-12-2023 23:59", "dd-MM-yyyy HH:mm"},
                {"29/02/2024", "dd/MM/yyyy"}, {"05-03-2024\n18:05", "dd-MM-yyyy\nHH:mm"}};
        for (String[] c : cases) {
            assertEquals(c[0], Data.getStringData(Data.parseDateTime(c[0], c[1]), c[1]));
        }
        // What the date pickers write, and its split back into picker values (month 0-based).
        assertEquals("05-03-2024", Data.updateLabelDay(5, 2, 2024));
        assertEquals("09:05", Data.updateLabelHour(9, 5));
        // Splitting on a dash gives the day, the month minus one, and the year.
        assertArrayEquals(new int[]{5, 2, 2024}, Data.getIntData("05-03-2024", "-"));
        // Unreadable text is "no date".
        assertEquals(0, Data.parseDateTime("gg-mm-aaaa", "dd-MM-yyyy"));
        assertEquals(0, Data.parseDateTime("05 - 03 - 2024", "dd-MM-yyyy"));
    }

    @Test
    public void midnightsBoundTheWholeDayAndZeroMeansNoBound() {
        long start = Data.parseDateTime("05-03-2024 00:00", "dd-MM-yyyy HH:mm");
        // The day ends at 23:59 plus 59,999 ms, the last millisecond before the next midnight.
        long end = Data.parseDateTime("05-03-2024 23:59", "dd-MM-yyyy HH:mm") + 59999;
        // A time 15 hours into the day, the start itself and the last millisecond all give the
        // same pair, while 0 gives {0, 0}.
        assertArrayEquals(new long[]{start, end}, Data.getMidnights(start + 15 * 3600000L));
        assertArrayEquals(new long[]{start, end}, Data.getMidnights(start));
        assertArrayEquals(new long[]{start, end}, Data.getMidnights(end));
        assertArrayEquals(new long[]{0, 0}, Data.getMidnights(0));
    }

    @Test
    public void randomAlphaKeepsTheRgbOfBothFormsAndVariesTheAlpha() {
        Set<String> alphas = new HashSet<>();
        // With or without #, and in any case, each colour keeps its RGB and comes back in upper
        // case with a leading #.
        for (String color : new String[]{"#ffa5d6a7", "ffa5d6a7", "#80A5D6A7"}) {
            for (int i = 0; i < 20; i++) {
                String random = RandomAlpha.getRandomAlpa(color);
                assertTrue(random, random.matches("#[0-9A-F]{2}A5D6A7"));
                // The drawn alpha is at least 0x80, so no colour falls below half opacity.
                assertTrue(random, Integer.parseInt(random.substring(1, 3), 16) >= 0x80);
                alphas.add(random.substring(1, 3));
            }
        }
        // Over 60 draws, more than one alpha value must appear.
        assertTrue(alphas.size() > 1);
    }

    @Test
    public void fileKindsGoByExtensionInAnyCase() {
        assertTrue(Images.checkImageFile("file:///sdcard/Galvedex/IMG_1.JPG"));
        assertTrue(Images.checkImageFile("photo.Png"));
        assertTrue(Images.checkPdfFile("/sdcard/Plan.PDF"));
        assertTrue(Images.checkDocFile("Letter.DOCX"));
        assertTrue(Images.checkDocFile("letter.doc"));
        // Only the final extension counts, so photo.jpg.pdf is not an image and plan.pdf.txt is
        // not a PDF.
        assertFalse(Images.checkImageFile("photo.jpg.pdf"));
        assertFalse(Images.checkPdfFile("plan.pdf.txt"));
        // A dot in a folder name is no extension.
        for (String path : new String[]{"/sdcard/my.jpg/README", "notes"}) {
            assertFalse(Images.checkImageFile(path) || Images.checkPdfFile(path) || Images.checkDocFile(path));
        }
        // splitFileName keeps what follows the last slash, with its case unchanged.
        assertEquals("Plan.PDF", Images.splitFileName("/sdcard/Plan.PDF"));
    }
}
