
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import testkit.Phone;

public class PortalMenuExitTest {

	@Test
	public void leftSoftKeyEndsTheMidlet() {
		MIDlet midlet = Phone.start("playMidlet");
		Phone.press(ButtonName.SOFT1);
		Phone.waitFor(() -> Phone.ended(midlet));
	}
}
