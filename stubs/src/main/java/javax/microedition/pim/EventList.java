/* Stand-in for JSR-75 PIM: a list of events. */
package javax.microedition.pim;

public interface EventList extends PIMList {

	Event createEvent();

	void removeEvent(Event item) throws PIMException;
}
