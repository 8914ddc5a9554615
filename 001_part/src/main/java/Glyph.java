// A character of a text field; x -1: not drawn
public class Glyph {
	public char ch;
	public byte direction;
	public int x = -1;
	public boolean revealed;
	public int logicalIndex;
	public int visualIndex;

	public Glyph(char ch, int logicalIndex) {
		this.ch = ch;
		this.logicalIndex = logicalIndex;
		this.visualIndex = logicalIndex;
	}
}
