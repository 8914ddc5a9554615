import javax.microedition.lcdui.Image;

public class ImageCell extends Cell {
	public Image image;

	public ImageCell(Image image) {
		this.type = 1;
		this.image = image;
	}

	public ImageCell(Image image, int[] colors) {
		this(image);
		this.colors = colors;
	}
}
