import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: Минимум lists each refill name with its consumption, and scrolls. */
public class ConsumptionByNameTest {

    @Test
    public void eachNameShowsTheConsumptionOfAllItsRefills() throws Exception {
        // Sixteen names, one more than fits; N0 fills up twice, 45 and then 30 litres per 600 km.
        byte[][] refills = new byte[18][];
        for (int i = 0; i < refills.length; i++) {
            refills[i] = Phone.record("N" + i % 16, 1000 + 600 * i, i == 16 ? 3000 : 4500, 5, Phone.date(1, 1, 2026) + i,
                    5000, 0);
        }
        Phone.restartWith(refills);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);

        assertTrue(Phone.lineShows(0, "N0 (6.2)"));
        assertTrue(Phone.lineShows(1, "N1 (7.5)"));
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertTrue(Phone.lineShows(0, "N1 (7.5)"));
        assertTrue(Phone.lineShows(14, "N15 (7.5)"));
        Phone.press(Phone.UP);
        assertTrue(Phone.lineShows(0, "N0 (6.2)"));
    }
}
