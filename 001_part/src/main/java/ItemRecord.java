public class ItemRecord
{
    public String  alias;
    public String  hint;
    public long    timestamp;
    public String  code;
    public String  summary;
    public byte    priority;
    public String  name;
    public byte    kind;
    public String  path;
    public boolean selected;
    public int     startPos;
    public int     endPos;
    public String  key;

    public ItemRecord(String name, String phone, byte record, PimListHolder list)
    {
        this.hint     = "";
        this.timestamp = 0;
        this.code     = "";
        this.summary  = "";
        this.key      = "";
        this.priority = -1;
        this.kind     = 0;
        this.startPos = -1;
        this.endPos   = -1;
        this.selected = false;
        this.name      = "";
        this.alias     = "";
        this.path      = "";
        FileScanner.fill(this, name, phone, record, list.listType, list.listIndex);
    }

    public ItemRecord(String name, String alias, String phone, String hint, int startPos, int endPos, byte kind)
    {
        this.hint     = "";
        this.timestamp = 0;
        this.code     = "";
        this.summary  = "";
        this.key      = "";
        this.priority = -1;
        this.kind     = 0;
        this.startPos = -1;
        this.endPos   = -1;
        this.selected = false;
        this.name      = name;
        this.alias     = alias;
        this.code      = phone;
        this.path      = hint;
        this.startPos = startPos;
        this.endPos   = endPos;
        this.kind      = kind;
    }
}
