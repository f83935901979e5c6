/*
 * Puts two refills into the plain store "data" and sets setting 4 to "3", then restarts. The start
 * must copy both records in their order into data3 and delete "data", so that the main screen
 * loads both refills.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The single store "data" of the older design is moved into data<N> at start. */
public class OldStoreTest {

    @Test
    public void theOldStoreMovesIntoTheNumberedOne() throws Exception {
        fuelControl midlet = Phone.restartWith();
        byte[] first = Phone.record("Lukoil", 1000, 4500, 5, Phone.date(1, 3, 2026), 5000, 0);
        byte[] second = Phone.record("Shell", 1600, 4500, 5, Phone.date(2, 3, 2026), 5000, 0);
        Phone.addRecords("data", first, second);
        // Setting 4 holds the store number, so "3" makes data3 the target of the move.
        midlet.settings.writeString((byte) 4, "3");

        Phone.restart();
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("data"));
        byte[][] moved = Phone.records("data3");
        assertEquals(2, moved.length);
        assertArrayEquals(first, moved[0]);
        assertArrayEquals(second, moved[1]);
        assertEquals(2, midlet.mainMenu.records.size());
    }
}
