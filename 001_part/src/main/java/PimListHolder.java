import java.util.Vector;

import javax.microedition.pim.PIMList;

public class PimListHolder {
    public int recordId = -1;
    public int fieldIndex = -1;
    public PIMList pimList = null;
    public String label = null;
    public int retryLimit = 3;
    public boolean modified = false;
    public Vector values = null;

    public PimListHolder(int recordId, PIMList pimList, int fieldIndex, String label) {
        this.recordId = recordId;
        this.pimList = pimList;
        this.fieldIndex = fieldIndex;
        this.label = label;
    }
}
