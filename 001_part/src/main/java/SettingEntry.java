// A PIM item's sync state: uid, server id, last synced text, state, last action
public class SettingEntry {
    public String ui;
    public String id;
    public String value;
    public byte state;
    public byte action;

    public SettingEntry(String ui, String id, String value, byte state, byte action) {
        this.ui = ui;
        this.id = id;
        this.value = value;
        this.state = state;
        this.action = action;
    }
}
