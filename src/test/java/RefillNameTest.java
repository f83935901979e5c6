import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** Job 5: the refill's name, typed in the text form or picked from the known names. */
public class RefillNameTest {

    @Test
    public void theFormAndTheListOfKnownNamesSetTheName() throws Exception {
        fuelControl midlet = Phone.restartWith(Phone.record("Lukoil", 1000, 4500, 5, Phone.date(1, 3, 2026), 5000, 0),
                Phone.record("Shell", 1600, 4000, 8, Phone.date(15, 3, 2026), 5200, 0));
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE);

        RefillForm form = midlet.statsScreen;
        assertSame(form, Phone.current());
        assertEquals("(пусто)", form.amountField.getString());
        form.amountField.setString("Tatneft");
        Field ok = RefillForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        Command okCommand = (Command) ok.get(null);
        Phone.onEventThread(() -> form.commandAction(okCommand, form));
        Phone.settle();
        assertSame(midlet.paramsScreen, Phone.current());
        assertEquals("Tatneft", midlet.paramsScreen.title);

        // RIGHT lists the known names; DOWN and FIRE pick the second.
        Phone.press(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals("Shell", midlet.paramsScreen.title);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals("Shell", new Refill(Phone.records("data0")[2]).name);
    }
}
