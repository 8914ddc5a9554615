import java.util.Vector;

/*
 * One row of a list screen: its cells, fill and layout.
 */
public class Row {
	public Vector cells = new Vector();
	public Bounds bounds;
	public boolean fixed;
	public boolean noSelect;
	public boolean separator = true;
	public int[] colors = AlertScreen.rowColors;
	// Fill mode (see AlertScreen.fillPattern)
	public int style = 10;
	public ItemList group;

	public void addCell(Cell cell) {
		cells.addElement(cell);
	}

	public void setStyle(int[] colors, int style) {
		this.colors = colors;
		this.style = style;
	}

	// Text of a text or input cell, "" otherwise
	public String getCellText(int cellIndex) {
		if (cellIndex < 0 || cellIndex >= cells.size())
			return "";
		Object cell = cells.elementAt(cellIndex);
		if (cell instanceof TextField)
			return ((TextField) cell).getText();
		return cell instanceof TextCell ? ((TextCell) cell).text : "";
	}

	// The input cell of the row, null if none
	public TextField getInput() {
		for (int i = 0; i < cells.size(); i++)
			if (cells.elementAt(i) instanceof TextField)
				return (TextField) cells.elementAt(i);
		return null;
	}
}
