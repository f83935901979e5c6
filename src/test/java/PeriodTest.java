import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Период counts the last N refills or the last M months; Отмена changes nothing. */
public class PeriodTest {

    /** Day 1 or 2 of the month that many months back; today for none. */
    static int monthsAgo(int months, int day) {
        Calendar date = Calendar.getInstance();
        if (months > 0) {
            date.set(Calendar.DAY_OF_MONTH, day);
            date.add(Calendar.MONTH, -months);
        }
        return Phone.date(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR));
    }

    @Test
    public void theStatisticsCountTheChosenPeriod() throws Exception {
        int[][] when = {{7, 1}, {7, 2}, {6, 1}, {6, 2}, {4, 1}, {4, 2}, {2, 1}, {0, 0}};
        byte[][] refills = new byte[when.length][];
        for (int i = 0; i < refills.length; i++) {
            refills[i] = Phone.record("Lukoil", 1000 + 500 * i, 4000, 5, monthsAgo(when[i][0], when[i][1]), 5000, 0);
        }
        fuelControl midlet = Phone.restartWith(refills);
        assertEquals(7, midlet.mainMenu.refillCount);

        // The last 20 refills, LEFT four times: 15, 10, 5 and no fewer.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN,
                Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        Phone.waitForMainScreen();
        assertEquals(5, midlet.mainMenu.refillCount);
        assertEquals(5, midlet.settings.readInt((byte) 3));
        assertEquals(1, midlet.settings.readInt((byte) 1));

        // The last month, LEFT once more below it, then three months.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.LEFT, Phone.FIRE);
        Phone.waitForMainScreen();
        assertEquals(1, midlet.mainMenu.refillCount);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Phone.waitForMainScreen();
        assertEquals(2, midlet.mainMenu.refillCount);
        assertEquals(2, midlet.settings.readInt((byte) 1));
        assertEquals(3, midlet.settings.readInt((byte) 2));
        assertTrue(Phone.lineShows(7, "Последние 3 мес."));

        // Отмена: no recalculation, nothing saved.
        midlet.mainMenu.refillCount = -1;
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(midlet.mainMenu.recalculating);
        assertEquals(-1, midlet.mainMenu.refillCount);
        assertEquals(3, midlet.settings.readInt((byte) 2));
    }
}
