import java.util.Vector;

/*
 * A group of rows of a list screen (like a choice group) and its selected position.
 */
public class ItemList {
	public Vector items = new Vector();
	// Index of the group's first row in the screen
	public int startIndex;
	public int position;

	public void setPosition(int position) {
		if (position >= 0 && position < items.size())
			this.position = position;
	}
}
