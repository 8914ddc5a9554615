import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Owner of the sync progress screen (a CalendarCanvas painted with an AlertScreen)
public class StatusBar {
	private static CalendarCanvas canvas;
	private final AlertScreen painter;
	private final Command cancel;
	private final Displayable back;
	private boolean active;

	public StatusBar(Config owner, Displayable back, String title, String message) {
		this.painter = new AlertScreen(owner);
		this.painter.setHeader(AppContext.logo, title);
		this.cancel = new Command("Cancel", Command.CANCEL, 1);
		this.back = back;
		this.active = true;
		AppState.abort = false;
		canvas = new CalendarCanvas(this, 1);
		canvas.setText(message);
		canvas.setView(3);
		AppContext.display.setCurrent(canvas);
	}

	static AlertScreen getPainter(StatusBar bar) {
		return bar.painter;
	}

	static Command getCommand(StatusBar bar) {
		return bar.cancel;
	}

	static CalendarCanvas current() {
		return canvas;
	}

	public boolean isActive() {
		return active;
	}

	public void handleCommand(Command command, Displayable d) {
		if (command == cancel && active) {
			active = false;
			AppState.abort = true;
			AppContext.display.setCurrent(back);
		}
	}
}
