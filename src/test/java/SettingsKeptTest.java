/*
 * Saves the font size and a two-month period through the menus, and writes settings 3 and 4
 * directly. A restart must then read every value back, and the refills must load from data7.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Settings 0-4 in setFC are read at start; negative ones get the defaults. */
public class SettingsKeptTest {

    @Test
    public void aStartReadsTheSavedSettings() throws Exception {
        fuelControl midlet = Phone.restartWith();
        // Крупный, the last 2 months; a negative refill count.
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE,
                Phone.FIRE, Phone.UP, Phone.FIRE, Phone.UP, Phone.RIGHT, Phone.FIRE);
        Phone.waitForMainScreen();
        // "-5" is negative, so the start puts the default of 20 refills in its place.
        midlet.settings.writeString((byte) 3, "-5");
        midlet.settings.writeString((byte) 4, "7");
        Phone.addRecords("data7", Phone.record("Lukoil", 1000, 4500, 5, Phone.date(1, 3, 2026), 5000, 0));

        Phone.restart();
        assertEquals(2, midlet.fontSize);
        assertEquals(2, midlet.periodMode);
        assertEquals(2, midlet.periodMonths);
        assertEquals(20, midlet.periodRefills);
        assertEquals(7, midlet.storeNumber);
        assertEquals(1, midlet.mainMenu.records.size());
        assertEquals(15, midlet.font.getFontHeight());
    }
}
