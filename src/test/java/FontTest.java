import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Шрифт picks the size the text is drawn in and saves it as setting 0. */
public class FontTest {

    @Test
    public void theChosenSizeIsSavedAndDrawn() throws Exception {
        fuelControl midlet = Phone.restartWith(Phone.record("Lukoil", 1000, 4500, 5, Phone.date(1, 3, 2026), 5000, 0));
        assertEquals(11, midlet.font.getFontHeight());

        // Крупный: 15 pixels a line.
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(2, midlet.settings.readInt((byte) 0));
        assertTrue(Phone.lineShows(1, "0 из 1"));
        assertEquals(15, midlet.font.getFontHeight());

        // Мелкий, past the last size: 7 pixels.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(0, midlet.settings.readInt((byte) 0));
        assertTrue(Phone.lineShows(1, "0 из 1"));
        assertEquals(7, midlet.font.getFontHeight());
    }
}
