import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** об Авторе shows the about screen; any key returns to the main screen. */
public class AboutTest {

    @Test
    public void anyKeyLeavesTheAboutScreen() throws Exception {
        fuelControl midlet = Phone.restartWith();
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE);
        assertSame(midlet.aboutScreen, Phone.current());

        // The title is drawn in dark on white across the top.
        int[] screen = Phone.screen();
        int inked = 0;
        for (int i = 0; i < 176 * 12; i++) {
            if ((screen[i] & 0xFF) < 0x80) inked++;
        }
        assertTrue(inked > 20);

        Phone.press('7');
        assertSame(midlet.mainMenu, Phone.current());
    }
}
