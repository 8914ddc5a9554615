import javax.microedition.lcdui.Graphics;

public class Viewport {
	public int left, top, right, bottom, width, height;
	private final int[] colors;

	public Viewport(int left, int top, int width, int height, int[] colors) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.right = left + width;
		this.bottom = top + height;
		this.colors = colors;
	}

	public void drawBorder(Graphics g) {
		for (int i = 0; colors != null && i < colors.length; i++) {
			g.setColor(colors[i]);
			g.drawRect(left + i, top + i, width - 1 - 2 * i, height - 1 - 2 * i);
		}
	}
}
