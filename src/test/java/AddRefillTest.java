import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Добавить opens the editor for a new refill; ОК stores it, Отмена stores nothing. */
public class AddRefillTest {
    static final int HASH = '#';

    static fuelControl twoRefills() throws Exception {
        // 45 litres took the car 600 km: 7.5 l per 100 km.
        return Phone.restartWith(Phone.record("Lukoil", 1000, 4500, 5, Phone.date(1, 3, 2026), 5000, 0),
                Phone.record("Shell", 1600, 4000, 8, Phone.date(15, 3, 2026), 5200, 0));
    }

    static boolean editorShows(int row, String text) throws Exception {
        return Phone.shows(Phone.screen(), 1 + row * Phone.midlet.font.getFontHeight(), text, 0);
    }

    @Test
    public void okStoresTheNewRefillAndRecalculates() throws Exception {
        fuelControl midlet = twoRefills();
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertSame(midlet.paramsScreen, Phone.current());

        // Mileage row: '#' and FIRE each drop a digit of the suggested 2133, then 5 and 0.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, HASH, Phone.FIRE, '5', '0', Phone.DOWN, Phone.DOWN,
                Phone.DOWN, Phone.FIRE);
        Phone.waitForMainScreen();

        byte[][] stored = Phone.records("data0");
        assertEquals(3, stored.length);
        Refill added = new Refill(stored[2]);
        assertEquals("(пусто)", added.name);
        assertEquals(2150, added.mileage);
        assertEquals(4000, added.litres);
        assertEquals(5200, added.price);
        Calendar today = Calendar.getInstance();
        assertEquals(Phone.date(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.YEAR)), added.date);
        // Recalculated: two of three refills now count.
        assertEquals(2, midlet.mainMenu.refillCount);
        assertEquals(3, midlet.mainMenu.records.size());
    }

    @Test
    public void cancelStoresNothing() throws Exception {
        fuelControl midlet = twoRefills();
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, '1', Phone.UP, Phone.UP, Phone.FIRE);

        assertSame(midlet.mainMenu, Phone.current());
        assertEquals(2, Phone.records("data0").length);
        assertEquals(2, midlet.mainMenu.records.size());
    }

    @Test
    public void theEditorSuggestsTheOdometerAndEstimatesTheRemainingFuel() throws Exception {
        twoRefills();
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);

        // The last refill's litres, price and remaining fuel; its mileage plus the distance its
        // 40 litres cover at 7.5 l per 100 km.
        assertTrue(editorShows(2, "Залито: 40.00 литров"));
        assertTrue(editorShows(3, "По цене: 52.00"));
        assertTrue(editorShows(4, "Пробег: 2133"));
        assertTrue(editorShows(5, "Остаток: 8 литров"));

        // Leaving the mileage row: 40 + 8 litres less 7.5 per 100 km over 400 km leaves 18.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, HASH, HASH, HASH, HASH, '2', '0', '0', '0', Phone.DOWN);
        assertTrue(editorShows(5, "Остаток: 18 литров"));
    }

    @Test
    public void digitsEnterEachRowWithinItsField() throws Exception {
        twoRefills();
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);

        // Litres and price keep four digits, remaining fuel two; track km wraps past 1000.
        Phone.press(Phone.DOWN, '1', '2', '3', '4', '5', Phone.DOWN, '9', Phone.DOWN, Phone.DOWN, '4', '2', '1',
                Phone.DOWN, '1', '0', '0', '0');
        assertTrue(editorShows(2, "Залито: 23.45 литров"));
        assertTrue(editorShows(3, "По цене: 20.09"));
        assertTrue(editorShows(5, "Остаток: 21 литров"));
        assertTrue(editorShows(6, "По трассе: 1000 км."));
        Phone.press('5');
        assertTrue(editorShows(6, "По трассе: 5 км."));
    }
}
