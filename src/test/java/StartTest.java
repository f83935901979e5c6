import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The splash loads the settings and the screens, recalculates and shows the statistics. */
public class StartTest {

    @Test
    public void startReachesTheStatisticsScreenWithItsLabels() throws Exception {
        fuelControl midlet = Phone.start();

        assertTrue(Phone.current() instanceof StatsCanvas);
        assertFalse(midlet.mainMenu.recalculating);
        // A new phone has no settings, so loading put in the defaults.
        assertEquals(1, midlet.periodMode);
        assertEquals(1, midlet.periodMonths);
        assertEquals(20, midlet.periodRefills);
        assertEquals(0, midlet.storeNumber);
        assertEquals(1, midlet.fontSize);

        // The labels are drawn in blue from x = 2 on the first line (font 8 is 11 pixels high).
        int[] pixels = Phone.screen();
        int width = Phone.current().getWidth();
        int labelPixels = 0;
        for (int y = 2; y < 13; y++) {
            for (int x = 2; x < 80; x++) {
                if ((pixels[y * width + x] & 0xFFFFFF) == 0x0000FF) labelPixels++;
            }
        }
        assertTrue("no label drawn", labelPixels > 50);
        // Nothing was driven yet.
        assertTrue(Phone.lineShows(11, "0 км."));
    }
}
