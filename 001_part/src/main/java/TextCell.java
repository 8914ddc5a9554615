import javax.microedition.lcdui.Font;

// encoding -1 unknown, 0 LTR, 1 bidi, -2 shaped
public class TextCell extends Cell {
	public String text;
	public int encoding;

	public TextCell(String text) {
		this(text, -1);
	}

	public TextCell(String text, int encoding) {
		this.text = text;
		this.encoding = encoding;
	}

	public TextCell(String text, int[] colors, int encoding) {
		this(text, encoding);
		this.colors = colors;
	}

	public TextCell(String text, int[] colors, Font font, int color, int encoding) {
		this(text, colors, encoding);
		this.font = font;
		this.color = color;
	}
}
