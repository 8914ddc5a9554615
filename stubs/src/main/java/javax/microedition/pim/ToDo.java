/* Stand-in for JSR-75 PIM: a to-do. */
package javax.microedition.pim;

public interface ToDo extends PIMItem {

	int COMPLETED = 101;
	int COMPLETION_DATE = 102;
	int DUE = 103;
	int NOTE = 104;
	int PRIORITY = 105;
	int SUMMARY = 107;
	int UID = 108;
}
