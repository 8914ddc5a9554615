/* Stand-in for JSR-75 PIM: a calendar event. */
package javax.microedition.pim;

public interface Event extends PIMItem {

	int ALARM = 100;
	int END = 102;
	int LOCATION = 103;
	int NOTE = 104;
	int START = 106;
	int SUMMARY = 107;
	int UID = 108;
}
