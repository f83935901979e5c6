/*
 * Keeps short string settings in the "setFC" record store, one record per type byte, with the type
 * as the record's first byte. Every read or write opens the store, finds the record the
 * RecordTypeFilter accepts for that type, and closes the store again.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStringStore {
    private RecordStore store;

    /**
     * Creates the store if absent; on failure store is null, reads then return "-1" and writes do
     * nothing.
     */
    private void openStore() {
        try {
            store = RecordStore.openRecordStore("setFC", true);
        } catch (Exception e) {
            store = null;
        }
    }

    private void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    public final int readInt(byte type) {
        // A missing value gives -1; stored text that is not a number makes parseInt throw.
        return Integer.parseInt(readString(type));
    }

    private String readString(byte type) {
        openStore();
        String s = "-1";

        try {
            if (store != null) {
                RecordEnumeration e = store.enumerateRecords(new RecordTypeFilter(this, type), null, false);
                if (e.numRecords() > 0) {
                    byte[] b = e.nextRecord();
                    // The first byte holds the record type, the rest is the value.
                    s = new String(b, 1, b.length - 1);
                }
                e.destroy();
            }
        } catch (Exception e) {
        }

        close();
        return s;
    }

    public final void writeString(byte type, String value) {
        openStore();

        try {
            if (store != null) {
                RecordEnumeration records = store.enumerateRecords(new RecordTypeFilter(this, type), null, false);
                char[] chars = value.toCharArray();
                byte[] bytes = new byte[chars.length + 1];

                // Each char is cut to its low byte, so only characters up to 255, such as digits,
                // survive the round trip.
                for (int i = 0; i < chars.length; ++i) {
                    bytes[i + 1] = (byte) chars[i];
                }

                bytes[0] = type;
                // An existing record is overwritten so the type keeps a single record; only the
                // first one the enumeration returns is updated.
                if (records.numRecords() > 0) {
                    int recordId = records.nextRecordId();
                    store.setRecord(recordId, bytes, 0, bytes.length);
                } else {
                    store.addRecord(bytes, 0, bytes.length);
                }
                records.destroy();
            }
        } catch (Exception e) {
        }

        close();
    }
}
