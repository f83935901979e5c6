import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Удалить removes the oldest refills, moving the rest into the next store. */
public class DeleteOldestTest {

    /** Row 1 or 2 of the three-row dialog, centred on the screen. */
    static boolean dialogShows(int row, String text) throws Exception {
        int width = Phone.current().getWidth(), line = Phone.midlet.font.getFontHeight();
        int top = (Phone.current().getHeight() - 3 * line) / 2 + line * row;
        return Phone.shows(Phone.screen(), width / 2, 4, top, text, 0x0000FF);
    }

    @Test
    public void theOldestRefillsGoAndTheRestMoveToTheNextStore() throws Exception {
        byte[][] refills = new byte[4][];
        for (int i = 0; i < refills.length; i++) {
            refills[i] = Phone.record("N" + i, 1000 + 500 * i, 4000, 5, Phone.date(1 + i, 3, 2026), 5000, 0);
        }
        fuelControl midlet = Phone.restartWith(refills);

        // From the table: Удалить, LEFT below one does nothing, RIGHT makes it two.
        Phone.press(Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.LEFT,
                Phone.RIGHT);
        assertTrue(dialogShows(1, "Из 4 удалить 2"));
        assertTrue(dialogShows(2, "(дата: 02.03.26)"));
        Phone.press(Phone.FIRE);
        Phone.waitForMainScreen();
        assertEquals(1, midlet.storeNumber);
        assertEquals(1, midlet.settings.readInt((byte) 4));
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("data0"));
        byte[][] kept = Phone.records("data1");
        assertEquals(2, kept.length);
        assertArrayEquals(refills[2], kept[0]);
        assertArrayEquals(refills[3], kept[1]);
        assertEquals(2, midlet.mainMenu.records.size());
        assertEquals(1, midlet.mainMenu.refillCount);

        // Four of two: there is no such refill; Отмена keeps all.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.RIGHT, Phone.RIGHT);
        assertTrue(dialogShows(2, "нет такой записи"));
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(2, Phone.records("data1").length);
        assertEquals(2, midlet.mainMenu.records.size());

        // Deleting four of two deletes both.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitForMainScreen();
        assertEquals(2, midlet.settings.readInt((byte) 4));
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("data2"));
        assertEquals(0, Phone.records("data2").length);
        assertEquals(0, midlet.mainMenu.records.size());

        // Deleting on the empty log deletes none, and the dialog still shows after it.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitForMainScreen();
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(dialogShows(2, "нет такой записи"));
    }
}
