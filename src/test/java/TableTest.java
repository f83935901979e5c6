import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The table of refills, its rows, selection and scrolling, switched with the statistics. */
public class TableTest {

    @Test
    public void theTableListsTheRefillsAndScrollsWithTheSelection() throws Exception {
        byte[][] refills = new byte[9][];
        for (int i = 0; i < refills.length; i++) {
            // The first refill leaves 5 litres and the second finds 10: 40 litres burnt in 600 km.
            refills[i] = Phone.record(i % 2 == 0 ? "Lukoil" : "Shell", 1000 + 600 * i, 4500, i == 0 ? 5 : 10,
                    Phone.date(1 + i, 3, 2026), 5000, 0);
        }
        fuelControl midlet = Phone.restartWith(refills);

        // Seven rows fit: the newest seven show, the top one selected.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(2, midlet.mainMenu.selectedIndex);
        assertTrue(Phone.lineShows(0, "03.03.26:Lukoil"));
        assertTrue(Phone.lineShows(1, "45.0л 600км (7.5 375.00)"));
        assertTrue(Phone.lineShows(12, "09.03.26:Lukoil"));
        assertTrue(Phone.lineShows(13, "0.0л 0км (0.0 0.00)"));

        Phone.press(Phone.UP, Phone.UP);
        assertEquals(0, midlet.mainMenu.selectedIndex);
        assertTrue(Phone.lineShows(0, "01.03.26:Lukoil"));
        assertTrue(Phone.lineShows(1, "40.0л 600км (6.6 330.00)"));
        assertTrue(Phone.lineShows(2, "02.03.26:Shell"));

        // LEFT and RIGHT switch to the statistics and back.
        Phone.press(Phone.RIGHT);
        assertTrue(Phone.shows(Phone.screen(), 2, "Количество:", 0x0000FF));
        Phone.press(Phone.LEFT);
        assertTrue(Phone.lineShows(0, "01.03.26:Lukoil"));
        // The seventh DOWN moves the selection below the window, which scrolls one row.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(7, midlet.mainMenu.selectedIndex);
        assertTrue(Phone.lineShows(0, "02.03.26:Shell"));
    }
}
