/*
 * Lets a record enumeration pass only the records whose first byte equals the given type.
 */
import javax.microedition.rms.RecordFilter;

public final class RecordTypeFilter implements RecordFilter {
    private byte type;

    public RecordTypeFilter(RecordStringStore store, byte type) {
        this.type = type;
    }

    public final boolean matches(byte[] candidate) {
        return candidate[0] == this.type;
    }
}
