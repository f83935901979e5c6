import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The refill's name, typed in the text form or picked from the known names. */
public class RefillNameTest {

    @Test
    public void theFormAndTheListOfKnownNamesSetTheName() throws Exception {
        fuelControl midlet = Phone.restartWith(Phone.record("Lukoil", 1000, 4500, 5, Phone.date(1, 3, 2026), 5000, 0),
                Phone.record("Shell", 1600, 4000, 8, Phone.date(15, 3, 2026), 5200, 0));
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);

        // For "(пусто)" RIGHT lists all the known names; DOWN and FIRE pick the second.
        assertEquals("(пусто)", midlet.paramsScreen.title);
        Phone.press(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals("Shell", midlet.paramsScreen.title);

        // FIRE opens the form, whose OK brings the typed name back.
        Phone.press(Phone.FIRE);
        RefillForm form = midlet.refillForm;
        assertSame(form, Phone.current());
        Field ok = RefillForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        Command okCommand = (Command) ok.get(null);
        form.amountField.setString("Zz");
        Phone.onEventThread(() -> form.commandAction(okCommand, form));
        Phone.settle();
        assertSame(midlet.paramsScreen, Phone.current());
        assertEquals("Zz", midlet.paramsScreen.title);

        // No known name begins with "Zz": no list, so FIRE opens the form again.
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertSame(form, Phone.current());

        // Only Shell begins with "Sh", so it is the first line.
        form.amountField.setString("Sh");
        Phone.onEventThread(() -> form.commandAction(okCommand, form));
        Phone.settle();
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals("Shell", midlet.paramsScreen.title);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals("Shell", new Refill(Phone.records("data0")[2]).name);
    }
}
