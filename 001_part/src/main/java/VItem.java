import java.util.Vector;

// One item of the sync text: a kind line ("#=Contact"...), then "key=value" lines
public class VItem {
    public String kind;
    private final Vector lines = new Vector();

    public VItem(String kind) {
        this.kind = kind;
    }

    public static Vector parse(String text) {
        Vector items = new Vector();
        VItem item = null;
        Vector lines = AppConfig.split(text, "\n");
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.startsWith("#=")) {
                item = new VItem(line);
                items.addElement(item);
            } else if (item != null && line.indexOf('=') > 0) {
                item.lines.addElement(line);
            }
        }
        return items;
    }

    private int indexOf(String key) {
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.length() > key.length() && line.charAt(key.length()) == '=' && line.startsWith(key)) {
                return i;
            }
        }
        return -1;
    }

    public String getValue(String key) {
        int i = indexOf(key);
        return i < 0 ? "" : ((String) lines.elementAt(i)).substring(key.length() + 1);
    }

    // Whatever the index
    public String getValue(int field) {
        String prefix = field + ":";
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith(prefix)) {
                return line.substring(line.indexOf('=') + 1);
            }
        }
        return "";
    }

    public String getValue(String field, String attr) {
        return getValue(field + ":" + attr);
    }

    // The "idx=value" lines of a field key, CRLF-separated
    public String getList(String fieldKey) {
        StringBuffer sb = new StringBuffer();
        String prefix = fieldKey + ":";
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith(prefix)) {
                sb.append(sb.length() > 0 ? "\r\n" : "").append(line.substring(prefix.length()));
            }
        }
        return sb.toString();
    }

    public void setValue(String key, String attr, String value) {
        String fullKey = attr.length() > 0 ? key + ":" + attr : key;
        int i = indexOf(fullKey);
        if (i < 0) {
            lines.addElement(fullKey + "=" + value);
        } else {
            lines.setElementAt(fullKey + "=" + value, i);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(kind).append("\r\n");
        for (int i = 0; i < lines.size(); i++) {
            sb.append(lines.elementAt(i)).append("\r\n");
        }
        return sb.toString();
    }
}
