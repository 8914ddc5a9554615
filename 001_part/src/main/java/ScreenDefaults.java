import javax.microedition.lcdui.Font;

// Theme of the list screens (fill modes: 1 solid, 2 gradient, 8 vertical, 0x10 horizontal)
public class ScreenDefaults {
	public ScreenDefaults() {
		AlertScreen.selectedColors = new int[] { 0x3d7ebf, 0x0d4f8f };
		AlertScreen.defaultColors = new int[] { 0xffffff, 0xe8eef4 };
		AlertScreen.rowColors = new int[] { 0xffffff, 0xeef2f6 };
		AlertScreen.alertColors = new int[] { 0xfdfdf0, 0xf1f1da };
		AlertScreen.alertMessageColor = 0x202020;
		AlertScreen.headerColors = new int[] { 0xb8c4d0, 0xffffff };
		AlertScreen.viewportColors = new int[] { 0x45627f, 0xd8e0e8 };
		AlertScreen.borderColors = new int[] { 0x2a5d8f, 0x123d66 };
		AlertScreen.headerStyle = 10;
		AlertScreen.headerTextColor = 0xffffff;
		AlertScreen.subTitleTextColors = new int[] { 0xdde6ef, 0xc9d6e3 };
		AlertScreen.subTitleBg = 10;
		AlertScreen.subTitleTextColor = 0x123d66;
		AlertScreen.footerColors = new int[] { 0xdde6ef, 0xc9d6e3 };
		AlertScreen.footerBg = 10;
		AlertScreen.footerTextColor = 0x123d66;
		AlertScreen.scrollerBorderColor = 0x45627f;
		AlertScreen.scrollerHighlight = 0xffffff;
		AlertScreen.scrollerFill = 0xdde6ef;
		AlertScreen.scrollerGradient = new int[] { 0x6f9cc9, 0x2a5d8f };
		AlertScreen.scrollerStyle = 0x12;
		AlertScreen.scrollerTick = 0xdde6ef;
		AlertScreen.defaultBg = 1;
		AlertScreen.softkeyBarColors = new int[] { 0x4a6f94, 0x1c3a58 };
		AlertScreen.softkeyBarStyle = 10;
		AlertScreen.softkeyTextColor = 0xffffff;
		AlertScreen.softkeyTextColorActive = 0xffd54a;
		AlertScreen.softkeySeparatorColors = new int[] { 0x8aa6c2 };
		AlertScreen.iconColors = new int[] { 0xf4f7fa, 0xdde6ef };
		AlertScreen.iconFillColors = new int[] { 0x45627f, 0xffffff };
		AlertScreen.alertFillColors = new int[] { 0x45627f };
		AlertScreen.alertTextColor = 0x123d66;
		AlertScreen.headerFont = AlertScreen.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		AlertScreen.subTitleFont = AlertScreen.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		AlertScreen.footerFont = AlertScreen.subTitleFont;
		AlertScreen.softkeyFont = AlertScreen.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}
}
