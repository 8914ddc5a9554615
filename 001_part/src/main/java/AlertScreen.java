/*
 * Renders a full-screen list of rows made of text, image and input cells, with an optional header,
 * subtitle, footer, pinned input row, scroller and softkey bar, and passes key, pointer and
 * command events on to an owning Config. The constructors build the rows in one of three layouts:
 * a plain menu, a bottom-anchored graphic list sized to fit its items, or a text alert whose
 * message is wrapped into one row per line. paint() draws into a back buffer in a fixed order, and
 * paintHeader, paintSubTitle and paintFooter update contentTop and contentHeight, which paintRows
 * and paintScroller then read. paintRows also sets topRow, one past the last painted row, and
 * moveUp, moveDown and pointer hit tests depend on it, so navigation relies on the previous paint.
 * A selected text too wide for its cell scrolls as a marquee, using textOffset and textPhase state
 * that is shared with a timer task through the static accessors at the end.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields hold style settings shared by every instance; instance fields hold one screen's
 * layout, selection and input state.
 */
public class AlertScreen extends Config {
	// Layout padding
	public static int padding;
	//
	public static final int SCROLLER_WIDTH = SCREEN_WIDTH < 220 ? 6 : 9;
	/**
	 * A vertical drag must travel more than this many pixels (10 by default) before pointerDragged
	 * moves the selection by one row.
	 */
	public static final int POINTER_GAP = AppConfig.getInt("POINTER_SENSATIVE_GAP", 10);
	/**
	 * Period of the marquee timer in milliseconds; startScrolling schedules the first run with no
	 * delay.
	 */
	private static final long scrollPeriod = 400L;
	// Text align mode
	public static int alignMode;
	public static int textAlign;

	// Colors
	public static final int COLOR_WHITE = rgb(255, 255, 255);
	/**
	 * rgb() packs the channels as 0xRRGGBB with a zero top byte, so rgb(192, 192, 192) is
	 * 0xC0C0C0.
	 */
	public static final int COLOR_GRAY = rgb(192, 192, 192);
	public static final int COLOR_LIGHT_GRAY = rgb(235, 235, 235);
	public static final int COLOR_PALE = rgb(244, 244, 244);
	/**
	 * Fill colors for the selected row, except a selected icon-only alert row, which keeps its own
	 * colors.
	 */
	public static int[] selectedColors;
	public static int[] defaultColors;
	public static int[] alertColors;
	public static int alertMessageColor;
	/**
	 * Passed as separator colors to paintRow; paintHeader uses only its element 1 for the header
	 * separator.
	 */
	public static int[] headerColors;
	public static int[] viewportColors;
	public static int[] rowColors;
	public static int[] borderColors;
	// Header colors
	public static int headerStyle;
	public static int headerTextColor;
	// Sub title colors
	public static int[] subTitleTextColors;
	public static int subTitleBg;
	public static int subTitleTextColor;
	// Footer colors
	public static int[] footerColors;
	public static int footerBg;
	public static int footerTextColor;
	// Scroller colors
	public static int scrollerBorderColor;
	public static int scrollerHighlight;
	public static int scrollerFill;
	public static int[] scrollerGradient;
	public static int scrollerStyle;
	public static int scrollerTick;
	/**
	 * Fill style paintContent uses when there are no rows to take the style from.
	 */
	public static int defaultBg;
	// Background fill mode
	public static int backgroundMode;
	// Softkey bar
	public static int[] softkeyBarColors;
	/**
	 * Passed as the mode argument of fillRectWithColors, so its bits choose solid, gradient or
	 * striped filling of the bar.
	 */
	public static int softkeyBarStyle;
	public static int softkeyTextColor;
	public static int softkeyTextColorActive;
	public static int[] softkeySeparatorColors;
	//
	public static int[] iconColors;
	public static int[] alertFillColors;
	public static int alertTextColor;
	//
	public static int[] buttonColors;
	public static int[] buttonFillColors;
	public static int buttonTextColor;
	public static int[] iconFillColors;
	public static int buttonBorderColor;
	public static int buttonStyle;

	/**
	 * Touch regions of the three softkeys as left, top, right and bottom edges, built by
	 * layoutSoftkeys and read by getSoftkeyAt and paintSoftkeys.
	 */
	public Bounds softkeyLeft, softkeyCenter, softkeyRight;
	public static boolean fullScreen;
	/**
	 * Static, so the value taken from the most recently initialized screen applies to every
	 * instance.
	 */
	public static boolean doubleBuffered;
	public static Font headerFont, subTitleFont, footerFont, softkeyFont;
	// Variables
	public boolean isAlert;
	/**
	 * Height of the last subtitle line painted, padding included.
	 */
	protected int subTitleRowHeight;
	/**
	 * Y where the rows begin; paintHeader resets it on each paint and paintSubTitle moves it down
	 * by one line height per subtitle line.
	 */
	protected int contentTop;
	/**
	 * Heights reserved at the bottom by the footer and by the pinned input row; paint subtracts
	 * both from the viewport height to get contentHeight.
	 */
	protected int footerHeight;
	protected int footerInputHeight;
	/**
	 * Vertical space left for rows, recomputed on every full paint and read by paintRows to decide
	 * how many rows fit.
	 */
	protected int contentHeight;
	/**
	 * When set, the append variants of the left and right commands and softkey labels are used;
	 * only the alert constructor sets it.
	 */
	private boolean appendMode;
	/**
	 * Stops FIRE, and a second tap on the selected row, from dispatching the owner's back command.
	 */
	private boolean blockBack;
	/**
	 * True unless USE_DEF_DRAWSTRING is set; it enables shaping and the character-by-character
	 * drawing of bidi text in drawText.
	 */
	private boolean customDraw;
	/**
	 * Follows showNotify and hideNotify; while it is false, paint draws nothing except the overlay
	 * image.
	 */
	private boolean visible;
	/**
	 * Set by paintTextCell when the selected text is wider than its cell and cleared when it fits;
	 * read through isScrolling.
	 */
	private boolean scrolling;
	/**
	 * Set at the end of every paint and cleared after every handled key release, so keys are
	 * ignored until the screen has been painted again.
	 */
	private boolean painted;
	/**
	 * Set by paint and cleared after one drag step, so a drag moves the selection by at most one
	 * row per paint.
	 */
	private boolean pointerReady;
	private boolean softkeyEffect;
	/**
	 * Set only by the graphic list constructor; in this mode the list is drawn inside a bordered
	 * viewport and the subtitle and pinned input row are skipped.
	 */
	private boolean listMode;
	public boolean pagingEnabled;
	private boolean hasHeader;
	private boolean hasSubTitle;
	private boolean hasFooter;
	/**
	 * After requestUpperCase, every text cell is drawn upper-cased on each paint; nothing here
	 * clears the flag except initialize.
	 */
	private boolean upperCasePending;
	private boolean truncateCells;
	/**
	 * Partial repaint flags: when one is set, the next paint draws only the footer or only the
	 * softkey bar and then clears it.
	 */
	private boolean footerPending;
	private boolean softkeysPending;
	/**
	 * Set when a drag has moved the selection, so the release that follows is not also handled as
	 * a tap; pointerReleased clears it.
	 */
	private boolean dragHandled;
	/**
	 * errorMessage is the message of the IOException thrown by the list and alert constructors
	 * when their input is rejected.
	 */
	private String headerText, footerText, subTitleText, errorMessage;
	/**
	 * overlayImage is drawn at overlayX, overlayY on top of every paint, and isBusy reports true
	 * while it is set.
	 */
	protected Image headerIcon, footerIcon, backgroundImage, overlayImage;
	/**
	 * Passed as the Displayable argument whenever a command is forwarded to the owner.
	 */
	private Displayable returnScreen;
	/**
	 * Owner that receives forwarded commands and raw key and pointer events and supplies the
	 * softkey labels and Command objects.
	 */
	private Config parentScreen;
	/**
	 * The marquee runs only while both the task and the timer are non-null, and paintTextCell and
	 * drawText test both.
	 */
	private TimerTask scrollTask;
	private Timer scrollTimer;
	private CommandFilter commandFilter;
	/**
	 * Vector of Row objects, painted in index order from firstVisible.
	 */
	public Vector rows;
	public Viewport viewport;
	/**
	 * Extra x offset given to every text cell; the alert constructor sets it to twice the padding.
	 */
	private int cellOffset;
	/**
	 * firstVisible is the first painted row, topRow is one past the last painted row (set by
	 * paintRows), and rowCount caches rows.size(), or -1 while rows is null.
	 */
	private int firstVisible, selectedIndex, rowCount, topRow;
	/**
	 * Marquee state: -1 in textOffset and textPhase means start again from the beginning;
	 * textLength is the length of the selected text that did not fit.
	 */
	private int textOffset, textPhase, textLength;
	/**
	 * Position of the last press or drag step; pointerDragged measures the next move from it.
	 */
	private int pressX, pressY;
	/**
	 * Progress through the key sequences # * 0 and # * 1 2 3, and through the screen-quarter tap
	 * sequence tracked by trackTapSequence.
	 */
	private int starState, digitState, tapState;
	public Graphics backBuffer;
	// Subfooter
	private Row footerRow;
	/**
	 * Softkey currently pressed, used to draw its label in the active color; paint resets it to
	 * NO_SOFTKEY when it finishes.
	 */
	protected int softkeyState;
	protected int overlayX, overlayY;

	/**
	 * Resets every instance field and several static ones, so it must run before any other method;
	 * all constructors except the no-argument one call it first.
	 */
	@Override
	protected final void initialize() {
		// Set full screen mode
		if (fullScreenRequired)
			setFullScreenMode(true);

		// Default values
		commandFilter = new CommandFilter();
		returnScreen = null;
		rows = new Vector();
		scrollTimer = null;
		scrollTask = null;
		viewport = null;
		appendMode = false;
		// doubleBuffered and padding are static, so initializing any screen overwrites them for
		// all screens.
		doubleBuffered = isDoubleBuffered();
		// customDraw is on by default; setting USE_DEF_DRAWSTRING hands all text drawing to
		// Graphics.drawString.
		customDraw = !AppConfig.getBoolean("USE_DEF_DRAWSTRING", false);
		visible = true;
		listMode = false;
		pagingEnabled = false;
		hasHeader = false;
		hasSubTitle = false;
		hasFooter = false;
		scrolling = false;
		upperCasePending = false;
		truncateCells = false;
		isAlert = false;
		painted = false;
		pointerReady = false;
		softkeyEffect = AppConfig.getBoolean("USE_SOFTKEY_EFFECT", true);
		blockBack = false;
		footerPending = false;
		softkeysPending = false;
		dragHandled = false;
		headerText = null;
		footerText = null;
		subTitleText = "";
		// Used as the message of the IOException thrown by the constructors.
		errorMessage = "Incompatible ListEx's data";
		headerIcon = null;
		footerIcon = null;
		backgroundImage = null;
		overlayImage = null;
		// Padding is 2 pixels in the compact layout and 4 otherwise, and every height and offset
		// in this class is built from it.
		padding = (AppContext.compactLayout ? 2 : 4);
		subTitleRowHeight = 0;
		contentTop = 0;
		footerHeight = 0;
		footerInputHeight = 0;
		contentHeight = 0;
		cellOffset = 0;
		firstVisible = 0;
		selectedIndex = 0;
		// -1 marks "not counted yet" until the first updateItemCount.
		rowCount = -1;
		topRow = 0;
		// -1 in the marquee fields makes fragmentText start at offset 0 with no wrap-around.
		textOffset = -1;
		textPhase = -1;
		textLength = -1;
		starState = 0;
		digitState = 0;
		tapState = 0;
		backBuffer = null;
		// alignMode 1 mirrors every layout for right-to-left locales; as a static field it affects
		// all screens.
		alignMode = AppContext.isRightToLeft() ? 1 : 0;
		// A ScreenDefaults object is constructed and discarded; the reference is not kept.
		new ScreenDefaults();

		// Softkey regions
		layoutSoftkeys();
	}

