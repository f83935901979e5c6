import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: FIRE opens the main menu, UP and DOWN wrap around it, FIRE picks an item. */
public class MenuTest {

    @Test
    public void upAndDownWrapAroundTheMenuAndFirePicks() throws Exception {
        fuelControl midlet = Phone.restartWith();

        // UP from the first item wraps to Выход, and once more to об Авторе.
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE);
        assertTrue(Phone.current() instanceof AboutScreen);

        Phone.press(Phone.FIRE);
        assertSame(midlet.mainMenu, Phone.current());
        // From об Авторе, DOWN past Выход wraps to Статистика, then on to Добавить.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertSame(midlet.paramsScreen, Phone.current());
    }
}
