import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// Edits a text field in the phone's own editor
public class ControlPopup implements CommandListener {
	private final TextField field;
	private final Displayable previous;
	private final TextBox box;
	private final Command ok = new Command("OK", Command.OK, 1);
	private final Command cancel = new Command("Cancel", Command.CANCEL, 1);

	public ControlPopup(TextField field) {
		this.field = field;
		this.previous = AppContext.display.getCurrent();
		int constraints = (field.constraints & 0x10) != 0 ? javax.microedition.lcdui.TextField.PHONENUMBER
				: (field.constraints & 0x8) != 0 ? javax.microedition.lcdui.TextField.NUMERIC
				: (field.constraints & 0x4) != 0 ? javax.microedition.lcdui.TextField.EMAILADDR : javax.microedition.lcdui.TextField.ANY;
		if ((field.constraints & 0x20) != 0)
			constraints |= javax.microedition.lcdui.TextField.PASSWORD;
		box = new TextBox(field.caption, field.getText(), field.maxSize, constraints);
		box.addCommand(ok);
		box.addCommand(cancel);
		box.setCommandListener(this);
		AppContext.display.setCurrent(box);
	}

	public void commandAction(Command command, Displayable d) {
		if (command == ok) {
			field.setText(box.getString());
			if (field.listener != null)
				field.listener.updateText();
		}
		AppContext.display.setCurrent(previous);
	}
}
