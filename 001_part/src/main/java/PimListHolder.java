import java.util.Vector;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

public class PimListHolder {
    public int listType = -1;
    public int listIndex = -1;
    public PIMList pimList = null;
    public String label = null;
    public int mode = PIM.READ_WRITE;
    public boolean modified = false;
    public Vector values = null;

    public PimListHolder(int listType, PIMList pimList, int listIndex, String label) {
        this.listType = listType;
        this.pimList = pimList;
        this.listIndex = listIndex;
        this.label = label;
    }
}
