import java.util.Vector;

// A group of rows of a list screen and its selected position
public class ItemList {
	public Vector items = new Vector();
	public int startIndex;
	public int position;

	public void setPosition(int position) {
		if (position >= 0 && position < items.size())
			this.position = position;
	}
}
