import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import testkit.Phone;

/* SyncMIDlet in headless MicroEmulator: its three screens, then the text rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncScreensTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("SyncMIDlet");
		Phone.waitFor(() -> Phone.current() instanceof AlertScreen);
		settle();
	}

	// Waits for the queued events and repaints
	static void settle() throws Exception {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
			assertTrue(done.await(5, TimeUnit.SECONDS));
			MIDletBridge.getMIDletAccess().getDisplayAccess().serviceRepaints();
		}
	}

	static final int UP = -1, DOWN = -2, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

	// Presses and releases keys by their Canvas codes
	static void press(int... codes) throws Exception {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
			settle();
		}
	}

	static void type(String keys) throws Exception {
		for (char key : keys.toCharArray())
			press(key);
	}

	// Pixels of the screen close to a color
	static int count(int rgb) {
		BufferedImage img = Phone.screen();
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int p = img.getRGB(x, y);
				if (Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) + Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) + Math.abs((p & 255) - (rgb & 255)) < 24)
					n++;
			}
		return n;
	}

	// A screen owner that paints nothing
	static Config owner() {
		return new Config() {
			protected void paint(Graphics g) {
			}
		};
	}

	static AlertScreen menu() {
		return (AlertScreen) Phone.current();
	}

	static TextField field(int row) {
		return menu().getRow(row).getInput();
	}

	// Job 2: typing into the number and password rows
	@Test
	public void a_textInput() throws Exception {
		assertEquals(0, menu().getSelectedIndex());
		type("227#9");
		assertEquals("phone field: digits only, no multi-tap", "2279", field(0).getText());
		press(DOWN);
		type("4443");
		assertEquals("ID", field(1).getText());
		// # to lower case, Hebrew, digits, the first symbol page
		type("#2#3#5#2");
		assertEquals("IDa\u05d05?", field(1).getText());
		press(SOFT1);
		assertEquals("Clear deletes", "IDa\u05d05", field(1).getText());
		Recorder g = new Recorder();
		assertEquals("password masked", "*****", g.shown(field(1), menu()));
		type("#7");
		assertEquals("the last typed is shown (second symbol page)", "*****[", g.shown(field(1), menu()));
	}

	// Job 3: the progress screen; its right soft key cancels
	@Test
	public void b_syncProgress() throws Exception {
		AlertScreen menu = menu();
		// As the sync row does, without the sync worker
		new StatusBar(owner(), menu, "Sync", "Connecting");
		settle();
		CalendarCanvas canvas = StatusBar.current();
		assertSame(canvas, Phone.current());
		assertEquals("bars", 3, canvas.getView());
		int filled = count(0x1c6a9a);
		canvas.state1.contactsTotal = 10;
		canvas.state1.contactsDone = 10;
		canvas.state1.eventsTotal = 4;
		canvas.state1.eventsDone = 2;
		canvas.setState(1);
		settle();
		assertTrue("contacts bar full, diary half", count(0x1c6a9a) > filled + 200);
		int stripes = count(0x6f9cc9);
		canvas.setView(2);
		canvas.setState(1);
		settle();
		assertTrue("activity bar", count(0x6f9cc9) > stripes + 50);
		assertFalse(AppState.abort);
		press(SOFT2);
		assertTrue(AppState.abort);
		assertSame(menu, Phone.current());
	}

	// Job 1: the list screen: moving, marquee, soft keys, the alert
	@Test
	public void c_listScreen() throws Exception {
		AlertScreen menu = menu();
		assertEquals(1, menu.getSelectedIndex());
		press(DOWN);
		assertEquals(2, menu.getSelectedIndex());
		Thread.sleep(1500);
		assertTrue("marquee of the long sync row", AlertScreen.isScrolling(menu) && AlertScreen.getTextOffset(menu) > 0);
		assertEquals("scroller", AlertScreen.scrollerBorderColor, Phone.screen().getRGB(Config.SCREEN_WIDTH - 1 - AlertScreen.SCROLLER_WIDTH, 100) & 0xffffff);
		press(UP, UP, UP);
		int last = menu.updateItemCount() - 1;
		assertEquals("UP from the first row wraps to the last", last, menu.getSelectedIndex());
		press(UP);
		assertEquals(last - 1, menu.getSelectedIndex());
		press(DOWN, DOWN);
		assertEquals("and back to the top", 0, menu.getSelectedIndex());
		// DOWN all the way round: the selected row is drawn above the soft-key bar
		for (int i = 0; i <= last; i++) {
			press(DOWN);
			assertTrue("row " + menu.getSelectedIndex() + " in view", menu.getSelectedRow().bounds.bottom <= menu.getHeight() - Config.softkeyBarHeight);
		}
		press(DOWN, DOWN, DOWN, SOFT1);
		AlertScreen alert = (AlertScreen) Phone.current();
		assertTrue("About: an alert", alert != menu && alert.isAlert);
		assertTrue(alert.getCellText(0, 0).startsWith("PIM Sync 1.0.0"));
		press(SOFT1);
		assertSame("OK returns", menu, Phone.current());
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(SOFT2);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(SOFT2);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof SyncMIDlet)); // Exit: the launcher is back
	}

	// Multi-tap: cycling, a new character after the pause; modes, length
	@Test
	public void d_multiTapRules() throws Exception {
		TextField field = new TextField(20, 2, "Name", "");
		Recorder g = new Recorder();
		g.type(field, "2222");
		assertEquals("2", field.getText());
		g.type(field, "2");
		assertEquals("wraps to the first", "A", field.getText());
		Thread.sleep(1600);
		g.type(field, "22#22");
		assertEquals("a new character after the pause, then lower case", "ABb", field.getText());
		g.type(field, "##0");
		assertEquals("digit mode", "ABb0", field.getText());
		g.type(field, "#1#1#1");
		assertEquals("three symbol pages", "ABb0,;*", field.getText());
		assertEquals("a text is cut to the field's length", "abc", new TextField(3, 2, "", "abcdef").getText());
	}

	// Mixed right-to-left text in visual order
	@Test
	public void e_rightToLeftRules() throws Exception {
		TextField field = new TextField(20, 2, "", "\u05d0\u05d1 12 cd");
		assertEquals("cd 12 \u05d1\u05d0", new Recorder().shown(field, new Recorder().screen()));
	}

	// A list's rows: added, a wrapped text inserted, one removed
	@Test
	public void f_listRowRules() throws Exception {
		AlertScreen list = new AlertScreen(owner());
		list.addItems(new Image[] { Image.createImage(4, 4) }, new String[] { "one", "two" });
		assertEquals("a text without an image is a row too", "two", list.getCellText(1, 0));
		String text = "the lines of a long text keep their order when it is inserted";
		list.insertTextItems(1, text);
		StringBuilder shown = new StringBuilder();
		for (int i = 1; i < list.updateItemCount() - 1; i++)
			shown.append(' ').append(list.getCellText(i, 0).trim());
		assertEquals(" " + text, shown.toString());
		list.removeRow(2);
		assertEquals("the first row stays selected", 0, list.getSelectedIndex());
	}

	// Without double buffering each paint draws on the Graphics it is given
	@Test
	public void g_eachPaintOnItsGraphics() throws Exception {
		AlertScreen list = new AlertScreen(owner());
		list.addTextItems("Row", true);
		boolean doubleBuffered = AlertScreen.doubleBuffered;
		AlertScreen.doubleBuffered = false;
		Image second = Image.createImage(176, 220);
		list.paint(Image.createImage(176, 220).getGraphics());
		list.paint(second.getGraphics());
		AlertScreen.doubleBuffered = doubleBuffered;
		int[] bar = new int[176];
		second.getRGB(bar, 0, 176, 0, 210, 176, 1);
		assertNotEquals("soft-key bar drawn", 0xffffff, bar[88] & 0xffffff);
	}

	// Paints a text field and keeps the characters it draws
	static class Recorder extends Graphics {
		final List<int[]> chars = new ArrayList<>();
		Font font = Font.getDefaultFont();
		AlertScreen screen;

		AlertScreen screen() {
			if (screen == null) {
				screen = new AlertScreen(owner());
				screen.backBuffer = this;
				screen.contentTop = 20;
			}
			return screen;
		}

		// Presses keys on a field, painted before each key
		void type(TextField field, String keys) {
			for (char key : keys.toCharArray()) {
				field.setActive(true);
				field.paint(screen(), 0, 40, 170);
				field.pressKey(key, 0);
			}
		}

		// The field's text as drawn, left to right
		String shown(TextField field, AlertScreen owner) {
			Graphics real = owner.backBuffer;
			owner.backBuffer = this;
			chars.clear();
			field.setActive(false);
			field.paint(owner, 0, 40, 170);
			owner.backBuffer = real;
			chars.sort((a, b) -> a[1] - b[1]);
			StringBuilder sb = new StringBuilder();
			for (int[] c : chars)
				sb.append((char) c[0]);
			return sb.toString();
		}

		public void drawChar(char ch, int x, int y, int anchor) {
			chars.add(new int[] { ch, (anchor & RIGHT) != 0 ? x - font.charWidth(ch) : x });
		}

		public void setFont(Font f) {
			font = f;
		}

		public Font getFont() {
			return font;
		}

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawRect(int x, int y, int w, int h) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		public void drawString(String s, int x, int y, int anchor) {
		}

		public void drawImage(Image img, int x, int y, int anchor) {
		}

		public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		}
	}
}