	// Layout softkey regions
	private void layoutSoftkeys() {
		// Splits the bottom bar into three touch regions where the outer two are a third of the
		// width plus a quarter of that third. For w = 240: width = 80 + 20 = 100, so left spans 0
		// to 100, center 100 to 140 and right 140 to 240.
		int w = getWidth();
		int h = getHeight();
		int width = w / 3;
		width = width + width / 4;
		// The regions share their boundary x values; getSoftkeyAt tests left before center and
		// center before right, so a point on a boundary goes to the earlier one.
		softkeyLeft = new Bounds(0, h - softkeyBarHeight, width, h);
		softkeyCenter = new Bounds(width, h - softkeyBarHeight, w - width, h);
		softkeyRight = new Bounds(w - width, h - softkeyBarHeight, w, h);
	}

	// Menu screen
	public AlertScreen() {
	}

	// Menu screen with owner
	public AlertScreen(Config menu) {
		// Plain menu: the viewport covers the whole screen and paging is on, but no rows are added
		// until addRow and the other add methods are called.
		initialize();
		this.parentScreen = menu;
		this.viewport = new Viewport(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, viewportColors);
		this.pagingEnabled = true;
		this.listMode = false;
		updateItemCount();
	}

	// Graphic list
	public AlertScreen(final Config menu, final Image[] icons, final String[] text) throws IOException {
		// Graphic list: its height is measured from the items first, then one row is built per
		// text entry, and the viewport is anchored to the bottom edge of the screen.
		initialize();
		this.parentScreen = menu;
		this.pagingEnabled = true;
		this.listMode = true;
		// createFont may substitute face and size depending on the font settings, so item heights
		// are measured with the same font the cells get by default.
		final Font font = createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		int listHeight = 0;
		int itemHeight = 0;
		int listItemsCount;
		if (text != null)
			listItemsCount = text.length;
		else
			listItemsCount = icons.length;
		// getLineHeight never returns less than 14, so even tiny fonts give each item at least 14
		// pixels plus padding.
		int textHeight = getLineHeight(font);
		// Adds one item height at a time while the list still fits below contentTop, which is 0
		// here. With line height 16 and padding 4 each item is 24; on a 320 pixel screen 13 items
		// give 312, the 14th would need 336, so listHeight stays 312.
		for (int i = 0; i < listItemsCount; i++) {
			itemHeight = textHeight;
			// An icon taller than the text line sets the item height; items past the end of the
			// icon array use the text height.
			if (icons != null && i < icons.length)
				if (icons[i].getHeight() > textHeight)
					itemHeight = icons[i].getHeight();
			itemHeight += padding * 2;
			// The comparison is strict, so the list never takes the full screen height.
			if (SCREEN_HEIGHT - contentTop > listHeight + itemHeight)
				listHeight += itemHeight;
			else
				break;
		}
		// Create rows
		if (text != null) {
			// The text and icon arrays must have the same non-zero length; otherwise the
			// constructor throws.
			final int len = text.length;
			if (icons != null) {
				final int iconLen = icons.length;
				// With icons present, both arrays must be non-empty and of equal length, or an
				// IOException is thrown.
				if (len > 0 && len == iconLen) {
					for (int i = 0; i < len; i++) {
						// An empty last entry is skipped
						if (i == len - 1 && text[i].trim().length() <= 0)
							break;
						// Row cell
						final Row row = new Row();
						// Style 10 sets bits 2 and 8 of the fillPattern mode: a gradient split
						// into horizontal bands drawn line by line from top to bottom.
						row.setStyle(rowColors, 10);
						row.addCell(new ImageCell(icons[i]));
						row.addCell(new TextCell(text[i], -1));
						this.rows.addElement(row);
					}
				} else {
					throw new IOException(errorMessage);
				}
			} else if (len > 0) {
				for (int i = 0; i < len; i++) {
					// An empty last entry is skipped
					if (i == len - 1 && text[i].trim().length() <= 0)
						break;
					// Text-only rows use the same gradient style with a single text cell.
					final Row row = new Row();
					row.setStyle(rowColors, 10);
					row.addCell(new TextCell(text[i], -1));
					this.rows.addElement(row);
				}
			} else {
				throw new IOException(errorMessage);
			}
		} else
			throw new IOException(errorMessage);
		// Determine viewport width
		int viewportWidth = SCREEN_WIDTH / 2 + SCREEN_WIDTH / 4;
		// Starts from three quarters of the screen width and widens to the widest row's content
		// plus padding and the scroller. For width 240 the start is 180; a 150 pixel text in a
		// two-cell row needs 150 + 5 × 4 + 9 = 179, so the width stays 180.
		for (int r = 0; r < this.rows.size(); r++) {
			final Row row = (Row) this.rows.elementAt(r);
			final int cellsCount = row.cells.size();
			final int width = getMaxCellWidth(row, cellsCount) + (cellsCount + 3) * padding + scrollerOffset();
			// Widening happens only while the width is still below the screen width, so a single
			// very wide row can set a width above SCREEN_WIDTH, after which no other row changes
			// it.
			if (viewportWidth < width && viewportWidth < SCREEN_WIDTH)
				viewportWidth = width;
		}
		// Top is SCREEN_HEIGHT − listHeight and height is listHeight, so the list sits on the
		// bottom edge of the screen.
		this.viewport = new Viewport(0, SCREEN_HEIGHT - listHeight, viewportWidth, SCREEN_HEIGHT - (SCREEN_HEIGHT - listHeight), viewportColors);
		updateItemCount();
	}

