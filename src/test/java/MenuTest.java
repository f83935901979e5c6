import static org.junit.Assert.assertSame;

import org.junit.Test;

/** FIRE opens the main menu, UP and DOWN wrap around it, FIRE picks an item. */
public class MenuTest {

    @Test
    public void upAndDownWrapAroundTheMenuAndFirePicks() throws Exception {
        fuelControl midlet = Phone.restartWith();

        // UP from Статистика wraps to Выход and goes on to Удалить; DOWN from there passes Выход,
        // wraps to Статистика and stops at Добавить.
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertSame(midlet.mainMenu, Phone.current());
        Phone.press(Phone.FIRE);
        assertSame(midlet.paramsScreen, Phone.current());
    }
}
