import javax.microedition.lcdui.Font;

public class Cell {
	// 0 text, 1 image, 2 input
	public int type;
	// 0 left, 1 right, 2 centre
	public int align;
	public int color;
	public Font font = AlertScreen.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public int[] colors = AlertScreen.rowColors;
}
