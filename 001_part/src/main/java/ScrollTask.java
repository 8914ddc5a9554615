import java.util.TimerTask;

// Moves the selected row's marquee one character on
public class ScrollTask extends TimerTask {
	private final AlertScreen alert;

	public ScrollTask(AlertScreen alert) {
		this.alert = alert;
	}

	public void run() {
		if (AlertScreen.isVisible(alert) && AlertScreen.isScrolling(alert) && AlertScreen.isPainted(alert)) {
			int offset = AlertScreen.getTextOffset(alert) + 1;
			AlertScreen.setTextOffset(alert, offset > AlertScreen.getTextLength(alert) ? 0 : offset);
			alert.repaint();
		}
	}
}
