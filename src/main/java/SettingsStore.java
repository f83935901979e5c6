/*
 * Keeps small settings as text in the record store "setFC", one record per index byte. Each read
 * or write opens the store, enumerates records through a RecordTypeFilter for the index and then
 * closes the store, so no store stays open between calls. Any failure is swallowed: a read then
 * returns "-1" and a write is dropped.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
    private RecordStore store;

    private void openStore() {
        try {
            store = RecordStore.openRecordStore("setFC", true);
        } catch (Exception e) {
            store = null;
        }
    }

    private void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * A missing record reads as "-1" and so parses to -1; stored text that is not a number makes
     * parseInt throw NumberFormatException.
     */
    public final int readInt(byte index) {
        return Integer.parseInt(readString(index));
    }

    // Records store the index in their first byte, followed by the value's characters.
    public final String readString(byte index) {
        openStore();
        String result = "-1";
        RecordEnumeration re = null;
        byte[] buff;
        try {
            if (store != null) {
                re = store.enumerateRecords(new RecordTypeFilter(null, index), null,
                        false);

                if (re.numRecords() > 0) {
                    buff = re.nextRecord();
                    // The index byte is skipped, and the rest is decoded with the platform's
                    // default character encoding.
                    result = new String(buff, 1, buff.length - 1);
                }
                re.destroy();
            }
        } catch (Exception e) {
        }
        closeStore();
        return result;
    }

    public final void writeString(byte index, String value) {
        openStore();
        RecordEnumeration re = null;
        byte[] buff;
        int nextRecordId;
        try {
            if (store != null) {
                re = store.enumerateRecords(new RecordTypeFilter(null, index), null,
                        false);
                char[] charBuff = value.toCharArray();
                buff = new byte[charBuff.length + 1];

                for (int i = 0; i < charBuff.length; ++i) {
                    // The cast keeps only the low 8 bits of each char, so characters above 255 do
                    // not read back unchanged.
                    buff[i + 1] = (byte) charBuff[i];
                }
                buff[0] = index;

                // An existing record for this index is overwritten in place and a new one is added
                // only when none exists, so repeated writes do not add duplicates.
                if (re.numRecords() > 0) {
                    nextRecordId = re.nextRecordId();
                    store.setRecord(nextRecordId, buff, 0, buff.length);
                } else {
                    store.addRecord(buff, 0, buff.length);
                }
                re.destroy();
            }
        } catch (Exception e) {
        }
        closeStore();
    }
}
