// The stored sync state of one PIM item: its uid on the phone, its id on the
// server, the text it was last synced with, its state and the last action.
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
