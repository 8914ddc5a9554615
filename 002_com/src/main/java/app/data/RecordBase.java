package app.data;

/**
 * RecordBase represents simplified records, that are used for storing key based
 * data.
 */
public class RecordBase {
    protected String name;
    /**
     * Raw payload; getData returns this same array, so callers share it.
     */
    protected byte[] data;

    /**
     * @param name
     *            Record name/ID.
     */
    public final void setName(String name) {
	    this.name = name;
    }

    /**
     * @return Returns the name/id.
     */
    public final String getName() {
	    return name;
    }

    /**
     * @return Returns size of stored data (raw).
     */
    public final int getSize() {
	    // Null data counts as size 0.
	    return data != null ? data.length : 0;
    }

    /**
     * @return Returns stored data's pointer.
     */
    public final byte[] getData() {
	    return data;
    }

}
