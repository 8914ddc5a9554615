import javax.microedition.lcdui.Command;

// Puts an alert's soft-key commands on its owner
public class AlertBuilder {
	private final Config owner;
	private final AlertScreen alert;

	public AlertBuilder(Config owner, AlertScreen alert) {
		this.owner = owner;
		this.alert = alert;
	}

	private static Command command(String label, int type) {
		return label != null && label.length() > 0 ? new Command(label, type, 1) : null;
	}

	public void build(String left, String center, String right, boolean append) {
		if (append) {
			owner.leftAppendCommand = command(left, Command.OK);
			owner.rightAppendCommand = command(right, Command.CANCEL);
		} else {
			owner.leftCommand = command(left, Command.OK);
			owner.rightCommand = command(right, Command.CANCEL);
		}
		if (center != null)
			owner.centerCommand = command(center, Command.ITEM);
		alert.isAlert = true;
	}
}
