import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The statistics screen's figures, scrolled by two-line blocks with UP and DOWN. */
public class StatisticsTest {
    static final int BLUE = 0x0000FF, BLACK = 0;

    static void assertBlock(int[] screen, int line, String label, String value) throws Exception {
        int height = Phone.midlet.font.getFontHeight();
        assertTrue(label, Phone.shows(screen, 2 + line * height, label, BLUE));
        assertTrue(value, Phone.shows(screen, 2 + (line + 1) * height, value, BLACK));
    }

    @Test
    public void statisticsShowTheFiguresOfTheCountedRefills() throws Exception {
        // 45 litres at 50.00 took the car 600 km, to the next refill.
        Phone.restartWith(Phone.record("Lukoil", 1000, 4500, 5, Phone.date(1, 3, 2026), 5000, 0),
                Phone.record("Shell", 1600, 4500, 10, Phone.date(15, 3, 2026), 5000, 0));

        int[] screen = Phone.screen();
        assertBlock(screen, 0, "Количество:", "1 из 2");
        assertBlock(screen, 2, "Средний расход:", "7.5");
        assertBlock(screen, 4, "Вся сумма:", "4500.00");
        assertBlock(screen, 6, "Период расчета:", "Последние 20 запр.");
        assertBlock(screen, 8, "Свободно для записи:", Phone.midlet.mainMenu.freeBytes + " байт");
        assertBlock(screen, 10, "Весь пробег:", "600 км.");
        assertBlock(screen, 12, "Всё топливо:", "45.00 л.");

        // The last two blocks run past the bottom until DOWN hides the first two.
        Phone.press(Phone.DOWN, Phone.DOWN);
        screen = Phone.screen();
        assertBlock(screen, 0, "Вся сумма:", "4500.00");
        assertBlock(screen, 10, "Ср. цена 100км:", "375.00");
        assertBlock(screen, 12, "Ср. цена литра:", "50.00");
        // Once all fits, DOWN stays; UP shows one block more.
        Phone.press(Phone.DOWN, Phone.UP);
        assertBlock(Phone.screen(), 0, "Средний расход:", "7.5");
    }
}
