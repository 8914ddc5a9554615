// Sync progress: done and total per type, and counts of applied items
public class SyncProgress {
	public static SyncProgress current;
	public int contactsDone, contactsTotal;
	public int eventsDone, eventsTotal;
	public int tasksDone, tasksTotal;
	public int mediaDone, mediaTotal;
	public int sizeDone, sizeTotal;
	public int contacts, events, todos, others;

	public SyncProgress(StatusBar owner) {
	}
}
