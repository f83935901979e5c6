/*
 * Drives the table's Изменить through the emulator on fresh stores from Phone.restartWith. One
 * test rewrites the second of three refills, then checks the stored bytes and the recalculated
 * fuel total. One presses Изменить on an empty table. The third steps the editor's date across a
 * month end, a year end and the 2008 leap day. editorTitle compares the editor's top line, pixel
 * by pixel, with what the program's bitmap font draws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Изменить in the table edits the selected refill; its date steps day by day. */
public class EditRefillTest {

    /**
     * The title line sits at y = 1 in black and starts at x = 2, the default of Phone.shows.
     */
    static boolean editorTitle(String date) throws Exception {
        return Phone.shows(Phone.screen(), 1, "Заправка " + date, 0);
    }

    @Test
    public void okRewritesTheSelectedRefill() throws Exception {
        fuelControl midlet = Phone.restartWith(Phone.record("Lukoil", 1000, 4500, 5, Phone.date(1, 3, 2026), 5000, 0),
                Phone.record("Shell", 1600, 4500, 5, Phone.date(2, 3, 2026), 5000, 0),
                Phone.record("Lukoil", 2200, 4500, 5, Phone.date(3, 3, 2026), 5000, 0));
        // Список, the second row, then Изменить.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertSame(midlet.paramsScreen, Phone.current());
        assertTrue(editorTitle("02.03.26"));
        assertEquals("Shell", midlet.paramsScreen.title);

        // The date a day on, litres 30.00, then ОК.
        Phone.press(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.DOWN, '3', '0', '0', '0', Phone.DOWN, Phone.DOWN,
                Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForMainScreen();

        byte[][] stored = Phone.records("data0");
        assertEquals(3, stored.length);
        Refill edited = new Refill(stored[1]);
        assertEquals("Shell", edited.name);
        assertEquals(3000, edited.litres);
        assertEquals(1600, edited.mileage);
        // Only the date and litres changed: 02.03.26 plus one day packs as 20 * 384 + 2 * 32 + 3 =
        // 7747, while the mileage stays at 1600.
        assertEquals(Phone.date(3, 3, 2026), edited.date);
        // The first record keeps its date, so ОК rewrote only the selected record and left the
        // others in place.
        assertEquals(Phone.date(1, 3, 2026), new Refill(stored[0]).date);
        // Recalculated: 45 + 30 litres over 1200 km.
        assertEquals(7500, midlet.mainMenu.totalFuel);
    }

    @Test
    public void izmenitOnAnEmptyTableOpensNothing() throws Exception {
        fuelControl midlet = Phone.restartWith();
        // Список, then Изменить in the empty table, which opens no editor and throws nothing.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertSame(midlet.mainMenu, Phone.current());
    }

    @Test
    public void theDateStepsThroughMonthEndsAndLeapYears() throws Exception {
        // 2007 has no 29 February and 2008 does. 01.03.07 packs as 384 + 64 + 1 = 449, so one day
        // back cannot be 448, which would be day 0 of March; it must be 28.02.07, packed as 444.
        Phone.restartWith(Phone.record("A", 1000, 4500, 5, Phone.date(1, 3, 2007), 5000, 0),
                Phone.record("B", 1600, 4500, 5, Phone.date(31, 12, 2007), 5000, 0),
                Phone.record("C", 2200, 4500, 5, Phone.date(28, 2, 2008), 5000, 0));
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.LEFT);
        assertTrue(editorTitle("28.02.07"));

        // Отмена, the next row, Изменить.
        Phone.press(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.RIGHT);
        // Record B on 31.12.07 steps forward across the year end.
        assertTrue(editorTitle("01.01.08"));
        Phone.press(Phone.LEFT);
        assertTrue(editorTitle("31.12.07"));

        Phone.press(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.RIGHT);
        // Record C on 28.02.08 reaches the leap day before March.
        assertTrue(editorTitle("29.02.08"));
        Phone.press(Phone.RIGHT);
        assertTrue(editorTitle("01.03.08"));
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertTrue(editorTitle("28.02.08"));
    }
}
