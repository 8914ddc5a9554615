import static org.junit.Assert.*;
import static org.microemu.device.impl.ButtonName.*;

import javax.microedition.content.*;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import testkit.Phone;

/** The portal menu, keys pressed as a user does. */
public class PortalMenuTest {

	private static final int SELECTED = 0xff8000;
	private static final int PLAIN = 0x404040;

	/** Centres of the rows' three columns, and of section 0's large first item. */
	private static final int[] COLUMN = { 27, 82, 137 };
	private static final int TITLE_X = 83, TITLE_Y = 65;

	private static int color(int x, int y) {
		return Phone.screen().getRGB(x, y) & 0xffffff;
	}

	private static void assertColor(int expected, int x, int y) {
		assertEquals(Integer.toHexString(expected), Integer.toHexString(color(x, y)));
	}

	@Test
	public void menuShowsMovesAndLaunches() {
		final String[] invoked = new String[1];
		Registry.register(new ContentHandler() {
			public String getID() {
				return "app_id_116";
			}

			public void invoke(Invocation invocation) {
				invoked[0] = invocation.getID();
			}
		});
		final MIDlet midlet = Phone.start("playMidlet");
		Phone.waitFor(() -> color(TITLE_X, TITLE_Y) == SELECTED);
		// Section 0: the large first item selected, the slider at the top
		assertColor(PLAIN, COLUMN[0], 106);
		assertColor(PLAIN, COLUMN[2], 148);
		assertColor(0x808080, 170, 50);
		assertColor(0, 170, 140);

		// DOWN from item 0 goes to the first row; RIGHT moves along it
		Phone.press(DOWN);
		assertColor(PLAIN, TITLE_X, TITLE_Y);
		assertColor(SELECTED, COLUMN[0], 106);
		Phone.press(RIGHT);
		assertColor(SELECTED, COLUMN[1], 106);
		// UP to item 0 remembers the column; DOWN returns to it
		Phone.press(UP);
		assertColor(SELECTED, TITLE_X, TITLE_Y);
		Phone.press(DOWN);
		assertColor(SELECTED, COLUMN[1], 106);
		// Down to item 8: section 1 (items 1 to 9), the slider moves
		Phone.press(DOWN, DOWN);
		assertColor(SELECTED, COLUMN[1], 148);
		assertColor(0x808080, 170, 140);
		// Down to item 11 (section 2), then from the last row to item 0
		Phone.press(DOWN);
		assertColor(SELECTED, COLUMN[1], 148);
		assertColor(0, 170, 140);
		Phone.press(DOWN);
		assertColor(SELECTED, TITLE_X, TITLE_Y);
		// UP from item 0 back to item 11
		Phone.press(UP);
		assertColor(SELECTED, COLUMN[1], 148);

		// FIRE on a link item: its URL to platformRequest (false: the menu stays)
		Phone.press(LEFT, SELECT);
		assertEquals("http://mobileportal.carrier.example/wps/portal/worlds?"
				+ "ContentWorld=Miscellaneous&eType=2&eId=Z529233", Phone.requests.get(0));
		assertFalse(Phone.ended(midlet));
		// A native item with no handler: its URL
		Phone.press(UP, UP, UP, RIGHT, SELECT);
		assertEquals("http://javadownload.carrier.example/?app=musix&ver=cms", Phone.requests.get(1));
		// The video item's URL has its space encoded
		Phone.press(DOWN, SELECT);
		assertEquals("http://mobileportal.carrier.example/wps/portal/worlds?"
				+ "ContentWorld=TV%20Shows&eType=2&eId=Z529238", Phone.requests.get(2));
		// A native item with a handler: invoked, the MIDlet ends
		Phone.press(UP, RIGHT, SELECT);
		assertEquals("app_id_116", invoked[0]);
		assertEquals(3, Phone.requests.size());
		Phone.waitFor(() -> Phone.ended(midlet));
	}
}
