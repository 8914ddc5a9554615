import java.util.Vector;

public class Row {
	public Vector cells = new Vector();
	public Bounds bounds;
	public boolean fixed;
	public boolean noSelect;
	public boolean separator = true;
	public int[] colors = AlertScreen.rowColors;
	public int style = 10;
	public ItemList group;

	public void addCell(Cell cell) {
		cells.addElement(cell);
	}

	public void setStyle(int[] colors, int style) {
		this.colors = colors;
		this.style = style;
	}

	public String getCellText(int cellIndex) {
		if (cellIndex < 0 || cellIndex >= cells.size())
			return "";
		Object cell = cells.elementAt(cellIndex);
		if (cell instanceof TextField)
			return ((TextField) cell).getText();
		return cell instanceof TextCell ? ((TextCell) cell).text : "";
	}

	public TextField getInput() {
		for (int i = 0; i < cells.size(); i++)
			if (cells.elementAt(i) instanceof TextField)
				return (TextField) cells.elementAt(i);
		return null;
	}
}
