import static org.junit.Assert.assertNull;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** Выход ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        fuelControl midlet = Phone.restartWith();
        Phone.press(Phone.FIRE, Phone.UP);
        StatsCanvas main = midlet.mainMenu;
        Phone.onEventThread(() -> main.keyPressed(Phone.FIRE));

        // The screens are dropped and the emulator has let the MIDlet go.
        assertNull(midlet.mainMenu);
        assertNull(midlet.settings);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
