/*
 * Progress counters of a sync: done and total per data type (drawn by the
 * progress screen) and the running counts of items sent and received.
 */
public class SyncProgress {
	public static SyncProgress current;
	public final StatusBar owner;
	public int contactsDone, contactsTotal;
	public int eventsDone, eventsTotal;
	public int tasksDone, tasksTotal;
	public int mediaDone, mediaTotal;
	public int sizeDone, sizeTotal;
	public int contacts, events, todos, others;

	public SyncProgress(StatusBar owner) {
		this.owner = owner;
	}
}
