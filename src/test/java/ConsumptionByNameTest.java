import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Минимум lists each refill name with its consumption, lowest first, and scrolls. */
public class ConsumptionByNameTest {

    @Test
    public void eachNameShowsItsConsumptionFromTheLowest() throws Exception {
        // Z drives no km before N0 fills up at the same mileage. Then sixteen names, one more than
        // fits, each 600 km on 45.00 litres less 0.60 a name: N0 7.5, N1 7.4 ... N15 6.0; N0
        // fills up once more at the end.
        byte[][] refills = new byte[18][];
        refills[0] = Phone.record("Z", 1000, 4500, 5, Phone.date(1, 1, 2026), 5000, 0);
        for (int i = 1; i < refills.length; i++) {
            refills[i] = Phone.record("N" + (i - 1) % 16, 400 + 600 * i, 4560 - 60 * i, 5, Phone.date(1, 1, 2026) + i,
                    5000, 0);
        }
        fuelControl midlet = Phone.restartWith(refills);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);

        assertTrue(Phone.lineShows(0, "N15 (6.0)"));
        assertTrue(Phone.lineShows(14, "N1 (7.4)"));
        Phone.press(Phone.DOWN);
        assertTrue(Phone.lineShows(0, "N14 (6.1)"));
        assertTrue(Phone.lineShows(14, "N0 (7.5)"));
        Phone.press(Phone.UP);
        assertTrue(Phone.lineShows(0, "N15 (6.0)"));
        // The name with no km, which the view does not draw, goes after the others.
        assertEquals("Z", midlet.summaries.getSummary(16).name);
    }
}