	// Text alert
	public AlertScreen(Config menu, Displayable parent, Image icon, String text, String cmdLeft, String cmdRight) throws IOException {
		// Text alert: the message is wrapped into one row per line under an optional icon row, and
		// the owner's append commands drive the softkeys.
		initialize();
		this.parentScreen = menu;
		// The owner is told this screen's hash code right after the owner is stored.
		parentScreen.registerScreen(hashCode());
		this.returnScreen = parent;
		// Alerts ignore FIRE and the second tap as a way back; only the softkey commands close
		// them.
		this.blockBack = true;
		this.listMode = false;
		this.pagingEnabled = true;
		this.isAlert = true;
		this.appendMode = true;
		this.viewport = new Viewport(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, viewportColors);
		// Text in alerts is shifted right by two paddings relative to the other cells.
		this.cellOffset = 2 * padding;
		if (text != null) {
			// AlertBuilder receives the left and right command labels before any row is added.
			new AlertBuilder(menu, this).build(cmdLeft, null, cmdRight, true);
			// The wrap width leaves six paddings and the scroller free: with width 240 and padding
			// 4 that is 240 − 24 − 9 = 207 pixels.
			final Vector lines = AppConfig.wrapText(text, createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), viewport.width - 6 * padding - scrollerOffset());
			// The bidi check on the whole message sets both the encoding and the alignment of
			// every line.
			final boolean bidi = AppConfig.isBidi(text);
			// A null result from wrapText yields no text rows.
			final int len = lines != null ? lines.size() : 0;
			// Alert image
			if (icon != null) {
				final Row row = new Row();
				row.setStyle(alertColors, 10);
				row.separator = false;
				row.addCell(new ImageCell(icon, alertColors));
				rows.addElement(row);
			}
			for (int i = 0; i < len; i++) {
				final Row row = new Row();
				row.setStyle(alertColors, 10);
				row.separator = false;
				// Each line uses alertMessageColor and is right-aligned for bidi text.
				Cell cell = new TextCell((String) (lines != null ? lines.elementAt(i) : ""), alertColors, bidi ? 1 : 0);
				cell.color = alertMessageColor;
				cell.align = bidi ? 1 : 0;
				row.addCell(cell);
				rows.addElement(row);
			}
			updateItemCount();
		} else
			throw new IOException(errorMessage);
	}

	/**
	 * setFirstVisible and setSelectedIndex run before the rows are removed and accept only indexes
	 * below the current count, so on an already empty list the old values stay.
	 */
	public final void clearItems() {
		// Clear and reset
		setFirstVisible(0);
		setSelectedIndex(0);
		rows.removeAllElements();
		// Update internals
		rowCount = 0;
	}

	/*
	 * Add one row.
	 */

	public final void addRow(final Row row) {
		// Every add refreshes rowCount, which paging and navigation read.
		this.rows.addElement(row);
		updateItemCount();
	}

	/*
	 * Add rows of a group.
	 */

	public final void addRowGroup(final ItemList group) {
		// Update group start index
		group.startIndex = updateItemCount();
		// Add rows
		for (int i = 0; i < group.items.size(); i++) {
			// Each row keeps a reference to its group, and the group records the index of its
			// first row, so focusRow can turn a list index into a position within the group.
			final Row row = (Row) group.items.elementAt(i);
			row.group = group;
			this.rows.addElement(row);
		}
		updateItemCount();
	}

	/*
	 * Add items.
	 */
	public final void addItems(Image[] images, String[] text) {
		// One row per index up to the longer array; null or missing entries just leave that cell
		// out. Three images and five texts give five rows, the last two text-only.
		final int len = AppConfig.max(images != null ? images.length : 0, text != null ? text.length : 0);
		for (int i = 0; i < len; i++) {
			final Row row = new Row();
			if (images != null && i < images.length && images[i] != null) {
				final ImageCell cell = new ImageCell(images[i]);
				row.addCell(cell);
			}
			if (text != null && i < text.length && text[i] != null) {
				final TextCell cell = new TextCell(text[i]);
				row.addCell(cell);
			}
			// addRow updates the count after every row.
			addRow(row);
		}
	}

	/*
	 * Add text items.
	 */
	public final void addTextItems(String text, boolean separator) {
		// The encoding comes from the bidi check on the whole text, while each line's alignment
		// comes from that line alone.
		final boolean bidi = AppConfig.isBidi(text);
		// Lines wrap to the full viewport width minus the scroller, wider than in alerts; blank
		// lines are dropped.
		final Vector lines = AppConfig.wrapText(text.trim(), createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), viewport.width - scrollerOffset());
		final int len = lines.size();
		for (int i = 0; i < len; i++) {
			// Lines that are empty after trimming produce no row.
			if (lines.elementAt(i).toString().trim().length() > 0) {
				final Row row = new Row();
				row.separator = separator;
				final String line = lines.elementAt(i).toString();
				Cell cell = new TextCell(line, bidi ? 1 : 0);
				cell.align = AppConfig.isBidi(line) ? 1 : 0;
				row.addCell(cell);
				rows.addElement(row);
			}
		}
		updateItemCount();
	}

	// Insert text items
	public final void insertTextItems(int position, final String text) {
		// Same wrapping as addTextItems, but the rows always get separators and go in at the given
		// index.
		final boolean bidi = AppConfig.isBidi(text);
		final Vector lines = AppConfig.wrapText(text.trim(), createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), viewport.width - scrollerOffset());
		final int len = lines.size();
		for (int i = 0; i < len; i++) {
			if (lines.elementAt(i).toString().trim().length() > 0) {
				final Row row = new Row();
				row.separator = true;
				final String line = lines.elementAt(i).toString();
				Cell cell = new TextCell(line, bidi ? 1 : 0);
				cell.align = AppConfig.isBidi(line) ? 1 : 0;
				row.addCell(cell);
				// position is incremented after each insert, so the lines keep their order.
				rows.insertElementAt(row, position++);
			}
		}
		updateItemCount();
	}

	// Remove row at specified index
	public final void removeRow(final int index) throws IOException {
		// Any failure, including the range check's own IOException, is rethrown as an IOException
		// carrying the original exception's text.
		try {
			// The index must be below the cached rowCount, so a stale count from before a direct
			// change to rows can reject a valid index.
			if (index > -1 && rows != null && rowCount > index) {
				rows.removeElementAt(index);
				updateItemCount();
				// Unless the selected row was the top visible one, the window scrolls up one row
				// to fill the gap.
				if (selectedIndex != firstVisible)
					if (firstVisible > 0)
						firstVisible--;
				// The selection then moves up one, so removing the selected row selects the row
				// above it; at index 0 nothing moves.
				if (selectedIndex > 0)
					moveUp();
			} else {
				throw new IOException("Index out of range");
			}
		} catch (final Exception e) {
			throw new IOException("" + e);
		}
	}

	/**
	 * Takes effect on the next paint through paintTextCell.
	 */
	public final void requestUpperCase() {
		this.upperCasePending = true;
	}

	/**
	 * The header is shown when there is an icon or non-empty text.
	 */
	public final void setHeader(Image icon, String text) {
		headerIcon = icon;
		headerText = text;
		hasHeader = icon != null || text != null && text.length() > 0;
	}

	/**
	 * A footer is enabled even with no icon and no text; null text is stored as an empty string.
	 */
	public final void setFooter(Image icon, String text) {
		hasFooter = true;
		footerIcon = icon;
		footerText = text == null ? "" : text;
	}

	/**
	 * The subtitle is painted only outside list mode.
	 */
	public void setSubTitle(String text) {
		hasSubTitle = true;
		subTitleText = text == null ? "" : text;
	}

	public final String getSubTitleText() {
		return subTitleText;
	}

	/**
	 * Indexes outside 0 to count − 1 are ignored without error.
	 */
	public final void setSelectedIndex(final int index) {
		final int count = updateItemCount();
		if (index > -1 && count > -1 && index < count)
			selectedIndex = index;
	}

	/**
	 * Same range rule as setSelectedIndex.
	 */
	public final void setFirstVisible(final int first) {
		final int count = updateItemCount();
		if (first > -1 && count > -1 && first < count)
			firstVisible = first;
	}

	// Clear input TextField
	public final void softClear() {
		// Deletes one character from the selected row's input field when its first cell is an
		// input field (type 2); otherwise from the pinned input row. A listener is told about the
		// change, then the screen repaints.
		try {
			// First check for selected row
			final Row row = getSelectedRow();
			boolean set = false;
			// Only the first cell is checked, so an input field in a later cell is not found here.
			if (row != null && row.cells != null && row.cells.size() > 0) {
				final Cell cell = (Cell) row.cells.elementAt(0);
				if (cell != null && cell.type == 2) {
					final TextField field = (TextField) cell;
					field.deleteChar();
					if (field.listener != null)
						field.listener.updateText();
					// Paint menu and input string
					repaint();
					set = true;
				}
			}
			// No row selected and sub footer is set
			if (!set && footerRow != null) {
				final TextField field = (TextField) footerRow.cells.elementAt(0);
				field.deleteChar();
				if (field.listener != null)
					field.listener.updateText();
				// Paint menu and input string
				repaint();
			}
		} catch (final Exception e) {
			// Errors are logged and the screen is left as it was.
			AppConfig.logError("softClear(): " + e);
		}
	}

	/**
	 * paint reads this flag and skips drawing while the screen is hidden.
	 */
	protected final void showNotify() {
		this.visible = true;
	}

	protected final void hideNotify() {
		this.visible = false;
	}

	/**
	 * Marks text as scrolling and starts the timer if it is not running yet.
	 */
	public final void enableScroll() {
		scrolling = true;
		startScrolling();
	}

	// Busy while an overlay covers the screen
	public final boolean isBusy() {
		// True while an overlay image is set.
		return overlayImage != null;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns null for a negative index, a null list or an index at or past the end.
	 */
	public final Row getRow(final int index) {
		Row row = null;
		if (index > -1 && this.rows != null && index < this.rows.size())
			row = (Row) this.rows.elementAt(index);
		return row;
	}

	public final Row getSelectedRow() {
		return getRow(selectedIndex);
	}

	// Get row cell text
	public final String getCellText(final int index, final int cellIndex) {
		// An empty string is returned when there is no such row.
		String text = "";
		final Row row = getRow(index);
		if (row != null)
			text = row.getCellText(cellIndex);
		return text;
	}

	// Get selected row cell
	public final String getSelectedCellText(final int cellIndex) {
		return getCellText(this.selectedIndex, cellIndex);
	}

	// Update item count
	public final int updateItemCount() {
		// -1 only when rows is null; otherwise the current Vector size, also stored in rowCount.
		this.rowCount = this.rows != null ? this.rows.size() : -1;
		return this.rowCount;
	}

	// Get maximum row cell height
	private int getMaxCellHeight(final Row row, final int cellsCount) {
		// Returns the tallest cell: text cells use getLineHeight of their font, image cells the
		// image height, and input fields (type 2) their preferred height. A row with no cells
		// returns -1.
		int height = -1;
		try {
			int cellHeight = 0;
			for (int j = 0; j < cellsCount; j++) {
				final Cell cell = (Cell) row.cells.elementAt(j);
				if (cell != null) {
					if (cell.type == 0) {
						cellHeight = getLineHeight(cell.font);
					} else if (cell.type == 1) {
						final Image image = ((ImageCell) cell).image;
						if (image != null)
							cellHeight = image.getHeight();
					} else if (cell.type == 2)
						cellHeight = ((TextField) cell).getPreferredHeight();
					if (cellHeight > height)
						height = cellHeight;
				}
			}
		} catch (final Exception e) {
			// Errors are logged and the height found so far is returned.
			AppConfig.logError("getMaxCellHeight(): " + e);
		}
		return height;
	}

	// Get maximum row cell width
	private int getMaxCellWidth(final Row row, final int cellsCount) {
		// Image cells contribute their image width and every other cell is read as a TextCell; a
		// cell with no font is measured with the default font. Returns -1 when nothing was
		// measured.
		int width = -1;
		try {
			int cellWidth = 0;
			for (int j = 0; j < cellsCount; j++) {
				final Cell cell = (Cell) row.cells.elementAt(j);
				if (cell != null) {
					if (cell.type == 1) {
						final Image image = ((ImageCell) cell).image;
						if (image != null) {
							cellWidth = image.getWidth();
							if (cellWidth > width)
								width = cellWidth;
						}
					} else {
						final String text = ((TextCell) cell).text;
						if (text != null) {
							Font font = cell.font;
							if (font == null)
								font = Font.getDefaultFont();
							cellWidth = font.stringWidth(text);
							if (cellWidth > width)
								width = cellWidth;
						}
					}
				}
			}
		} catch (final Exception e) {
			AppConfig.logError("getMaxCellWidth(): " + e);
		}
		return width;
	}

	/**
	 * Draws one image cell and returns the width it used: image width plus padding, or 0 when
	 * there is no image because width starts at −padding.
	 */
	private int paintImageCell(Graphics g, ImageCell cell, int x, int y, int height, boolean fixed, boolean last) {
		int width = -padding;
		int right = viewport.width;

		if (cell.image != null) {
			try {
				width = cell.image.getWidth();
				// With height 24, padding 4 and a 16 pixel image, posY = y + 4 + (24 − 16) / 2 + 1
				// = y + 9.
				int posY = y + padding;

				// Center image vertically
				boolean center = height > cell.image.getHeight();
				if (center)
					posY += (height - cell.image.getHeight()) / 2 + 1;
				// Alignment other than flow position is applied only to the last cell of the row
				// and only when the image fits before the viewport edge.
				boolean inside_viewport = right > x + cell.image.getWidth() + padding;

				// Last cell in row?
				if (last && inside_viewport)
					// Alignment
					switch (cell.align) {
					// align 0 is start, 1 is end, 2 is center; alignMode 0 lays out left to right
					// and 1 mirrors it.
					case 0:
						switch (alignMode) {
						case 0:
							g.drawImage(cell.image, x + padding, posY, Graphics.LEFT | Graphics.TOP);
							break;
						default:
							g.drawImage(cell.image, padding + rowOffset(fixed), posY, Graphics.LEFT | Graphics.TOP);
							break;
						}
						break;
					// This inner switch has no default branch, so for an alignMode other than 0 or
					// 1 nothing is drawn.
					case 1:
						switch (alignMode) {
						case 0:
							g.drawImage(cell.image, right - padding - rowOffset(fixed), posY, Graphics.RIGHT | Graphics.TOP);
							break;
						case 1:
							g.drawImage(cell.image, viewport.right - padding, posY, Graphics.RIGHT | Graphics.TOP);
						}
						break;
					case 2:
						switch (alignMode) {
						case 0:
							g.drawImage(cell.image, right - (right - x) / 2, posY, Graphics.HCENTER | Graphics.TOP);
							break;
						default:
							g.drawImage(cell.image, (right - x) / 2, posY, Graphics.HCENTER | Graphics.TOP);
							break;
						}
						break;
					}
				else {
					// Alignment
					switch (alignMode) {
					case 0:
						g.drawImage(cell.image, x + padding, posY, Graphics.LEFT | Graphics.TOP);
						break;
					case 1:
						g.drawImage(cell.image, right - padding - x, posY, Graphics.RIGHT | Graphics.TOP);
						break;
					}
				}
			} catch (final Exception e) {
				AppConfig.logError("drawImage(): " + e);
			}
		}
		return width + padding;
	}

	/**
	 * Draws one text cell and returns the width it used. The selected cell is drawn white, and a
	 * selected text that does not fit becomes a marquee while the timer runs, otherwise it is cut
	 * to the cell width.
	 */
	private int paintTextCell(Graphics g, TextCell cell, int x, int y, int width, int height, boolean selected, boolean fixed, boolean last) {
		int textWidth = -1;
		int right = viewport.width;
		boolean inside_row = true;
		String text;
		int encoding = cell.encoding;
		try {
			// Upper-casing takes priority, so truncateCells has no effect once requestUpperCase
			// has been called.
			text = upperCasePending ? AppConfig.toUpper(cell.text) : truncateCells ? AppConfig.truncate(cell.text, 0) : cell.text;
			g.setFont(cell.font);
			textWidth = cell.font.stringWidth(text);
			// Fit text inside cell?
			inside_row = width > textWidth;
			g.setColor(selected ? COLOR_WHITE : cell.color);
			if (selected) {
				// A selected overflowing text records its length for the marquee and marks the
				// screen as scrolling; a fitting selected text clears the flag.
				if (!inside_row) {
					textLength = text.length();
					scrolling = true;
					// Bidi text is shaped here and the encoding is set to -2 so drawText does not
					// shape it again.
					if (customDraw && AppConfig.isBidi(text)) {
						encoding = -2;
						text = StringUtil.shape(text, (byte) cell.encoding);
					}
					// fragmentText is used only while both the task and the timer exist; otherwise
					// the text is cut to the longest prefix that fits.
					if (scrollTimer != null && scrollTask != null)
						text = fragmentText(text, width, cell.font);
					else
						text = truncateToWidth(text, cell.font, width);
				} else
					scrolling = false;
			} else if (!inside_row)
				text = truncateToWidth(text, cell.font, width);
			// Text height in center of the cell
			int posY = y + padding + height / 2 - getLineHeight(cell.font) / 2;
			// Last cell in row?
			if (last && inside_row)
				// Alignment
				switch (cell.align) {
				// Alignment applies only to the last cell when the text fits; align 1 is end, 2
				// center, 0 start, mirrored when alignMode is 1.
				case 1:
					switch (alignMode) {
					case 1:
						drawText(g, text, encoding, right - x - padding, posY, Graphics.RIGHT | Graphics.TOP);
						break;
					default:
						drawText(g, text, encoding, right - padding - rowOffset(fixed), posY, Graphics.RIGHT | Graphics.TOP);
						break;
					}
					break;
				case 2:
					switch (alignMode) {
					case 0:
						drawText(g, text, encoding, right - (right - x) / 2 + 2, posY, Graphics.HCENTER | Graphics.TOP);
						break;
					default:
						drawText(g, text, encoding, (right - x) / 2 + 2, posY, Graphics.HCENTER | Graphics.TOP);
						break;
					}
					break;
				case 0:
					switch (alignMode) {
					case 0:
						drawText(g, text, encoding, x + padding, posY, Graphics.LEFT | Graphics.TOP);
						break;
					default:
						drawText(g, text, encoding, x + padding + rowOffset(fixed), posY, Graphics.LEFT | Graphics.TOP);
						break;
					}
					break;
				}
			else {
				// Alignment
				switch (alignMode) {
				// Non-last or clipped text flows from x, mirrored from the right edge in
				// right-to-left mode.
				case 0:
					drawText(g, text, encoding, x + padding, posY, Graphics.LEFT | Graphics.TOP);
					break;
				case 1:
					drawText(g, text, encoding, right - padding - x, posY, Graphics.RIGHT | Graphics.TOP);
					break;
				}
			}
		} catch (final Exception e) {
			// Drawing errors are logged; the width is still returned so later cells keep their
			// place.
			AppConfig.logError("drawText(): " + e);
		}

		// Returns the text width when it fits and the full cell width when it was cut, plus
		// padding. With cell width 100 and text width 60 this is 64.
		return (inside_row ? textWidth : width) + padding;
	}

	/**
	 * Paints an input field in the space left after x and the scroller, and returns that width;
	 * paintRow assigns rather than adds it, so an input field takes the rest of the row.
	 */
	private int paintInputCell(Graphics g, TextField cell, int x, int y, boolean selected) {
		// Row cell
		int viewportWidth = viewport.width - padding;
		// While inCellDraw is true, drawText skips its screen-width cropping for anything drawn
		// during cell.paint; the finally block clears the flag even if painting throws.
		inCellDraw = true;
		try {
			// Maximum allowed cell width
			viewportWidth = viewportWidth - x - scrollerOffset();
			// Make sure the font is correctly set
			g.setFont(cell.font);
			cell.setActive(selected);
			// Align
			cell.paint(this, alignMode == 0 ? x : x + scrollerOffset(), y, viewportWidth);
		} finally {
			inCellDraw = false;
		}
		return viewportWidth;
	}

	/**
	 * Splits the row width among its non-image cells after subtracting each image's width plus two
	 * paddings. With 231 pixels, one 16 pixel image, padding 4 and two text cells: 231 − 24 = 207,
	 * then (207 − 4) / 2 = 101.
	 */
	private int computeCellWidth(Row row, int viewportWidth) {
		int cellWidth = -1;
		if (row != null) {
			int imageCount = 0;
			for (int j = 0; j < row.cells.size(); j++) {
				final Cell cell = (Cell) row.cells.elementAt(j);
				// The image count is taken even for cells with no image, so such cells still take
				// no share of the width.
				if (cell.type == 1) {
					imageCount++;
					if (((ImageCell) cell).image != null)
						viewportWidth -= ((ImageCell) cell).image.getWidth() + 2 * padding;
				}
			}
			int cells = row.cells.size() - imageCount;
			// With zero or one text cell that cell gets all the remaining width.
			if (cells < 2)
				cellWidth = viewportWidth;
			else
				cellWidth = (viewportWidth - (cells - 1) * padding) / cells;
			// When images use up the row, the width of "WM" in the system font is used so text
			// cells keep a usable size. A null row returns -1.
			if (cellWidth <= 0) {
				final Font font = createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				cellWidth = font.stringWidth("WM");
			}
		}
		return cellWidth;
	}

	/**
	 * Paints one row at startX, startY: background, fixed overlay, each cell left to right,
	 * separator, then stores the row bounds for pointer hit tests. Returns the tallest cell height
	 * plus padding; the caller adds another padding for the row pitch. Cell types are 0 text, 1
	 * image and 2 input field.
	 */
	protected final int paintRow(Graphics g, int startX, int startY, int[] separatorColors, Row row, boolean isSelected) {
		int totalCellsWidth = 0, cellWidth = 0, height = 0;
		final int viewportWidth = viewport.width;
		// The first cell is read before the null check, so every painted row needs at least one
		// cell.
		final Cell firstCell = (Cell) row.cells.elementAt(0);

		if (row.cells != null) {
			int cellsCount = row.cells.size();
			height = getMaxCellHeight(row, cellsCount);
			// Only one icon cell?
			boolean iconOnly = cellsCount == 1 && firstCell.type == 1;
			// A selected alert icon row keeps its own colors and is not filled
			boolean fillRow = true;
			int[] colors;
			if (isSelected) {
				// Unselected rows use their own colors in alerts and their first cell's colors
				// otherwise.
				colors = iconOnly && isAlert ? row.colors : selectedColors;
				fillRow = !(iconOnly && isAlert);
			} else
				colors = isAlert ? row.colors : firstCell.colors;
			int rx = startX;
			int ry = startY;
			// Row height is the tallest cell plus padding above and below.
			int rh = height + 2 * padding;
			int rw = viewport.width;
			// Last row of a list must not cross the viewport border
			if (listMode && startY + rh >= viewport.bottom)
				rh = viewport.bottom - startY - 1;
			// Fill row with color
			if (2 != firstCell.type && (!row.noSelect || isSelected) && fillRow)
				switch (alignMode) {
				// When rows need paging, the fill stops short of the scroller column, which sits
				// on the right in left-to-right mode and on the left in right-to-left mode.
				case 0:
					if (!needsPaging()) {
						fillRectWithColors(g, rx, ry, rw, rh, colors, row.style);
					} else
						fillRectWithColors(g, rx, ry, viewportWidth - scrollerOffset(), rh, colors, row.style);
					break;
				case 1:
					if (!needsPaging())
						fillRectWithColors(g, rx, ry, rw, rh, colors, row.style);
					else
						fillRectWithColors(g, rx + scrollerOffset(), ry, viewportWidth - scrollerOffset(), rh, colors, row.style);
					break;
				}
			// Overlay with cell colors if row is fixed
			if (!row.noSelect && row.fixed) {
				fillRectWithColors(g, rx, ry, rw, rh, firstCell.colors, row.style);
			}
			// Width available for each text cell
			int viewportDelta = viewportWidth - (needsPaging() ? SCROLLER_WIDTH : 0);
			cellWidth = computeCellWidth(row, viewportDelta);
			// Paint row cells
			for (int j = 0; j < row.cells.size(); j++) {
				final Cell cell = (Cell) row.cells.elementAt(j);
				boolean lastCell = j == row.cells.size() - 1;
				switch (cell.type) {
				case 0:
					// Text cells are shifted by cellOffset; totalCellsWidth moves the next cell
					// past the ones already drawn.
					totalCellsWidth += paintTextCell(g, (TextCell) cell, cellOffset + startX + totalCellsWidth, startY, cellWidth, height, isSelected, row.fixed, lastCell);
					break;
				case 1:
					totalCellsWidth += paintImageCell(g, (ImageCell) cell, startX + totalCellsWidth, startY, height, row.fixed, lastCell);
					break;
				case 2:
					// An input field is drawn just inside the row and its return value replaces
					// the running width.
					totalCellsWidth = paintInputCell(g, (TextField) cell, startX + padding, startY + 1, isSelected);
					break;
				}
			}
			// Draw line separator
			int separatorY = startY + height + 2 * padding;
			if (row.separator && !isSelected && separatorY < viewport.bottom - 2)
				switch (alignMode) {
				case 0:
					// With paging, non-fixed rows stop the line short of the scroller so it
					// doesn't cross it.
					if (!needsPaging())
						AppConfig.drawLine(g, startX, separatorY, viewportWidth, separatorY, separatorColors);
					else
						AppConfig.drawLine(g, startX, separatorY, viewportWidth - (row.fixed ? 0 : scrollerOffset() + 1), separatorY, separatorColors);
					break;
				case 1:
					if (!needsPaging())
						AppConfig.drawLine(g, startX, separatorY, viewportWidth, separatorY, separatorColors);
					else
						AppConfig.drawLine(g, startX + (row.fixed ? 0 : scrollerOffset()), separatorY, viewportWidth, separatorY, separatorColors);
					break;
				}
			// Update row layout
			if (row.bounds == null)
				row.bounds = new Bounds(startX, startY, viewportWidth, startY + height + padding);
			else
				row.bounds.set(startX, startY, viewportWidth, startY + height + padding);
		}
		// The returned height leaves out the bottom padding that rh used for the fill, and
		// paintRows adds it back.
		return height + padding;
	}

	/**
	 * Builds a new fixed header row on each paint: an icon cell plus either the centered title
	 * text or, when an application logo is loaded, the logo at start alignment.
	 */
	protected final void paintHeader(Graphics g) {
		if (hasHeader) {
			try {
				// Header row
				final Row row = new Row();
				row.style = headerStyle;
				row.fixed = true;
				row.separator = false;
				row.noSelect = false;
				row.addCell(new ImageCell(headerIcon, borderColors));
				// Draw application logo at header - if one is loaded
				Cell headerCell;
				if (AppContext.logo == null) {
					headerCell = new TextCell(headerText, borderColors, headerFont, headerTextColor, -1);
					headerCell.align = 2;
				} else {
					headerCell = new ImageCell(AppContext.logo, borderColors);
					headerCell.align = 0;
				}
				row.addCell(headerCell);
				// Rows start one padding below the header, and contentHeight is set from there;
				// the header separator uses only headerColors[1].
				contentTop = padding + paintRow(g, 0, 0, new int[] { headerColors[1] }, row, false);
				contentHeight = viewport.height - contentTop;
			} catch (final Exception e) {
				AppConfig.logError("paintHeader(): " + e);
			}
		}
	}

	/**
	 * Wraps the subtitle to the viewport width and paints one fixed row per line below contentTop,
	 * moving contentTop down each time. An halign of -1 picks right alignment for bidi text and
	 * left otherwise.
	 */
	protected final void paintSubTitle(final Graphics g, final int halign) {
		if (hasSubTitle && !listMode) {
			try {
				// Sub-title
				final boolean bidi = AppConfig.isBidi(subTitleText);
				final Vector lines = AppConfig.wrapText(subTitleText, subTitleFont, viewport.width - scrollerOffset());
				// startTop remembers where the subtitle began so the height left can be recomputed
				// below.
				final int startTop = contentTop;
				final int count = lines.size();
				for (int i = 0; i < count; i++) {
					final Row row = new Row();
					row.style = subTitleBg;
					row.fixed = true;
					row.separator = false;
					row.noSelect = false;
					final TextCell cell = new TextCell(lines.elementAt(i).toString(), subTitleTextColors, subTitleFont, subTitleTextColor, bidi ? 1 : 0);
					// Default align depends on bidi
					cell.align = halign != -1 ? halign : bidi ? 1 : 0;
					row.addCell(cell);
					subTitleRowHeight = padding + paintRow(g, 0, contentTop, headerColors, row, false);
					contentTop += subTitleRowHeight;
				}
				// Both branches come to viewport.height − contentTop: with a header, contentHeight
				// was viewport.height − startTop, so adding startTop back gives viewport.height.
				contentHeight = (hasHeader ? contentHeight + startTop : viewport.height) - contentTop;
			} catch (final Exception e) {
				AppConfig.logError("paintSubTitle(): " + e);
			}
		}
	}

	/**
	 * Paints the pinned input row just above the footer, always active, and shrinks contentHeight
	 * by its height and one padding.
	 */
	protected final void paintFooterRow(Graphics g) {
		if (this.footerRow != null && !this.listMode) {
			try {
				this.footerRow.fixed = true;
				final TextField field = (TextField) footerRow.cells.elementAt(0);
				field.setActive(true);
				footerInputHeight = field.getPreferredHeight();
				contentHeight = viewport.height - contentTop - footerHeight - footerInputHeight - padding;
				// Drawn after paintFooter in paint, so footerHeight is already current when this y
				// is computed.
				paintRow(g, 0, viewport.height - footerHeight - footerInputHeight, headerColors, footerRow, true);
			} catch (final Exception e) {
				AppConfig.logError("paintSubFooter(): " + e);
			}
		}
	}

	// Custom footer
	protected final void paintFooter(final Graphics g) {
		// setFooter always stores non-null text, so once it is called this test passes.
		if (hasFooter && (footerIcon != null || footerText != null)) {
			try {
				// Footer row
				final Row row = new Row();
				row.style = footerBg;
				row.fixed = true;
				row.separator = false;
				row.noSelect = false;
				row.addCell(new ImageCell(footerIcon, footerColors));
				Cell footerCell = new TextCell(footerText, footerColors, footerFont, footerTextColor, AppConfig.isBidi(footerText) ? 1 : 0);
				// Footer text follows the screen's direction, not the bidi state of the text.
				footerCell.align = (alignMode == 1) ? 1 : 0;
				row.addCell(footerCell);
				// The footer is as tall as the taller of its font line and its icon, plus a
				// padding above and below.
				int height = getLineHeight(footerFont);
				if (footerIcon != null)
					height = Math.max(footerIcon.getHeight(), height);
				footerHeight = 2 * padding + height;
				contentHeight = viewport.height - contentTop - footerHeight;
				// contentTop + contentHeight equals viewport.height − footerHeight, so the footer
				// sits at the bottom of the viewport.
				paintRow(g, 0, contentTop + contentHeight, headerColors, row, false);
			} catch (final Exception e) {
				AppConfig.logError("paintFooter(): " + e);
			}
		}
	}

	/**
	 * Paints rows from startIndex downward until the next row, judged by the height of the one
	 * just painted, would go below contentHeight plus padding. With 24 pixel rows and
	 * contentHeight 200 it paints 8 rows, ending at y = 192.
	 */
	private void paintRows(Graphics gr, int startIndex, int selectedIndex) {
		// Paint
		int y = 0;
		int height = 0;
		try {
			// Background
			gr.setColor(COLOR_WHITE);
			int posX = viewport.left;
			int posY = viewport.top;
			// topRow ends one past the last painted row; moveDown, findRowAt and paintScroller use
			// it.
			topRow = startIndex;
			int len = rows.size();
			while (y + height <= contentHeight + padding && topRow < len) {
				final Row row = (Row) rows.elementAt(topRow);
				// Each row's height is the value paintRow returns plus one padding.
				height = padding + paintRow(gr, posX, posY + contentTop + y, headerColors, row, topRow == selectedIndex);
				y += height;
				topRow++;
			}
		} catch (final Exception e) {
			AppConfig.logError("paintMenu(): " + e);
		}
		// Scroller
		paintScroller(gr);
	}

	// Check if rows need paging
	private boolean needsPaging() {
		// Paging is judged from the row in the middle of the list when there are more than two
		// rows. Ten rows 16 pixels tall with padding 4 need 200 pixels, so a 180 pixel viewport
		// pages.
		Row row = this.rowCount > 2 ? (Row) this.rows.elementAt(Math.max(this.rows.size() / 2, 1)) : null;
		int rowHeight = row != null ? getMaxCellHeight(row, row.cells.size()) : 1;
		return this.pagingEnabled && this.viewport.height < this.rowCount * (rowHeight + padding);
	}

	// Get scroller width
	private int scrollerOffset() {
		return pagingEnabled ? SCROLLER_WIDTH : 0;
	}

	/**
	 * Fixed rows (header, subtitle, footer) span the full width, so they take no scroller offset.
	 */
	private int rowOffset(boolean fixed) {
		return fixed ? 0 : scrollerOffset();
	}

	// Paint scroller pane
	private void paintScroller(final Graphics gr) {
		// Draws a track with a thumb sized to the share of visible rows and placed by the share of
		// rows above the first visible one, with up to six grip lines on the thumb.
		try {
			// Scroller needs paging and at least two rows
			if (!pagingEnabled || rowCount < 2)
				return;
			// thumbMin keeps the thumb at least 10 pixels tall.
			int top, bottom, x = 0, thumbMin = 5;
			// Outside list mode the track runs between the content top and the footer area; in
			// list mode it fills the bordered viewport.
			if (!listMode) {
				top = contentTop;
				bottom = viewport.height - footerHeight - footerInputHeight - 1;
			} else {
				top = viewport.top + 1;
				bottom = viewport.bottom - 1;
			}
			switch (alignMode) {
			case 0:
				x = viewport.left + viewport.width - 1 - SCROLLER_WIDTH;
				break;
			case 1:
				x = viewport.left + (listMode ? 1 : 0);
				break;
			}
			// All rows are visible, no scroller
			if (firstVisible == 0 && rowCount <= topRow)
				return;
			// With top 40 and bottom 279, height is 238; 8 of 20 rows visible gives a thumb of 238
			// × 8 / 20 = 95.
			int height = bottom - top - 1;
			int thumbSize = AppConfig.max(height * (this.topRow - this.firstVisible) / this.rowCount, 2 * thumbMin);
			// With firstVisible 5 of 20 the thumb starts at 1 + 40 + 238 × 5 / 20 = 100; the min
			// keeps it at least 10 pixels above the bottom.
			int thumbPos = 1 + AppConfig.min(bottom - 2 * thumbMin, top + height * this.firstVisible / this.rowCount);
			gr.setColor(scrollerFill);
			gr.fillRect(x, top, SCROLLER_WIDTH, height);
			fillRectWithColors(gr, x, thumbPos + 1, SCROLLER_WIDTH, thumbSize - 2, scrollerGradient, scrollerStyle);
			gr.setColor(scrollerBorderColor);
			gr.drawRect(x, top, SCROLLER_WIDTH, height + 1);
			gr.drawRect(x + 2, thumbPos + 1, SCROLLER_WIDTH - 4, thumbSize - 2);
			gr.setColor(scrollerHighlight);
			gr.drawRect(x + 1, top + 1, SCROLLER_WIDTH - 2, height - 1);
			int lineY = thumbPos + thumbSize / 2;
			int x1 = x + 3;
			int x2 = x + SCROLLER_WIDTH - 3;
			// Grip lines are 3 pixels apart and limited by the thumb height; a 95 pixel thumb gets
			// 6.
			int max = Math.min((thumbSize - 4) / 2, 6);
			for (int i = 0; i < max; i++)
				AppConfig.drawLine(gr, x1, lineY + 3 * i - max, x2, lineY + 3 * i - max, scrollerTick);
		} catch (final Exception e) {
			AppConfig.logError("paintScroller(): " + e);
		}
	}

	/**
	 * Fills the softkey bar and draws the three labels, left-aligned, centered and right-aligned,
	 * with the pressed key in the active color when the effect is on. Nothing is drawn when
	 * skipDecor is set.
	 */
	public final void paintSoftkeys(Graphics gr, int w, int height, String leftCmd, String centerCmd, String rightCmd) {
		if (skipDecor) {
			return;
		}
		// The bar height comes from the left softkey's bounds, which layoutSoftkeys set from
		// softkeyBarHeight.
		int softkeyHeight = softkeyLeft.bottom - softkeyLeft.top;
		// Paint softkeys
		fillRectWithColors(gr, 0, height - softkeyHeight, w, softkeyHeight, softkeyBarColors, softkeyBarStyle);
		AppConfig.drawLine(gr, 0, height - softkeyHeight + 1, w, height - softkeyHeight + 1, softkeySeparatorColors);
		gr.setFont(softkeyFont);
		// Labels are centered vertically in the bar using the softkey font height.
		int posY = height - softkeyHeight + (softkeyHeight - softkeyFont.getHeight()) / 2;
		if (softkeyEffect)
			gr.setColor(softkeyState == SOFTKEY_LEFT ? softkeyTextColorActive : softkeyTextColor);
		else
			gr.setColor(softkeyTextColor);
		drawText(gr, leftCmd, AppConfig.isBidi(leftCmd) ? 1 : 0, softkeyLeft.left + padding, posY, Graphics.LEFT | Graphics.TOP);
		if (softkeyEffect)
			gr.setColor(softkeyState == SOFTKEY_CENTER ? softkeyTextColorActive : softkeyTextColor);
		else
			gr.setColor(softkeyTextColor);
		// The center label is placed by measuring its width rather than with an HCENTER anchor.
		drawText(gr, centerCmd, AppConfig.isBidi(centerCmd) ? 1 : 0, softkeyCenter.left + (softkeyCenter.right - softkeyCenter.left) / 2 - softkeyFont.stringWidth(centerCmd) / 2, posY, Graphics.LEFT | Graphics.TOP);
		if (softkeyEffect)
			gr.setColor(softkeyState == SOFTKEY_RIGHT ? softkeyTextColorActive : softkeyTextColor);
		else
			gr.setColor(softkeyTextColor);
		drawText(gr, rightCmd, AppConfig.isBidi(rightCmd) ? 1 : 0, softkeyRight.right - padding, posY, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Fills the background according to backgroundMode: 0 solid or patterned with the first row's
	 * colors, 1 a background image, 2 a 10 pixel grid, 3 a pair of circles in the lower left.
	 * Modes 2 and 3 use the first row's style for alerts.
	 */
	public final void paintContent(Graphics gr, final int x, final int y, final int viewportWidth, final int viewportHeight) {
		// Background style follows the first row
		final Row row = rows != null && rows.size() > 0 ? (Row) rows.elementAt(0) : null;
		final int rowStyle = row != null ? row.style : defaultBg;
		final int[] colors = (row != null && row.colors != null) ? row.colors : defaultColors;
		switch (backgroundMode) {
		case 0:
			fillRectWithColors(gr, x, y, viewportWidth, viewportHeight, colors, rowStyle);
			break;
		case 1:
			// The background image is loaded on the first paint that needs it and kept.
			if (backgroundImage == null && !skipDecor)
				backgroundImage = AppConfig.loadImage("/icons/background.png");
			// The image is used only when it covers the whole screen; it is anchored bottom-left
			// and clipped to the viewport, otherwise a solid fill (mode 1) is drawn instead.
			if (backgroundImage != null && backgroundImage.getWidth() >= SCREEN_WIDTH && backgroundImage.getHeight() >= SCREEN_HEIGHT) {
				isAlert = false;
				gr.setClip(x, y, viewportWidth, viewportHeight);
				gr.drawImage(backgroundImage, x, y + viewportHeight, Graphics.BOTTOM | Graphics.LEFT);
				// The clip is reset to the whole canvas so later drawing is not confined to the
				// viewport.
				gr.setClip(0, 0, getWidth(), getHeight());
			} else
				fillRectWithColors(gr, viewport.left, viewport.top, viewport.right - viewport.left, viewport.bottom - viewport.top, colors, 1);
			break;
		case 2:
			if (isAlert)
				fillRectWithColors(gr, viewport.left, viewport.top, viewport.right - viewport.left, viewport.bottom - viewport.top, colors, rowStyle);
			else {
				fillRectWithColors(gr, viewport.left, viewport.top, viewport.right - viewport.left, viewport.bottom - viewport.top, colors, 1);
				gr.setColor(COLOR_LIGHT_GRAY);
				int cx = 10, cy = 10;
				for (int i = x + cx; i < x + viewportWidth; i += cx)
					gr.drawLine(i, y, i, y + viewportHeight);
				for (int j = y + cy; j < y + viewportHeight; j += cy)
					gr.drawLine(x, j, x + viewportWidth, j);
			}
			break;
		case 3:
			if (isAlert)
				fillRectWithColors(gr, viewport.left, viewport.top, viewport.right - viewport.left, viewport.bottom - viewport.top, colors, rowStyle);
			else {
				fillRectWithColors(gr, viewport.left, viewport.top, viewport.right - viewport.left, viewport.bottom - viewport.top, colors, 1);
				// Uses a 155 pixel circle when both sides exceed 155, otherwise a paler circle of
				// at most 115 pixels. For 240 by 300 the circle is 155 wide, pushed 31 pixels past
				// the left and bottom edges, with a white 77 pixel disc inside.
				int golden = 155;
				int size;
				if (viewportWidth > golden && viewportHeight > golden) {
					gr.setColor(COLOR_LIGHT_GRAY);
					size = golden;
				} else {
					gr.setColor(COLOR_PALE);
					size = Math.min(115, Math.min(viewportWidth, viewportHeight));
				}
				int shift = size / 5;
				int arcX = x - shift;
				int arcY = y + viewportHeight - size + shift;
				gr.fillArc(arcX, arcY, size, size, 0, 360);
				gr.setColor(COLOR_WHITE);
				int half = size / 2;
				gr.fillArc(arcX + half / 2, arcY + half / 2, half, half, 0, 360);
			}
			break;
		}
	}

	/**
	 * Draws the whole screen into a back buffer shared through AppContext and copies it to the
	 * display. The order is fixed: background, header, subtitle, footer, input row, rows, border,
	 * softkeys, since each step reads heights set by the ones before.
	 */
	public final void paint(Graphics gr) {
		if (visible) {
			// Get item count
			rowCount = updateItemCount();
			// Synchronized on this screen, so it cannot overlap with other code that locks the
			// same instance.
			synchronized (this) {
				try {
					// The shared back buffer is created once at this canvas's size and then
					// reused.
					if (doubleBuffered && AppContext.backBufferImage == null)
						AppContext.backBufferImage = Image.createImage(getWidth(), getHeight());
					// Paint onto backbuffer
					if (backBuffer == null || !doubleBuffered)
						backBuffer = (doubleBuffered && AppContext.backBufferImage != null) ? AppContext.backBufferImage.getGraphics() : gr;
					// A pending footer or softkey repaint draws only that part and skips the rest
					// of the screen.
					if (footerPending) {
						paintFooter(backBuffer);
						footerPending = false;
					} else if (softkeysPending) {
						softkeysPending = false;
						paintSoftkeys(backBuffer, getWidth(), getHeight(), parentScreen.getSoftkeyLabel(SOFTKEY_LEFT, appendMode), parentScreen.getSoftkeyLabel(SOFTKEY_CENTER, appendMode), parentScreen.getSoftkeyLabel(SOFTKEY_RIGHT, appendMode));
					} else {
						// The background is painted first, so every later part draws on top of it.
						paintContent(backBuffer, viewport.left, viewport.top, viewport.right - viewport.left, viewport.bottom - viewport.top);
						// contentHeight is reset here and then reduced by paintHeader,
						// paintSubTitle, paintFooter and paintFooterRow in turn.
						contentHeight = viewport.height - contentTop - footerHeight - footerInputHeight;
						if (rowCount > -1) {
							paintHeader(backBuffer);
							paintSubTitle(backBuffer, -1);
							paintFooter(backBuffer);
							paintFooterRow(backBuffer);
							// Rows are painted after the header and footer so they use the current
							// contentTop and contentHeight.
							paintRows(backBuffer, firstVisible, selectedIndex);
							// Border for list
							if (listMode)
								viewport.drawBorder(backBuffer);
							paintSoftkeys(backBuffer, getWidth(), getHeight(), parentScreen.getSoftkeyLabel(SOFTKEY_LEFT, appendMode), parentScreen.getSoftkeyLabel(SOFTKEY_CENTER, appendMode), parentScreen.getSoftkeyLabel(SOFTKEY_RIGHT, appendMode));
							backBuffer.setColor(0);
						}
					}
				} catch (final Exception e) {
					AppConfig.logError("paint(): " + e);
				} finally {
					// The flags are set and the buffer is copied even when painting failed, so
					// keys are still handled after an error.
					painted = true;
					pointerReady = true;
					if (doubleBuffered && AppContext.backBufferImage != null)
						gr.drawImage(AppContext.backBufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					// A softkey highlight lasts for one paint only.
					softkeyState = NO_SOFTKEY;
				}
			}
		}
		// The overlay is drawn even while the screen is hidden.
		if (overlayImage != null)
			gr.drawImage(overlayImage, overlayX, overlayY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Moves the selection up one row, scrolling the window when it was on the top row. From row 0
	 * it wraps to the last row and sets firstVisible to rowCount − topRow: with 20 rows and topRow
	 * 8 that is 12, so rows 12 to 19 show.
	 */
	private void moveUp() {
		if (selectedIndex > 0 && rowCount > -1) {
			textOffset = -1;
			textPhase = -1;
			// When the selection is on the first visible row, the window and the selection both
			// move up one.
			if (selectedIndex == firstVisible) {
				firstVisible--;
				selectedIndex--;
			} else
				selectedIndex--;
		} else if (selectedIndex == 0) {
			selectedIndex = rowCount - 1;
			firstVisible = rowCount - topRow;
		}
	}

	/**
	 * Moves the selection down one row; on the last visible row (topRow − 1) the window scrolls by
	 * one and the next row becomes selected. From the last row it wraps to row 0.
	 */
	private void moveDown() {
		if (rowCount > -1 && selectedIndex < rowCount - 1) {
			textOffset = -1;
			textPhase = -1;
			if (selectedIndex == topRow - 1) {
				firstVisible++;
				selectedIndex = topRow;
			} else
				selectedIndex++;
		} else if (selectedIndex == rowCount - 1) {
			selectedIndex = 0;
			firstVisible = 0;
		}
	}

	/**
	 * Repeated keys go only to an input field in the selected row, which then repaints.
	 */
	protected final void keyRepeated(int key) {
		int gameAction = getGameAction(key);
		Row row = getSelectedRow();
		if (row != null) {
			TextField tf = row.getInput();
			if (tf != null) {
				tf.repeatKey(key, gameAction);
				repaint();
			}
		}
	}

	/**
	 * Maps a softkey code to the owner's command (the append variant in appendMode) and forwards
	 * it. Returns true when it was handled, except the center key, which returns true only when
	 * the owner has no back command.
	 */
	private boolean handleSoftkey(int keyCode) {
		if (parentScreen == null) {
			return false;
		}
		if (keyCode == SOFTKEY_LEFT) {
			if (appendMode) {
				if (parentScreen.leftAppendCommand != null) {
					dispatchCommand(parentScreen.leftAppendCommand, returnScreen);
					return true;
				}
			} else if (parentScreen.leftCommand != null) {
				dispatchCommand(parentScreen.leftCommand, returnScreen);
				return true;
			}
		} else if (keyCode == SOFTKEY_RIGHT) {
			if (appendMode) {
				if (parentScreen.rightAppendCommand != null) {
					dispatchCommand(parentScreen.rightAppendCommand, returnScreen);
					return true;
				}
			} else if (parentScreen.rightCommand != null) {
				dispatchCommand(parentScreen.rightCommand, returnScreen);
				return true;
			}
		} else if (keyCode == SOFTKEY_CENTER && parentScreen.centerCommand != null) {
			dispatchCommand(parentScreen.centerCommand, returnScreen);
			return parentScreen.backCommand == null;
		}
		return false;
	}

	/**
	 * Stores the key as softkeyState; for a softkey with the effect on, only the softkey bar is
	 * repainted. The key is then always passed on to the owner.
	 */
	public final void keyPressed(int keyCode) {
		// Redirect keyPressed() event to owner
		if (parentScreen != null) {
			softkeyState = keyCode;
			if (softkeyEffect && (softkeyState == SOFTKEY_LEFT || softkeyState == SOFTKEY_CENTER || softkeyState == SOFTKEY_RIGHT)) {
				softkeysPending = true;
				repaint(softkeyLeft.left, softkeyLeft.top, softkeyRight.right - softkeyLeft.left, softkeyRight.bottom - softkeyLeft.top);
			}
			parentScreen.keyPressed(keyCode);
		}
	}

	/**
	 * Handles keys only after a paint: softkeys first, then text input, then the # * sequences,
	 * then navigation. The owner always gets the release afterwards, and painted is cleared so the
	 * next key waits for a repaint.
	 */
	public final void keyReleased(int keyCode) {
		Log.keyEvent(keyCode, this);
		// Check for dedicated softkeys before
		if (painted && handleSoftkey(keyCode))
			return;
		// Special key handling routine
		int key = getGameAction(keyCode);
		// Do not pass special keys
		if (key == -777)
			return;
		// We have to be painted already in order to process keys
		if (painted) {
			try {
				final Row row = getSelectedRow();
				// The pinned input row takes keys before the selected row, and only when it has a
				// listener.
				if (footerRow != null) {
					final TextField field = (TextField) footerRow.cells.elementAt(0);
					if (field.listener != null) {
						field.pressKey(keyCode, key);
						this.repaint();
						field.listener.updateText();
					}
				} else if (row != null) {
					final TextField field = row.getInput();
					if (field != null) {
						field.pressKey(keyCode, key);
						this.repaint();
					}
				}
				// Handle key code combinations
				switch (keyCode) {
				// # starts both sequences: # * 0 dispatches zeroCommand and # * 1 2 3 dispatches
				// threeCommand.
				case KEY_POUND:
					starState = 1;
					digitState = 1;
					break;
				case KEY_STAR:
					// * moves each sequence to its second step only if # came just before;
					// otherwise both start over.
					starState = starState == 1 ? 2 : 0;
					digitState = digitState == 1 ? 2 : 0;
					break;
				case KEY_NUM0:
					if (starState == 2 && parentScreen.zeroCommand != null) {
						starState = 0;
						dispatchCommand(parentScreen.zeroCommand, returnScreen);
					}
					break;
				case KEY_NUM1:
					// The digit keys 1 and 2 advance only digitState and leave starState as it is.
					digitState = digitState == 2 ? 3 : 0;
					break;
				case KEY_NUM2:
					digitState = digitState == 3 ? 4 : 0;
					break;
				case KEY_NUM3:
					if (digitState == 4 && parentScreen.threeCommand != null) {
						digitState = 0;
						dispatchCommand(parentScreen.threeCommand, returnScreen);
					}
					break;
				// Keys 4 to 9 leave both sequences untouched.
				case KEY_NUM4:
				case KEY_NUM5:
				case KEY_NUM6:
				case KEY_NUM7:
				case KEY_NUM8:
				case KEY_NUM9:
					break;
				// Handle single key codes
				default:
					// Any other key resets both sequences before navigation is handled.
					starState = 0;
					digitState = 0;
					switch (key) {
					case UP:
						moveUp();
						break;
					case DOWN:
						moveDown();
						break;
					// FIRE goes back through the owner's back command unless blockBack is set.
					case FIRE:
						if (!blockBack)
							dispatchCommand(parentScreen.backCommand, returnScreen);
						break;
					}
				}
			} catch (final Exception e) {
				AppConfig.logError("KeyPressed(): " + e);
			} finally {
				// The owner receives the release even if handling failed.
				parentScreen.keyReleased(keyCode);
				painted = false;
				repaint();
			}
		}
	}

	// Find visible row at pointer position
	private int findRowAt(final int x, final int y) {
		// Matches by y alone against the bounds stored at the last paint, looking only at the rows
		// painted from firstVisible up to topRow. Returns -1 when no row matches.
		int index = -1;
		for (int j = firstVisible; j < topRow; j++) {
			final Row row = (Row) rows.elementAt(j);
			if (row.bounds != null && y >= row.bounds.top && y <= row.bounds.bottom) {
				index = j;
				break;
			}
		}
		return index;
	}

	/**
	 * A tap on the pinned input row or on an input-field row opens a ControlPopup for it. A tap on
	 * another row selects it, and a second tap on the selected row goes back unless blockBack is
	 * set.
	 */
	private void handlePointerRow(int x, int y) {
		int index = findRowAt(x, y);
		// Sub footer input
		if (footerRow != null && footerRow.bounds != null && y >= footerRow.bounds.top && y <= footerRow.bounds.bottom)
			new ControlPopup((TextField) footerRow.cells.elementAt(0));
		// Inside list?
		else if (index != -1) {
			final Row row = (Row) rows.elementAt(index);
			if (((Cell) row.cells.elementAt(0)).type == 2)
				new ControlPopup((TextField) row.cells.elementAt(0));
			else {
				// Second tap invokes back
				if (index == selectedIndex && !blockBack)
					dispatchCommand(this.parentScreen.backCommand, returnScreen);
				else
					// Repaint screen
					repaint();
			}
			// The selection moves to the tapped row even after a back dispatch or a popup.
			selectedIndex = index;
		}
	}

	// Taps on screen quarters emulate key codes
	private void trackTapSequence(int x, int y) {
		// Splits the screen into quarters; a point on a midline belongs to both neighbouring
		// quarters.
		boolean topLeft = x <= getWidth() / 2 && y <= getHeight() / 2;
		boolean bottomLeft = x <= getWidth() / 2 && y >= getHeight() / 2;
		boolean topRight = x >= getWidth() / 2 && y <= getHeight() / 2;
		boolean bottomRight = x >= getWidth() / 2 && y >= getHeight() / 2;
		try {
			// Track key sequence
			switch (tapState) {
			case 0:
				if (topLeft)
					tapState = 1;
				else
					throw new Exception("Wrong key sequence");
				break;
			case 1:
				if (bottomLeft)
					tapState = 2;
				else
					throw new Exception("Wrong key sequence");
				break;
			case 2:
				if (topRight) {
					tapState = 3;
					Log.keyEvent(KEY_STAR, this);
				} else {
					throw new Exception("Wrong key sequence");
				}
				break;
			case 3:
				if (bottomRight) {
					tapState = 4;
					Log.keyEvent(KEY_POUND, this);
				} else {
					throw new Exception("Wrong key sequence");
				}
				break;
			case 4:
				if (topLeft) {
					tapState = 0;
					Log.keyEvent(KEY_STAR, this);
				} else {
					throw new Exception("Wrong key sequence");
				}
				break;
			}
		} catch (final Exception e) {
			// Any tap out of order, including a first tap outside the top-left quarter, resets the
			// sequence and logs key 0.
			tapState = 0;
			Log.keyEvent(KEY_NUM0, this);
		}
	}

	// Softkey under pointer
	private int getSoftkeyAt(int x, int y) {
		// Returns NO_SOFTKEY when the point is in none of the regions.
		int keyCode = NO_SOFTKEY;
		if (x >= softkeyLeft.left && x <= softkeyLeft.right && y >= softkeyLeft.top && y <= softkeyLeft.bottom)
			keyCode = SOFTKEY_LEFT;
		else if (x >= softkeyCenter.left && x <= softkeyCenter.right && y >= softkeyCenter.top && y <= softkeyCenter.bottom)
			keyCode = SOFTKEY_CENTER;
		else if (x >= softkeyRight.left && x <= softkeyRight.right && y >= softkeyRight.top && y <= softkeyRight.bottom)
			keyCode = SOFTKEY_RIGHT;
		return keyCode;
	}

	private boolean handlePointerSoftkey(int x, int y) {
		return handleSoftkey(getSoftkeyAt(x, y));
	}

	// Check for item area
	private boolean isInContent(int x, int y) {
		// Content runs from contentTop down to the softkey bar, so the footer area counts as
		// content too.
		return y >= contentTop && y < softkeyLeft.top;
	}

	/**
	 * Ignored while the screen is disabled. A press on a softkey highlights it by repainting the
	 * bar; every press records its position for drag tracking.
	 */
	public final void pointerPressed(int x, int y) {
		if (!isEnabled())
			return;
		if (parentScreen != null) {
			softkeyState = getSoftkeyAt(x, y);
			if (softkeyEffect && (softkeyState == SOFTKEY_LEFT || softkeyState == SOFTKEY_CENTER || softkeyState == SOFTKEY_RIGHT)) {
				repaint(softkeyLeft.left, softkeyLeft.top, softkeyRight.right - softkeyLeft.left, softkeyRight.bottom - softkeyLeft.top);
			}
		}
		pressX = x;
		pressY = y;
	}

	/**
	 * Every release goes to the tap sequence. Unless a drag was just handled, it then acts as a
	 * row tap or a softkey tap, and the owner always gets the release.
	 */
	public final void pointerReleased(int x, int y) {
		if (!isEnabled())
			return;
		trackTapSequence(x, y);
		try {
			// Was it drag event?
			if (!dragHandled)
				// Rows
				if (isInContent(x, y))
					handlePointerRow(x, y);
				else
					// Softkey
					handlePointerSoftkey(x, y);
		} finally {
			dragHandled = false;
			parentScreen.pointerReleased(x, y);
		}
	}

	// Dragging moves the selection by one row
	public final void pointerDragged(int x, int y) {
		if (!isEnabled() || !AppConfig.getBoolean("ENABLE_TOUCH_DRAG", true))
			return;
		softkeyState = NO_SOFTKEY;
		if (pointerReady) {
			// Check for some pixel range
			if (pressY != 0 && pressY < y - POINTER_GAP && selectedIndex < rowCount - 1) {
				dragHandled = true;
				pressX = x;
				pressY = y;
				moveDown();
				// Clear state until next sensative move
				pointerReady = false;
				// The owner is told about the drag only when it moved the selection.
				parentScreen.pointerDragged(x, y);
				repaint();
			} else if (pressY != 0 && pressY > y + POINTER_GAP && selectedIndex > 0) {
				dragHandled = true;
				pressX = x;
				pressY = y;
				moveUp();
				// Clear state until next sensative move
				pointerReady = false;
				parentScreen.pointerDragged(x, y);
				repaint();
			}
		}
	}

	/**
	 * Tells the row's group which of its items is focused. A group starting at index 5 receives
	 * position 2 for list index 7; rows that are in no group are left alone.
	 */
	public final void focusRow(final int position) {
		final Row row = (Row) this.rows.elementAt(position);
		final ItemList group = row.group;
		if (group != null)
			group.setPosition(position - group.startIndex);
	}

	/**
	 * Only the two append commands are forwarded; other commands are ignored.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == null)
			return;
		if (command == parentScreen.leftAppendCommand)
			dispatchCommand(parentScreen.leftAppendCommand, returnScreen);
		if (command == parentScreen.rightAppendCommand)
			dispatchCommand(parentScreen.rightAppendCommand, returnScreen);
	}

	/**
	 * Font height with a floor of 14 pixels, so a 12 pixel font counts as 14; a null font uses the
	 * default font.
	 */
	public static final int getLineHeight(final Font font) {
		int fontHeight = (font == null ? Font.getDefaultFont() : font).getHeight();
		if (fontHeight < 14)
			fontHeight = 14;
		return fontHeight;
	}

	// Visible fragment of a scrolling text
	private String fragmentText(String text, int width, Font font) {
		// Returns the slice of the selected text to show for the current textOffset. When the
		// window passes the end, it shows the rest followed by a space and the first textPhase
		// characters, until textPhase reaches the window size and everything resets.
		if (text != null) {
			try {
				if (textOffset == -1)
					textOffset = 0;
				// How many characters to show
				int len = width / font.charWidth('2');
				if (len < textLength) {
					// Not to the end
					boolean fullLen = alignMode == 1 ? textLength - len - textOffset >= 0 : textOffset + len < textLength;
					int shown;
					if (textPhase == -1 && fullLen) {
						text = alignMode == 1 ? text.substring(textLength - len - textOffset, textLength - textOffset) : text.substring(textOffset, textOffset + len);
						shown = text.length();
					} else
						shown = 0;
					// shown is 0 whenever no full window was taken, which starts the wrap-around.
					// With 10 characters and a window of 6, offsets 0 to 3 show windows; offset 4
					// shows EFGHIJ, offset 5 shows FGHIJ and a space, offset 6 shows GHIJ, a space
					// and A.
					if (shown < len - 2) {
						if (textPhase < len - 1) {
							String tmp = "";
							if (alignMode == 1) {
								if (textPhase < textLength)
									tmp = text.substring(textLength - len - textOffset > 0 ? textLength - len - textOffset : 0, textLength - textOffset);
							} else
								tmp = textOffset < textLength ? text.substring(textOffset) : "";
							if (alignMode == 1) {
								text = tmp.length() < len ? (textPhase != -1 ? text.substring(textLength - (len - tmp.length())) : "") + " " + tmp : "";
							} else {
								text = tmp + (tmp.length() < len ? " " + (textPhase != -1 ? text.substring(0, textPhase) : "") : "");
							}
							// textPhase grows by one per call while wrapping, so one more leading
							// character appears each time.
							textPhase++;
						} else {
							// Reset scroller
							if (alignMode == 1) {
								text = text.substring(textLength - len, textLength);
							} else
								text = " " + text.substring(0, len - 1);
							// At the end of a cycle the start of the text is shown and both
							// counters go back to -1.
							textPhase = -1;
							textOffset = -1;
						}
					}
				}
			} catch (final Exception e) {
				AppConfig.logError("getRowsFragment(): " + e);
			}
		}
		return text;
	}

	/**
	 * Returns the longest prefix whose width stays below the given width, or the whole text if it
	 * fits; texts of one character or less are returned unchanged. If 9 characters measure 98 and
	 * 10 measure 105 against 100, the first 9 are returned.
	 */
	private String truncateToWidth(String text, Font font, int width) {
		String result = text;
		if (text != null) {
			int len = text.length();
			if (len > 1) {
				int i = 1;
				while (i <= len && font.substringWidth(text, 0, i) < width)
					i++;
				result = text.substring(0, i - 1);
			}
		}
		return result;
	}

	/**
	 * True only while paintInputCell is painting an input field.
	 */
	private boolean inCellDraw = false;

	/**
	 * Draws text with an optional vertical shift; with customDraw on, it shapes the text and draws
	 * bidi text one character at a time so the anchor is honoured. Outside cell drawing and with
	 * no marquee running, long text is first cropped to a character count.
	 */
	public final void drawText(Graphics gr, String text, int encoding, int x, int y, int anchor) {
		Font font = gr.getFont();
		// Crop text if too long
		if (!inCellDraw && (scrollTimer == null || scrollTask == null)) {
			// The character budget comes from the width of 'i', a narrow character, so most texts
			// pass; left-anchored text keeps its head, right-anchored text its tail, and other
			// anchors are not cropped.
			int len = SCREEN_WIDTH / font.charWidth('i');
			if (text.length() > len) {
				if ((anchor & (Graphics.RIGHT | Graphics.LEFT)) == Graphics.LEFT) {
					text = text.substring(0, len);
				} else if ((anchor & (Graphics.RIGHT | Graphics.LEFT)) == Graphics.RIGHT) {
					text = text.substring(text.length() - len);
				}
			}
		}
		boolean bidi = AppConfig.isBidi(text);
		// FONT_VERTICAL_SHIFT, or 2 with legacy fonts, moves only top-anchored text down.
		int yOffset = AppConfig.getInt("FONT_VERTICAL_SHIFT", 0);
		if (legacyFonts)
			yOffset = 2;
		if (yOffset > 0 && (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == Graphics.TOP)
			y += yOffset;
		// Custom draw?
		if (customDraw) {
			// Encoding -2 marks text that paintTextCell has already shaped.
			if (encoding != -2)
				text = StringUtil.shape(text, (byte) encoding);
			// Reorder if bidi charaters
			if (bidi && StringUtil.isShaped(text))
				text = StringUtil.reorder(text);
		}
		// Character-by-character drawing uses the font set on the Graphics; right-anchored text is
		// drawn from its last character leftwards and centered text starts half its width to the
		// left.
		if (customDraw && bidi) {
			int cursor = x;
			int len = text.length();
			int yAnchor = Graphics.TOP;
			switch (anchor & (Graphics.BOTTOM | Graphics.TOP | Graphics.BASELINE)) {
			case Graphics.TOP:
				yAnchor = Graphics.TOP;
				break;
			case Graphics.BASELINE:
				yAnchor = Graphics.BASELINE;
				break;
			case Graphics.BOTTOM:
				yAnchor = Graphics.BOTTOM;
				break;
			}
			switch (anchor & (Graphics.RIGHT | Graphics.LEFT)) {
			case Graphics.RIGHT:
				for (int i = len - 1; i > -1; i--) {
					char ch = text.charAt(i);
					gr.drawChar(ch, cursor, y, yAnchor | Graphics.RIGHT);
					cursor -= font.charWidth(ch);
				}
				break;
			default:
				if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
					cursor -= font.stringWidth(text) / 2;
				for (int i = 0; i < len; i++) {
					char ch = text.charAt(i);
					gr.drawChar(ch, cursor, y, yAnchor | Graphics.LEFT);
					cursor += font.charWidth(ch);
				}
			}
		} else {
			gr.drawString(text, x, y, anchor);
		}
	}

	/**
	 * Picks the font from the device settings: legacy fonts use the system face with small raised
	 * to medium, small fonts step medium and large down one size, and the compact layout uses
	 * small everywhere and plain style on screens under 220 pixels tall. APP_FONT_SIZE, when set,
	 * overrides the size last.
	 */
	public static final Font createFont(final int face, final int style, final int size) {
		int fontFace = face;
		int fontStyle = style;
		int fontSize = size;
		if (legacyFonts) {
			fontFace = Font.FACE_SYSTEM;
			switch (fontSize) {
			case Font.SIZE_SMALL:
				fontSize = Font.SIZE_MEDIUM;
				break;
			}
		} else if (smallFonts) {
			switch (fontSize) {
			case Font.SIZE_MEDIUM:
				fontSize = Font.SIZE_SMALL;
				break;
			case Font.SIZE_LARGE:
				fontSize = Font.SIZE_MEDIUM;
				break;
			}
		} else if (AppContext.compactLayout) {
			fontSize = Font.SIZE_SMALL;
			if (Config.DEVICE_HEIGHT < 220)
				fontStyle = Font.STYLE_PLAIN;
		}
		// Font customization
		fontSize = AppConfig.getInt("APP_FONT_SIZE", fontSize);
		return Font.getFont(fontFace, fontStyle, fontSize);
	}

	// Fill rectangle with a color pattern or a solid color
	public final static void fillRectWithColors(Graphics gr, int x, int y, int width, int height, int[] colors, int mode) {
		if (!AppConfig.getBoolean("USE_DEF_FILLRECT", false))
			fillPattern(gr, x, y, width, height, 0, colors, mode);
		else {
			gr.setColor(colors[0]);
			gr.fillRect(x, y, width, height);
		}
	}

	// Fill pattern
	public final static void fillPattern(Graphics gr, int x, int y, int width, int height, int radius, int[] colors, int mode) {
		// Solid fill, also when fewer than two colors are given
		if ((mode & 1) == 1 || colors.length < 2) {
			gr.setColor(colors[0]);
			if ((mode & 0x20) == 0x20)
				drawArcOutline(gr, x, y, width, height, radius);
			else
				gr.fillRect(x, y, width, height);
			return;
		}
		// Arc centers, radii and angles
		double leftCenterX = 0.0D, leftCenterY = 0.0D, rightCenterX = 0.0D, rightCenterY = 0.0D, halfRadius = 0.0D, halfHeight = 0.0D, leftStart = 0.0D, leftEnd = 0.0D, rightStart = 0.0D, rightEnd = 0.0D;
		// For rounded fills, the arc centers sit half a diameter inside each end, and the diameter
		// is capped at the width.
		if ((mode & 0x20) == 0x20) {
			// The arc diameter can't exceed the width
			if (radius > width)
				radius = width;
			halfRadius = radius / 2.0D;
			halfHeight = height / 2.0D;
			leftCenterX = x + halfRadius;
			leftCenterY = y + halfHeight;
			rightCenterX = x + width - radius + halfRadius;
			rightCenterY = y + halfHeight;
			leftStart = Math.toRadians(270.0D);
			leftEnd = Math.toRadians(90.0D);
			rightStart = Math.toRadians(270.0D);
			rightEnd = Math.toRadians(450.0D);
		}

		int start = 0;
		int shift = colors.length / 2;
		int size = 0;
		// Each color pair fills one band of the height (or width)
		if ((mode & 8) == 8)
			height /= shift;
		else
			width /= shift;
		for (int j = 1; j <= shift; j++) {
			if ((mode & 8) == 8) {
				if (j > 1)
					y += height;
				size = height;
			} else {
				if (j > 1)
					x += width;
				size = width;
			}
			int start_color = colors[start];
			int end_color = colors[(start + 1)];
			start += 2;
			// Fill rectangle with linear gradient
			if ((mode & 2) == 2) {
				// Each channel is split out and the step per line is kept in fixed point with 8
				// fraction bits. From 0 to 255 over 20 lines the step is (255 << 8) / 20 = 3264,
				// about 12.75 per line.
				int[] startRGBA = new int[]{start_color >>> 24, start_color >>> 16 & 0xFF, start_color >>> 8 & 0xFF, start_color & 0xFF};
				int[] endRGBA = new int[]{end_color >>> 24, end_color >>> 16 & 0xFF, end_color >>> 8 & 0xFF, end_color & 0xFF};
				int[] stepRGBA = new int[]{endRGBA[0] - startRGBA[0] << 8, endRGBA[1] - startRGBA[1] << 8, endRGBA[2] - startRGBA[2] << 8, endRGBA[3] - startRGBA[3] << 8};
				stepRGBA[0] /= size;
				stepRGBA[1] /= size;
				stepRGBA[2] /= size;
				stepRGBA[3] /= size;
				for (int k = 0; k < size; k++) {
					// Each channel at line k + 1 is shifted back into its own byte and the four
					// are combined with OR.
					int linear_color = (startRGBA[0] << 8) + (k + 1) * stepRGBA[0] << 16 & 0xFF000000 | (startRGBA[1] << 8) + (k + 1) * stepRGBA[1] << 8 & 0xFF0000 | (startRGBA[2] << 8) + (k + 1) * stepRGBA[2] & 0xFF00 | (startRGBA[3] << 8) + (k + 1) * stepRGBA[3] >>> 8;

					if ((mode & 0x10) == 0x10)
						AppConfig.drawLine(gr, x + k, y, x + k, y + height - 1, linear_color);

					if ((mode & 8) == 8) {
						// For a rounded vertical gradient, each line continues tracing the two
						// arcs from the angles where the previous line stopped, until the arcs
						// pass the current line; the straight line is then skipped.
						if ((mode & 0x20) == 0x20) {
							// Continue the arcs from where the previous line stopped
							double leftAngle = leftStart;
							for (double rightAngle = rightStart; leftAngle >= leftEnd && rightAngle <= rightEnd; rightAngle += 0.01D, leftAngle -= 0.01D) {
								int leftX = (int) (leftCenterX + halfRadius * Math.cos(leftAngle));
								int leftY = (int) (leftCenterY + halfHeight * Math.sin(leftAngle));
								int rightX = (int) (rightCenterX + halfRadius * Math.cos(rightAngle));
								int rightY = (int) (rightCenterY + halfHeight * Math.sin(rightAngle));
								if (leftY > y + k || rightY > y + k)
									break;
								AppConfig.drawLine(gr, leftX, leftY, rightX, rightY, linear_color);
								leftStart -= 0.01D;
								rightStart += 0.01D;
							}
							continue;
						}
						AppConfig.drawLine(gr, x, y + k, x + width - 1, y + k, linear_color);
					}
				}
			}

			// Fill rectangle with pattern
			if ((mode & 4) == 4) {
				// Stripes always alternate between the first two colors, whatever the band.
				if ((mode & 0x10) == 0x10) {
					for (int l = 0; l < height; l++)
						AppConfig.drawLine(gr, x, y + l, x + width, y + l, l % 2 != 0 ? colors[0] : colors[1]);
				}
				if ((mode & 8) == 8) {
					for (int m = 0; m < width; m++)
						AppConfig.drawLine(gr, x + m, y, x + m, y + height, m % 2 != 0 ? colors[0] : colors[1]);
				}
			}
		}
	}

	/**
	 * Traces a stadium outline: the left arc from 270 to 90 degrees and the right arc from 270 to
	 * 450, in 0.01 radian steps. A joining line is drawn only where both points lie on the top or
	 * bottom edge; elsewhere single pixels are plotted.
	 */
	public static final void drawArcOutline(Graphics g, int x, int y, int width, int height, int radius) {
		if (radius > width)
			radius = width;
		double halfRadius = radius / 2.0D;
		double halfHeightCenter = height / 2.0D;
		double leftArcCenterX = x + halfRadius;
		double leftArcCenterY = y + halfHeightCenter;
		double rightArcCenterX = x + width - radius + halfRadius;
		double rightArcCenterY = y + halfHeightCenter;
		double endAngle = Math.toRadians(270.0D);
		double startAngle = Math.toRadians(90.0D);
		double startAngle2 = Math.toRadians(270.0D);
		double endAngle2 = Math.toRadians(450.0D);
		for (double angle = endAngle; angle >= startAngle && startAngle2 <= endAngle2; angle -= 0.01D) {
			int x1 = (int) (leftArcCenterX + halfRadius * Math.cos(angle));
			int y1 = (int) (leftArcCenterY + halfHeightCenter * Math.sin(angle));
			int x2 = (int) (rightArcCenterX + halfRadius * Math.cos(startAngle2));
			int y2 = (int) (rightArcCenterY + halfHeightCenter * Math.sin(startAngle2));
			if ((y1 == y && y2 == y) || (y1 == y + height - 1 && y2 == y + height - 1))
				g.drawLine(x1, y1, x2, y2);
			else {
				g.drawLine(x1, y1, x1, y1);
				g.drawLine(x2, y2, x2, y2);
			}
			startAngle2 += 0.01D;
		}
	}

	/**
	 * Creates the task and the timer once each; the first run is immediate and later runs come
	 * every scrollPeriod. Errors are logged.
	 */
	private void startScrolling() {
		try {
			if (scrollTask == null)
				scrollTask = new ScrollTask(this);
			if (scrollTimer == null) {
				scrollTimer = new Timer();
				// Schedule scroller event
				scrollTimer.schedule(scrollTask, 0, scrollPeriod);
			}
		} catch (final Exception e) {
			AppConfig.logError("startScrolling(): " + e);
		}
	}

	/**
	 * Cancels both and sets them to null in any case, so the next enableScroll creates fresh ones;
	 * cancel errors are ignored.
	 */
	public final void stopScrolling() {
		try {
			if (scrollTask != null)
				scrollTask.cancel();
			if (scrollTimer != null)
				scrollTimer.cancel();
		} catch (final Exception e) {
		} finally {
			scrollTask = null;
			scrollTimer = null;
		}
	}

	public final void onDisplayed(final Displayable parent) {
	}

	/**
	 * Packs 8-bit channels into 0xRRGGBB with no alpha.
	 */
	public static final int rgb(final int r, final int g, final int b) {
		return b | g << 8 | r << 16;
	}

	// Create alert
	public static final AlertScreen createAlert(final Config parent, final String title, final String text, final String iconPath, final String cmdLeft, final String cmdRight) {
		AlertScreen alertScreen = null;
		try {
			alertScreen = new AlertScreen(parent, AppContext.display.getCurrent(), iconPath.length() <= 0 ? null : AppConfig.loadImage(iconPath), text, cmdLeft, cmdRight);
			alertScreen.setHeader(AppContext.alertIcon, AppContext.strings.get("0"));
			alertScreen.setSubTitle(title);
			alertScreen.requestUpperCase();
			alertScreen.onDisplayed(parent);
			AppContext.display.setCurrent(alertScreen);
		} catch (final Exception e) {
			AppConfig.logError("createAlert(): " + e.getMessage());
		}
		return alertScreen;
	}

	// Pass command to owner unless the filter takes it
	private void dispatchCommand(Command command, Displayable parent) {
		// Commands that the filter accepts are held back; all others go to the owner.
		if (!commandFilter.accepts(command))
			parentScreen.commandAction(command, parent);
	}

	/**
	 * Package-level static accessors give other classes in the package the marquee and visibility
	 * state without exposing the private fields.
	 */
	static final boolean isScrolling(AlertScreen alert) {
		return alert.scrolling;
	}

	static final boolean isVisible(AlertScreen alert) {
		return alert.visible;
	}

	static final boolean isPainted(AlertScreen alert) {
		return alert.painted;
	}

	/**
	 * Stores the offset and returns the value it stored.
	 */
	static final int setTextOffset(AlertScreen alert, int offset) {
		alert.textOffset = offset;
		return offset;
	}

	static final int getTextOffset(AlertScreen alert) {
		return alert.textOffset;
	}

	static final int getTextLength(AlertScreen alert) {
		return alert.textLength;
	}
}
