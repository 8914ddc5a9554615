/*
 * Implements a single-line, multi-tap phone-keypad text input that keeps its text as a Vector of
 * Glyph objects and draws itself into the back buffer of its owning AlertScreen. paint stores the
 * owner and geometry, then paints the mode header (which also installs the key maps for the
 * selected input mode), the caption, the input box and the caret. pressKey and repeatKey turn key
 * codes into characters through those key maps, and timing state decides whether a press inserts a
 * new char or replaces the one before the caret. Glyph x positions recorded while drawing drive
 * the caret, scrolling and deletion, so key handling relies on an earlier paint.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextField extends Cell
{
  public AlertScreen owner;
  public FieldListener listener;
  public String caption;
  public String description = "";
  /**
   * 0 when the first char is not RTL, 1 when it is; layoutText recomputes it and it chooses the
   * text alignment and whether LEFT and RIGHT are swapped.
   */
  public byte direction = 0;
  /**
   * Bit flags read by this class: 0x2 gives the full mode header, 0x4 email letters, 0x8 or 0x10
   * numeric only, 0x10 the phone star key, and 0x20 password masking.
   */
  public int constraints;
  /**
   * Upper bound on the glyph count: insertChar stops adding new chars once it is reached, and
   * setText passes it to Utils.limit to cut long input.
   */
  public final int maxSize;
  /**
   * Key code that makes pressKey delete the char before the caret.
   */
  private final int deleteKey = -8;
  /**
   * Key code that advances to the next header mode, as '#' does on non-iDEN devices.
   */
  private final int navKey = -22;
  /**
   * Mode values passed to setupKeyMap are 2, 4, 6 (alpha and Hebrew joined by OR), 512, 1024, 2048
   * and 4096; switch case labels need them to be compile-time constants.
   */
  private final int ALPHA_MODE = 2;
  private final int HEBREW_MODE = ALPHA_MODE << 1;
  private final int MIXED_MODE = ALPHA_MODE | HEBREW_MODE;
  private final int NUMERIC_MODE = 512;
  private final int PHONE_MODE = NUMERIC_MODE << 1;
  private final int EMAIL_MODE = NUMERIC_MODE << 2;
  private final int SYMBOL_MODE = NUMERIC_MODE << 3;
  private final int COLOR_YELLOW = 0xFFFF00;
  private final int COLOR_GREEN = 0x00FF00;
  /**
   * Cached font height, used for the box height, the caption line and the caret length.
   */
  private final int fontHeight;
  /**
   * Padding in pixels between the box border and the text.
   */
  private final int inset;
  private final int captionGap = AlertScreen.padding;
  /**
   * Letter mode used for the 'A' and 'a' header entries when the field is not an email field.
   */
  private int defaultMode;
  /**
   * Index of the first glyph drawn; it grows by scrollStep when the caret nears the far edge and
   * shrinks when the caret moves back.
   */
  private int scrollOffset = 0;
  private int left;
  private int top;
  private int width;
  private int textShift;
  private int contentLeft;
  private int contentRight;
  /**
   * Exclusive end index of the drawn glyphs, not a count; layoutText sets it.
   */
  private int visibleCount = 0;
  private int scrollStep = 5;
  /**
   * Caret position in logical order, from 0 to items.size(); multi-tap cycling replaces the char
   * before it and deleteChar removes that char.
   */
  private int cursorIndex = 0;
  /**
   * -1 outside symbol input; otherwise the symbol page 1 to 3, each page being a 10-char slice of
   * keyChars.
   */
  private int shiftState = -1;
  /**
   * Index in headerString of the selected mode; paintHeader turns it into key maps.
   */
  private int headerIndex = 0;
  /**
   * Key of the last lookup made by nextKeyText or findKeyText.
   */
  private int lastKey = -1;
  /**
   * Key of the previous pressKey call; it is set after handling, so insertChar still sees the
   * earlier key.
   */
  private int prevKey = -1;
  /**
   * Position in the current key's cycle, from 1 up to keyMap.count, passed to textAt.
   */
  private int repeatCount = 1;
  /**
   * Count of the current key map, or -1 when there is none; a value of 1 or less disables cycling.
   */
  private int repeatLimit = -1;
  /**
   * Time of the last handled insert attempt; a press of the same key within repeatDelay (1500 ms)
   * cycles the previous char instead of adding a new one.
   */
  private long lastKeyTime = -1;
  private long repeatDelay = 1500;
  private boolean active = false;
  private boolean password = false;
  private String headerString;
  /**
   * 30 symbols. Key 1 gets the whole list in letter modes, and split into three slices of 10 they
   * form the three symbol pages.
   */
  private String keyChars = ".,?!@'\"-_+:;&\\/()[]^%*#<=>${}1";
  /**
   * Text chosen by the latest key lookup; insertChar uses only its first char and always empties
   * it.
   */
  private String pendingText = "";
  /**
   * Entries 0 to 8 hold keys 1 to 9, entry 9 holds '*' and entry 10 holds '0'; entry 11 is always
   * null. A null entry means the key gives no text.
   */
  private KeyMap[] keyMaps = new KeyMap[12];
  /**
   * Glyphs in logical order, except briefly inside drawChars, which reorders them and then
   * restores the order.
   */
  private Vector items = new Vector();
  private Image icon = null;

  /**
   * Constructor
   *
   * @param maxLength int
   * @param constraints int
   * @param caption String
   * @param text String
   * @throws IOException
   */
  public TextField(final int maxLength, final int constraints,
                   final String caption,
                   final String text) {
    // Exactly 32 is rejected, but 0x20 combined with other bits is accepted and turns on password
    // masking; sneakyThrow throws the IOException without declaring it.
    if (constraints == 32)
      throw sneakyThrow(new IOException("Invalid constraint arrived"));

    type = 2;
    maxSize = maxLength;
    inset = 4;
    fontHeight = font.getHeight();
    this.constraints = constraints;
    // 0x20 marks a password field
    password = (this.constraints & 0x20) == 0x20;
    this.caption = caption;
    // Vertical pixel shift for drawn text, read from a property with a default of 0 and forced to
    // 2 on iDEN devices.
    textShift = Utils.getIntProperty("FONT_VERTICAL_SHIFT", 0);
    if (AppState.idenDevice)
      textShift = 2;
    // setText calls length() on its argument, so null is turned into the empty string first.
    setText(text == null ? "" : text);
    loadIcon();
    // An English locale uses ALPHA_MODE letters; other locales use MIXED_MODE, whose key maps add
    // accented letters.
    defaultMode = StringUtil.isEnglish() ? ALPHA_MODE : MIXED_MODE;

    // the header lists the input modes allowed by the constraints
    if ((this.constraints & 0x2) == 0x2) {
      // Header chars name the modes paintHeader can select: 'A' and 'a' for letters, the Hebrew
      // letter for Hebrew, '9' for digits and 'S' for symbols. With 0x2 the header is "Aa9S" in
      // mixed mode, and otherwise the Hebrew entry comes before "9S".
      StringBuffer sb = new StringBuffer("Aa");
      headerString = sb.append(defaultMode == MIXED_MODE ? "9S" : "\u05d09S").toString();
    } else if ((this.constraints & 0x4) == 0x4) {
      headerString = "Aa9";
    } else if ((this.constraints & 0x8) == 0x8 ||
               (this.constraints & 0x10) == 0x10) {
      headerString = "9";
    }
  }

  /**
   * Returns <code>true</code> if the field is hidden and ignores keys;
   * never the case here.
   *
   * @return <code>false</code>
   */
  private boolean isHidden() {
    return false;
  }

  /**
   * Fills the key maps for the given input mode.
   *
   * @param mode int
   * @param lowerCase int
   */
  private void setupKeyMap(final int mode, final int lowerCase) {
    // Defaults for '*' and '0'. The first switch overrides them and key 1 per mode, and the second
    // switch fills keys 2 to 9.
    keyMaps[9] = new KeyMap(this, Canvas.KEY_STAR, "*+", -1);
    keyMaps[10] = new KeyMap(this, Canvas.KEY_NUM0, " ", -1);
    // Entry 11 is never given a map.
    keyMaps[11] = null;
    switch (mode) {
      case ALPHA_MODE:
      case HEBREW_MODE:
      case MIXED_MODE:
        keyMaps[0] = new KeyMap(this, Canvas.KEY_NUM1, keyChars, -1);
        // Letter modes offer a space followed by 0 on key 0.
        keyMaps[10] = new KeyMap(this, Canvas.KEY_NUM0, " 0", -1);
        break;
      case NUMERIC_MODE:
      case PHONE_MODE:
        keyMaps[0] = new KeyMap(this, Canvas.KEY_NUM1, "1", -1);
        // Phone mode keeps '*' for "*+pw#", while plain numeric input has no star key.
        if (mode == PHONE_MODE)
          keyMaps[9] = new KeyMap(this, Canvas.KEY_STAR, "*+pw#", -1);
        else
          keyMaps[9] = null;
        keyMaps[10] = new KeyMap(this, Canvas.KEY_NUM0, "0", -1);
        break;
      case EMAIL_MODE:
        keyMaps[0] = new KeyMap(this, Canvas.KEY_NUM1, "@.-_;,<>\"()1", -1);
        keyMaps[9] = null;
        keyMaps[10] = new KeyMap(this, Canvas.KEY_NUM0, "0", -1);
        break;
      // Symbol mode clears '*'; key 1 and key 0 are filled by the second switch from the current
      // page.
      case SYMBOL_MODE:
        keyMaps[9] = null;
        keyMaps[11] = null;
        break;
      default:
        break;
    }
    switch (mode) {
      case ALPHA_MODE:
      case EMAIL_MODE:
        // paintHeader passes 1 for 'a' and 0 for 'A' as lowerCase, and it is handed on to each
        // KeyMap.
        keyMaps[1] = new KeyMap(this, Canvas.KEY_NUM2, "abc2", lowerCase);
        keyMaps[2] = new KeyMap(this, Canvas.KEY_NUM3, "def3", lowerCase);
        keyMaps[3] = new KeyMap(this, Canvas.KEY_NUM4, "ghi4", lowerCase);
        keyMaps[4] = new KeyMap(this, Canvas.KEY_NUM5, "jkl5", lowerCase);
        keyMaps[5] = new KeyMap(this, Canvas.KEY_NUM6, "mno6", lowerCase);
        keyMaps[6] = new KeyMap(this, Canvas.KEY_NUM7, "pqrs7", lowerCase);
        keyMaps[7] = new KeyMap(this, Canvas.KEY_NUM8, "tuv8", lowerCase);
        keyMaps[8] = new KeyMap(this, Canvas.KEY_NUM9, "wxyz9", lowerCase);
        break;
      case HEBREW_MODE:
        // Hebrew maps pass -1 for lowerCase, like the digit and symbol maps.
        keyMaps[1] = new KeyMap(this, Canvas.KEY_NUM2, "\u05d3\u05d4\u05d52", -1);
        keyMaps[2] = new KeyMap(this, Canvas.KEY_NUM3, "\u05d0\u05d1\u05d23", -1);
        keyMaps[3] = new KeyMap(this, Canvas.KEY_NUM4, "\u05de\u05dd\u05e0\u05df4", -1);
        keyMaps[4] = new KeyMap(this, Canvas.KEY_NUM5, "\u05d9\u05db\u05da\u05dc5", -1);
        keyMaps[5] = new KeyMap(this, Canvas.KEY_NUM6, "\u05d6\u05d7\u05d86", -1);
        keyMaps[6] = new KeyMap(this, Canvas.KEY_NUM7, "\u05e8\u05e9\u05ea7", -1);
        keyMaps[7] = new KeyMap(this, Canvas.KEY_NUM8, "\u05e6\u05e5\u05e78", -1);
        keyMaps[8] = new KeyMap(this, Canvas.KEY_NUM9, "\u05e1\u05e2\u05e4\u05e39", -1);
        break;
      case MIXED_MODE:
        keyMaps[1] = new KeyMap(this, Canvas.KEY_NUM2,
          "abc\u00e1\u00e0\u0103\u00e2\u00e5\u00e4\u00e3\u0105\u0101\u00e6\u0107\u010d\u010b\u00e72", lowerCase);
        keyMaps[2] = new KeyMap(this, Canvas.KEY_NUM3,
          "def\u010f\u0111\u00f0\u00e9\u00e8\u00ea\u011b\u00eb\u0119\u0113\u01173", lowerCase);
        keyMaps[3] = new KeyMap(this, Canvas.KEY_NUM4,
          "ghi\u011f\u0121\u0123\u0127\u00ed\u00ec\u00ee\u00ef\u012f\u012b\u01314", lowerCase);
        keyMaps[4] = new KeyMap(this, Canvas.KEY_NUM5,
          "jkl\u0137\u013a\u013e\u013c\u01425", lowerCase);
        keyMaps[5] = new KeyMap(this, Canvas.KEY_NUM6,
          "mno\u0144\u0148\u00f1\u0146\u00f3\u00f2\u00f4\u00f6\u0151\u00f5\u014d\u00f8\u01536", lowerCase);
        keyMaps[6] = new KeyMap(this, Canvas.KEY_NUM7,
          "pqrs\u0155\u0159\u0157\u015b\u0161\u015f\u0219\u00df7", lowerCase);
        keyMaps[7] = new KeyMap(this, Canvas.KEY_NUM8,
          "tuv\u0165\u021b\u00fa\u00f9\u00fbu\u00fc\u0171\u0173\u016b8", lowerCase);
        keyMaps[8] = new KeyMap(this, Canvas.KEY_NUM9,
          "wxyz\u00fd\u017a\u017e\u017c\u00fe9", lowerCase);
        break;
      case NUMERIC_MODE:
      case PHONE_MODE:
        keyMaps[1] = new KeyMap(this, Canvas.KEY_NUM2, "2", -1);
        keyMaps[2] = new KeyMap(this, Canvas.KEY_NUM3, "3", -1);
        keyMaps[3] = new KeyMap(this, Canvas.KEY_NUM4, "4", -1);
        keyMaps[4] = new KeyMap(this, Canvas.KEY_NUM5, "5", -1);
        keyMaps[5] = new KeyMap(this, Canvas.KEY_NUM6, "6", -1);
        keyMaps[6] = new KeyMap(this, Canvas.KEY_NUM7, "7", -1);
        keyMaps[7] = new KeyMap(this, Canvas.KEY_NUM8, "8", -1);
        keyMaps[8] = new KeyMap(this, Canvas.KEY_NUM9, "9", -1);
        break;
      case SYMBOL_MODE:
        {
          // one symbol per key taken from the current symbol page
          String str =
            shiftState == 1 ? keyChars.substring(0, 10) :
            shiftState == 2 ? keyChars.substring(10, 20) :
            shiftState == 3 ? keyChars.substring(20) : "";
          // Relies on shiftState being 1 to 3, which cycleKeyChar sets on reaching 'S'. Char 0 of
          // the page goes to key 0 and chars 1 to 9 go to keys 1 to 9, matching the key images
          // paintHeader draws under each symbol.
          keyMaps[0] = new KeyMap(this, Canvas.KEY_NUM1, "" + str.charAt(1), -1);
          keyMaps[1] = new KeyMap(this, Canvas.KEY_NUM2, "" + str.charAt(2), -1);
          keyMaps[2] = new KeyMap(this, Canvas.KEY_NUM3, "" + str.charAt(3), -1);
          keyMaps[3] = new KeyMap(this, Canvas.KEY_NUM4, "" + str.charAt(4), -1);
          keyMaps[4] = new KeyMap(this, Canvas.KEY_NUM5, "" + str.charAt(5), -1);
          keyMaps[5] = new KeyMap(this, Canvas.KEY_NUM6, "" + str.charAt(6), -1);
          keyMaps[6] = new KeyMap(this, Canvas.KEY_NUM7, "" + str.charAt(7), -1);
          keyMaps[7] = new KeyMap(this, Canvas.KEY_NUM8, "" + str.charAt(8), -1);
          keyMaps[8] = new KeyMap(this, Canvas.KEY_NUM9, "" + str.charAt(9), -1);
          keyMaps[10] = new KeyMap(this, Canvas.KEY_NUM0, "" + str.charAt(0), -1);
          break;
        }
      default:
        break;
    }
  }

  /**
   * Set active
   * @param value boolean
   */
  public final void setActive(final boolean value) {
    active = value;
  }

  /**
   * Sets the given string.
   * @param value String
   */
  public final void setText(final String value) {
    String str = value;
    int len = str.length();
    int max = Utils.limit(maxSize, len);

    // Empty input replaces the Vector; otherwise the possibly shortened string is handed to
    // toGlyphs together with the current Vector.
    if (len <= 0) {
      items = new Vector();
    } else {
      if (len > max)
        str = str.substring(0, max);
      StringUtil.toGlyphs(str, items);
    }
  }

  /**
   * Gets the string made of the current characters in logical order.
   *
   * @return String
   */
  @Override
  public final String toString() {
    String s = "";
    int size = items.size();

    // The Vector is in logical order here because drawChars restores that order after any visual
    // reorder.
    for (int i = 0; i < size; ++i)
      s += ((Glyph) items.elementAt(i)).ch;
    return s;
  }

  /**
   * Returns the current text.
   *
   * @return String
   */
  public final String getText() {
    return toString();
  }

  /**
   * Get preferred height
   *
   * @return int
   */
  public final int getPreferredHeight() {
    // One text line, the inset and 3 px, plus one more line when a caption exists: with fontHeight
    // 14 that is 21 without a caption or 35 with one.
    return fontHeight +
      inset +
      3 +
      ((caption == null || caption.length() <= 0) ? 0 : fontHeight);
  }

  /**
   * This retrieves the direction for the character at location i
   *
   * @param i int
   * @return byte
   */
  private byte directionAt(final int i) {
    byte b = 0;

    if (items.size() > 0) {
      // A caret at the end (i equal to size) reads the last glyph, so the caret arrow follows the
      // final char; an empty field counts as LTR (0).
      int idx = i < items.size() ? i : (i - 1 >= 0 ? i - 1 : 0);
      b = ((Glyph) items.elementAt(idx)).direction;
    }
    return b;
  }

  /**
   * Paint header
   */
  private void paintHeader() {
    try {
      // Only the focused field draws the header, so only the focused field installs key maps.
      if (!active) return;
      int hh = owner.contentTop;
      // The header band spans the full screen width, from y 0 down to owner.contentTop.
      AlertScreen.fillRectWithColors(owner.backBuffer, 0, 0, AppState.screenWidth, hh,
                      AlertScreen.borderColors, AlertScreen.headerStyle);
      int y0 = hh / 2;
      int right = AppState.screenWidth - AlertScreen.padding;
      int len = headerString.length();
      int gap = 5;
      int x0;

      // alignMode 0 lays the boxes out left to right from left; otherwise they end at the right
      // edge. The icon sits on the outer side when present.
      if (icon == null) {
        x0 =
          AlertScreen.alignMode == 0 ? left + gap : right - gap;
      } else {
        int w = icon.getWidth();
        x0 = AlertScreen.alignMode == 0 ? (left + w) + gap : (right - w) - gap;
        owner.backBuffer.drawImage(icon, AlertScreen.alignMode == 0 ? left : right - w,
                                 y0 - icon.getHeight() / 2,
                                 Graphics.TOP | Graphics.LEFT);
      }
      Font f =
        Device.smallDevice ? Font.getFont(Font.FACE_MONOSPACE,
                                              Font.STYLE_PLAIN,
                                              Font.SIZE_MEDIUM) :
        Font.getFont(Font.FACE_MONOSPACE,
                     Font.STYLE_BOLD,
                     Font.SIZE_LARGE);
      owner.backBuffer.setFont(f);
      int boxPadding = 4;
      int h = f.getHeight();
      int boxTop = y0;
      // hint is false while the 'S' entry is selected, and then the ten symbols of the current
      // page, each above its key image, replace the mode boxes.
      boolean hint = headerString.charAt(headerIndex) != 'S';
      boxTop -= h / 2;
      if (!hint) {
        int keyHeight = Utils.loadImage("/icons/0edit.png").getHeight();
        // Centers the symbol row and the key image row below it vertically inside the header.
        int symbolTop = (1 + hh - (h + keyHeight + 3)) / 2;
        String str =
          shiftState == 1 ? keyChars.substring(0, 10) :
          shiftState == 2 ? keyChars.substring(10, 20) :
          shiftState == 3 ? keyChars.substring(20) : "";
        final int symbolCount = str.length();
        // In right alignment the row is moved left by its total width, including the padding of
        // every box, so that it ends at x0.
        x0 =
          AlertScreen.alignMode == 1 ? x0 - (f.stringWidth(str) +
                                            (boxPadding * symbolCount)) : x0;
        for (int i = 0; i < symbolCount; ++i) {
          char ch = str.charAt(i);
          // Image i shows the key that enters symbol i, for i from 0 to 9.
          Image imgKey =
            Utils.loadImage(new StringBuffer("/icons/").append(i).append("edit.png").
                            toString());
          int boxWidth = f.charWidth(ch) + boxPadding;
          owner.backBuffer.setColor(COLOR_YELLOW);
          owner.backBuffer.fillRect(x0, symbolTop, boxWidth, h);
          owner.backBuffer.setColor(COLOR_GREEN);
          owner.backBuffer.fillRect(x0, symbolTop + h, boxWidth, keyHeight + 3);
          owner.backBuffer.setColor(0x0);
          owner.backBuffer.drawRect(x0, symbolTop, boxWidth, h);
          owner.backBuffer.drawRect(x0, symbolTop + h, boxWidth, keyHeight + 3);

          owner.backBuffer.drawChar(ch,
                                  x0 + 3,
                                  textShift > 0 ? symbolTop + textShift : symbolTop - 1,
                                  Graphics.TOP | Graphics.LEFT);
          owner.backBuffer.drawImage(imgKey,
                                   x0 + 1 + boxWidth / 2,
                                   symbolTop + h + 2,
                                   Graphics.HCENTER | Graphics.TOP);
          x0 += boxWidth;
        }
      } else {
        if (AlertScreen.alignMode == 1)
          x0 -= f.stringWidth(headerString) + (boxPadding * len);
        for (int i = 0; i < len; ++i) {
          char ch = headerString.charAt(i);
          int boxWidth = f.charWidth(ch) + boxPadding;
          // The selected mode is drawn green and the others yellow.
          owner.backBuffer.setColor(i == headerIndex ? COLOR_GREEN : COLOR_YELLOW);
          owner.backBuffer.fillRect(x0, boxTop, boxWidth, h);
          owner.backBuffer.setColor(0x0);
          owner.backBuffer.drawRect(x0, boxTop, boxWidth, h);
          // On iDEN devices the Hebrew mode char is drawn in the system face at the same size and
          // without textShift.
          owner.backBuffer.setFont(AppState.idenDevice & ch == '\u05d0' ?
                                 Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                              f.getSize()) : f);
          owner.backBuffer.drawChar(ch,
                                  x0 + 3,
                                  AppState.idenDevice && ch != '\u05d0' ? boxTop + textShift : boxTop,
                                  Graphics.TOP | Graphics.LEFT);
          x0 += boxWidth;
        }
      }
      // key maps for the selected mode
      char defCh = headerString.charAt(headerIndex);
      boolean enabled = true;
      // Key maps follow the selected header char on every paint, so after cycleKeyChar a repaint
      // must happen before the next digit uses the new mode.
      switch (defCh) {
        case '\u05d0':
          setupKeyMap(HEBREW_MODE, 1);
          break;
        case 'A':
        case 'a':
          // 'a' passes 1 and 'A' passes 0 as the last setupKeyMap argument; with 0x4 set, both use
          // the email map.
          enabled = defCh == 'a';
          int key_mode =
            (this.constraints & 0x4) == 0x4 ?
            EMAIL_MODE :
            defaultMode;
          setupKeyMap(key_mode, enabled ? 1 : 0);
          break;
        case '9':
          // 0x10 chooses the phone map, which has "*+pw#" on the star key.
          int numeric_mode =
            (this.constraints & 0x10) == 0x10 ?
            PHONE_MODE :
            NUMERIC_MODE;
          setupKeyMap(numeric_mode, 1);
          break;
        case 'S':
          setupKeyMap(SYMBOL_MODE, 1);
          break;
        default:
          break;
      }
    } catch (Exception ex) {
      // Any failure is rethrown as an undeclared IOException, which paint logs.
      throw sneakyThrow(new IOException("paintHeader(): " + ex));
    }
  }

  /**
   * Paint the caption and let differ LTR from RTL arrangement.
   */
  private void paintCaption() {
    if (caption != null && caption.length() > 0) {
      try {
        // Anchored at the left edge for alignMode 0 and at the right edge otherwise, and drawn
        // textShift pixels above top.
        int anchorH = AlertScreen.alignMode == 0 ? left : (left + width);
        int anchorV = top - textShift;
        owner.backBuffer.setColor(AlertScreen.alertTextColor);
        owner.backBuffer.setFont(font);
        owner.drawText(owner.backBuffer, caption, -2, anchorH, anchorV,
                       (AlertScreen.alignMode == 0 ? Graphics.LEFT :
                        Graphics.RIGHT) |
                       Graphics.TOP);
      } catch (Exception ex) {
        throw sneakyThrow(new IOException("paintCaption(): " + ex));
      }
    }
  }

  /**
   * Layout the text and compute both scrolling offset and number of glyphs
   * which fit in viewport.
   */
  private void layoutText() {
    // Sets direction and visibleCount from the current glyphs; paintInput calls it just before
    // drawChars.
    String s = toString();
    String masked = "";
    // Room for text: the box width minus both insets and 2 px.
    int maxWidth = width - (2 * inset) - 2;
    int size = items.size();

    direction = 0;
    if (s.length() > 0 &&
        Utils.isRtlChar(s.charAt(0)))
      direction = 1;

    if (Utils.needsShaping(s))
      s = StringUtil.shape(s);
    // Revealed glyphs stay readable in the masked text, so the char just typed shows until the
    // next key press hides it again.
    if (password) {
      for (int i = 0; i < size; ++i)
        masked += !((Glyph) items.elementAt(i)).revealed ? '*' : s.charAt(i);
      s = masked;
    }
    // Now compute 'visibleCount' taking into account left overflow
    if (scrollOffset > 0 ||
        (font.stringWidth(s) >= maxWidth)) {
      // Grows the end index from scrollOffset until the slice is too wide. Example: maxWidth 100,
      // chars 8 px wide, scrollOffset 5 and 30 glyphs give 96 px at end index 17 and 104 px at 18,
      // so visibleCount becomes 17 and glyphs 5 to 16 show.
      visibleCount = 0;
      int i = 0;
      while (visibleCount < size) {
        visibleCount = scrollOffset + i;
        String shown = s.substring(scrollOffset, visibleCount);
        if (font.stringWidth(shown) > maxWidth) {
          visibleCount--;
          break;
        }
        i++;
      }
    } else {
      // The text fits and is not scrolled, so every glyph shows from index 0.
      scrollOffset = 0;
      visibleCount = size;
    }
  }

  /**
   * Paints the input area along with its containing text.
   *
   * @param clear boolean
   */
  private void paintInput(final boolean clear) {
    try {
      // The box sits one caption line plus captionGap below top when a caption is shown.
      int y0 =
        top +
        ((caption == null || caption.length() <= 0) ? 0 :
         (fontHeight + captionGap));
      int y1 = y0 + fontHeight + inset;

      // contentLeft and contentRight are kept for insertChar, deleteChar and paintCaret, which
      // work in the same screen coordinates.
      contentLeft = left;
      contentRight = contentLeft + width;
      owner.backBuffer.setColor(AlertScreen.COLOR_WHITE);
      owner.backBuffer.fillRect(contentLeft, y0, contentRight - contentLeft,
                              y1 - y0);
      owner.backBuffer.setFont(font);
      owner.backBuffer.setColor(0x0);
      layoutText();
      // clear decides whether drawChars draws the glyphs or only records their x positions;
      // insertChar passes false to measure again after typing.
      if (direction == 0)
        drawChars(contentLeft + inset, y0,
                  Graphics.TOP | Graphics.LEFT, clear);
      else
        drawChars(contentRight - inset, y0,
                  Graphics.TOP | Graphics.RIGHT, clear);
      owner.backBuffer.drawRect(contentLeft, y0, contentRight - contentLeft,
                              y1 - y0);
      // Focus is shown by a second rectangle 1 px outside the border.
      if (active)
        owner.backBuffer.drawRect(contentLeft - 1, y0 - 1,
            contentRight - contentLeft + 2, y1 - y0 + 2);
    } catch (Exception ex) {
      throw sneakyThrow(new IOException("paintInput(): " + ex));
    }
  }

  /**
   * Paint the caret
   */
  private void paintCaret() {
    try {
      if (!active)
        return;
      final int size = items.size();
      final int OFFSET = 4;
      int caretDepth = 3;
      int w_ = 0;
      int caretLeft = contentLeft + inset;
      // At the end of the text the caret goes after the last glyph, at its x plus its width, or
      // minus its width for an RTL char. Example: an LTR last glyph at x 40 that is 7 px wide puts
      // the caret at x 47.
      boolean end = cursorIndex >= size;
      if (size > 0) {
        Glyph lc = (Glyph) items.elementAt(end ? size - 1 : cursorIndex);
        w_ = font.charWidth(lc.ch) * (lc.direction == 0 ? 1 : -1);
        caretLeft = lc.x;
      }
      caretLeft += (end ? w_ : 0);
      int y0 =
        top +
        ((caption == null || caption.length() <= 0) ? 0 :
         (fontHeight + captionGap));
      final int y1 = y0 + inset / 2;
      final int y2 = y1 + fontHeight;

      owner.backBuffer.setColor(0x0);
      // Draws a short tick at the top and at the bottom of the text line, plus a small triangle
      // pointing in the reading direction of the char at the caret.
      owner.backBuffer.drawLine(caretLeft, y1, caretLeft, y1 + caretDepth);
      owner.backBuffer.drawLine(caretLeft, (y2 - caretDepth - 1), caretLeft, y2);
      if (directionAt(cursorIndex) == 0)
        owner.backBuffer.fillTriangle(caretLeft, y2 - OFFSET, caretLeft, y2, caretLeft + OFFSET,
                                    y2 - OFFSET / 2);
      else
        owner.backBuffer.fillTriangle(caretLeft, y2 - OFFSET, caretLeft, y2, caretLeft - OFFSET,
                                    y2 - OFFSET / 2);
    } catch (Exception ex) {
      throw sneakyThrow(new IOException("paintCaret(): " + ex));
    }
  }

  /**
   * Paints the text area with its content and caption area. The caption
   * and the text are laid out LTR or RTL, like most of the other components.
   *
   * @param screen AlertScreen
   * @param x int
   * @param y int
   * @param width int
   */
  public final void paint(final AlertScreen screen,
                          final int x, final int y, final int width) {
    try {
      // Owner and geometry are stored on every paint, and key handling later reuses them.
      if (screen == null)
        throw new IOException("ListEx as owner not arrived");
      owner = screen;
      left = x;
      top = y;
      this.width = width;
      // header with the input modes
      if (!screen.isBusy() &&
          !isHidden())
        paintHeader();
      // While the owner is busy the header is skipped, and with it the key map update, so the
      // previous maps stay in effect.
      paintCaption();
      paintInput(true);
      // Draw the caret unless the owner is busy.
      if (!screen.isBusy())
        paintCaret();
    } catch (Exception ex) {
      // Errors from the paint steps, including the rethrown IOExceptions, are logged and not
      // passed on.
      Utils.log("TextField.paint(): " + ex);
    }
  }

  /**
   * Find key text
   *
   * @param key int
   * @return String
   */
  private String findKeyText(final int key) {
    // Used for held keys. It returns the entry at index keyMap.count, or "" for a key with no map,
    // and it records the key and resets repeatCount to 1.
    String s = "";
    KeyMap keyMap;

    for (int i = 0; i < keyMaps.length; i++) {
      keyMap = keyMaps[i];
      if (keyMap != null && keyMap.key == key) {
        s = keyMap.textAt(keyMap.count);
        break;
      }
    }
    lastKey = key;
    repeatCount = 1;
    return s;
  }

  /**
   * Called when a key is repeated.
   *
   * @param key int
   * @param code int
   */
  protected final void repeatKey(final int key, final int code) {
    try {
      // Ignore keys while the field is hidden
      if (isHidden())
        return;
      // Holding a digit runs insertChar in cycle mode, so the held key's entry replaces the char
      // before the caret; with the caret at 0 a glyph is added instead.
      switch (key) {
        case Canvas.KEY_NUM0:
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM7:
        case Canvas.KEY_NUM8:
        case Canvas.KEY_NUM9:
          pendingText = findKeyText(key);
          insertChar(key, true);
          break;
      }
    } catch (Exception ex) {
      Utils.log("keyRepeated(" + key + ", " + code + "): " + ex);
    }
  }

  /**
   * Advances to the next input mode of the header, stepping through the
   * symbol pages first.
   */
  private void cycleKeyChar() {
    // Pages 1 and 2 step to the next page, while page 3 or any non-symbol mode moves to the next
    // header entry. With the header "Aa9S" the order is A, a, 9, S page 1, page 2, page 3 and back
    // to A, six presses per round.
    if (shiftState > 0 && shiftState < 3)
      ++shiftState;
    else {
      shiftState = -1;
      int len = headerString.length();
      if (headerIndex < len - 1) {
        ++headerIndex;
        if (headerString.charAt(headerIndex) == 'S')
          shiftState = 1;
      } else
        headerIndex = 0;
    }
  }

  /**
   * Gets the text of the given key, cycling through its characters when the
   * key is pressed again quickly.
   *
   * @param key int
   * @return String
   */
  private String nextKeyText(final int key) {
    String s = "";
    KeyMap keyMap = null;
    boolean found = false;

    for (int i = 0; i < keyMaps.length; i++) {
      keyMap = keyMaps[i];
      if (keyMap != null &&
          keyMap.key == key) {
        found = true;
        break;
      }
    }
    // A pause of repeatDelay or longer, a key different from the previous press, or a previous key
    // with one entry or none ends the cycle, so this press starts again at entry 1.
    if (System.currentTimeMillis() - lastKeyTime >= repeatDelay ||
        key != prevKey || repeatLimit <= 1) {
      lastKey = -1;
      repeatCount = 1;
      repeatLimit = -1;
    }
    // Example: key 2 pressed twice within 1.5 s gives entries 1 and then 2, and with a count of 4
    // the fifth press wraps back to 1. Keys without a map give empty text, which insertChar
    // ignores.
    if (found) {
      repeatLimit = keyMap.count;
      if (key != lastKey)
        repeatCount = 1;
      else
        repeatCount = repeatCount < keyMap.count ? repeatCount + 1 : 1;
      s = keyMap.textAt(repeatCount);
    } else
      repeatLimit = -1;
    lastKey = key;
    return s;
  }

  /**
   * Insert char at caret's position.
   *
   * @param key int
   * @param repeat boolean
   */
  private void insertChar(final int key, final boolean repeat) {
    final long now = System.currentTimeMillis();
    int size = items.size();
    int idx = -1;

    // Cycling the letter before the caret replaces it: allowed in a full field
    final boolean cycle = repeat ||
        (now - lastKeyTime < repeatDelay && key == prevKey && repeatLimit > 1);
    // Nothing is inserted for empty text, or when the field holds maxSize glyphs, unless this
    // press cycles the char before the caret; the time is still recorded, so the next press is
    // timed from here.
    if (pendingText.length() <= 0 || size >= maxSize && !(cycle && cursorIndex > 0)) {
      lastKeyTime = System.currentTimeMillis();
      pendingText = "";
      return;
    }
    final char ch = pendingText.charAt(0);
    // Cycling overwrites the char before the caret in place and leaves the size and the caret
    // unchanged.
    if (cycle) {
      if (cursorIndex > 0) {
        idx = cursorIndex - 1;
        ((Glyph) items.elementAt(idx)).ch = ch;
      } else {
        // With the caret at 0 there is no previous char, so a new glyph is added instead.
        idx = 0;
        items.addElement(new Glyph(ch, idx));
      }
    } else {
      idx = cursorIndex;
      items.insertElementAt(new Glyph(ch, idx), idx);
      // Glyph data is rebuilt from the new text, and paintInput(false) then lays it out without
      // drawing glyphs, so lc.x holds fresh positions for the scroll test.
      StringUtil.toGlyphs(getText(), items);
      visibleCount++;
      paintInput(false);
      // Make sure the caret can move fully without pushing the text
      // into an unreachable area
      int THRESHOLD = 2 * font.charWidth('W');
      // With a 'W' 9 px wide, a caret glyph within 18 px of the far edge (right for LTR, left for
      // RTL) scrolls the view by scrollStep glyphs.
      Glyph lc = (Glyph) items.elementAt(cursorIndex);
      // SCROLL TEST
      if ((direction == 0 && lc.x >= contentRight - THRESHOLD) ||
          (direction == 1 &&
           lc.x <= contentLeft + THRESHOLD)) {
        scrollOffset += scrollStep;
      }
      cursorIndex++;
    }
    // The new or changed glyph stays readable in password mode until the next pressKey masks every
    // glyph again.
    if (idx != -1)
      ((Glyph) items.elementAt(idx)).revealed = true;
    lastKeyTime = System.currentTimeMillis();
    pendingText = "";
  }

  /**
   * Deletes the char before the caret position and scrolls back when the
   * deleted char was near the left edge.
   */
  public final void deleteChar() {
    pendingText = "";
    // Does nothing when the caret is at 0.
    if (cursorIndex - 1 > -1) {
      // x is read before the removal; an undrawn glyph has x -1, which also counts as near the
      // left edge.
      int x = ((Glyph) items.elementAt(cursorIndex - 1)).x;
      items.removeElementAt(cursorIndex - 1);
      StringUtil.toGlyphs(getText(), items);
      if (cursorIndex > 0)
        cursorIndex--;
      // Scrolls back by scrollStep, or by 1 once scrollOffset is scrollStep or less: 7 becomes 2,
      // and 3 becomes 2.
      if (scrollOffset > 0 &&
          x <= (contentLeft + 2 * font.charWidth('W')))
        scrollOffset -= scrollOffset > scrollStep ? scrollStep : 1;
    }
  }

  /**
   * Presse key(arrows, numbers, delete...)
   * @param key int
   * @param code int
   */
  protected final void pressKey(final int key, int code) {
    try {
      // Every password char is hidden first, so only a char inserted by this press stays readable.
      markItems(0, 1);
      switch (key) {
        case navKey:
          cycleKeyChar();
          break;
        case deleteKey:
          deleteChar();
          break;
        // On iDEN devices '#' inserts a space; elsewhere it cycles modes like navKey.
        case Canvas.KEY_POUND:
          if (AppState.idenDevice) {
            pendingText = " ";
            insertChar(key, false);
            break;
          }
          cycleKeyChar();
          break;
        case Canvas.KEY_STAR:
        case Canvas.KEY_NUM0:
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM7:
        case Canvas.KEY_NUM8:
        case Canvas.KEY_NUM9:
          // Digits and '*' clear code, so the arrow handling below does nothing for them.
          code = -1;
          // on iDEN devices '*' acts as delete key
          if (key == Canvas.KEY_STAR && AppState.idenDevice) {
            deleteChar();
            break;
          }
          pendingText = nextKeyText(key);
          insertChar(key, false);
          break;
      } // switch
      // prevKey is updated only after insertChar has run, so the timing test there compares with
      // the earlier press.
      prevKey = key;
      // In RTL text LEFT and RIGHT are swapped, so the arrows move the caret on screen in the way
      // they point.
      if ((code == Canvas.LEFT || code == Canvas.RIGHT)) {
        code = direction == 0 ? code :
               code == Canvas.LEFT ? Canvas.RIGHT : Canvas.LEFT;
      }
      switch (code) {
        case Canvas.LEFT:
          if (cursorIndex > 0)
            cursorIndex--;
          // Scrolls back when the glyph before the caret was not drawn (x -1) or the caret is at
          // 0; the offset drops by scrollStep, or to 0 when it is smaller.
          if (scrollOffset > 0 &&
              (cursorIndex - 1 < 0 ||
               ((Glyph) items.elementAt(cursorIndex - 1)).x == -1)) {
            scrollOffset -= scrollOffset > scrollStep ? scrollStep : scrollOffset;
          }
          break;
        case Canvas.RIGHT:
          {
            int size = items.size();
            if (cursorIndex < size)
              cursorIndex++;
            // Scrolls forward when the glyph after the next one was not drawn, which keeps the
            // caret away from the edge.
            if (cursorIndex + 1 < size &&
                ((Glyph) items.elementAt(cursorIndex + 1)).x == -1)
              scrollOffset += scrollStep;
          }
      }
    } catch (Exception ex) {
      Utils.log("keyPressed(" + key + ", " + code + "): " + ex);
    }
  }

  /**
   * Draws chars.
   *
   * @param x int
   * @param y int
   * @param anchor int
   * @param draw boolean
   */
  private void drawChars(final int x, final int y, final int anchor,
                         final boolean draw) {
    final int size = items.size();
    int xx = x;
    int yy = y;
    // Vertical anchor bits; textShift is added only for a TOP anchor.
    final int H = Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE;
    int H_ = Graphics.TOP;
    int hh = anchor;

    if (textShift > 0 && (hh & H) == Graphics.TOP)
      yy = y + textShift;

    // Every x is reset to -1 first, so after drawing only glyphs in the visible range carry a
    // position, and caret and scroll code read -1 as off screen.
    markItems(0, 2);
    switch (hh & H) {
      case Graphics.TOP:
        H_ = Graphics.TOP;
        break;
      case Graphics.BOTTOM:
        H_ = Graphics.BOTTOM;
        break;
      case Graphics.BASELINE:
        H_ = Graphics.BASELINE;
        break;
    }
    hh = anchor & (Graphics.LEFT | Graphics.RIGHT);
    boolean shaped = Utils.needsShaping(toString());
    final boolean RTL_MODE = hh == Graphics.RIGHT;

    try {
      // Text that needs shaping is drawn in visual order, and finally restores logical order even
      // if drawing fails, so toString and cursorIndex keep their meaning.
      if (shaped) {
        reorderItems(true, RTL_MODE);
      }
      // visibleCount is an end index, so glyphs from scrollOffset up to visibleCount - 1 are
      // drawn.
      for (int i = scrollOffset; i < Math.min(visibleCount, size); ++i)
      {
        Glyph lc = (Glyph) items.elementAt(i);
        boolean rtlMarker = Utils.isRtlChar(lc.ch);
        // x is the glyph's leading edge in its own direction, the left edge of an LTR char and the
        // right edge of an RTL char, whichever way the run goes. Example: in an LTR run at xx 20,
        // an RTL char 6 px wide gets x 26.
        int w_ = font.charWidth(lc.ch);
        // remember the glyph's position for the caret
        lc.x = RTL_MODE ? (!rtlMarker ? (xx - w_) : xx) :
               (rtlMarker ? (xx + w_) : xx);
        // Password mode draws '*' for glyphs that are not revealed, and the pen advances by the
        // width of the char actually drawn.
        char ch = password ? (!lc.revealed ? '*' : lc.ch) : lc.ch;
        if (draw)
          owner.backBuffer.drawChar(ch, xx, yy, hh | H_);
        xx += (RTL_MODE ? -1 : 1) * font.charWidth(ch);
      }
    } finally {
      if (shaped)
        reorderItems(false, false);
    }
  }

  /**
   * Mark items
   *
   * @param idx int
   * @param f int
   */
  private void markItems(final int idx, final int f) {
    Glyph lc;
    int size = items.size();

    // Mode 1 hides password glyphs and mode 2 sets positions to -1; any other value changes
    // nothing.
    for (int i = idx; i < size; i++) {
      lc = (Glyph) items.elementAt(i);
      switch (f) {
        case 1:
          if (password)
            lc.revealed = false;
          break;
        case 2:
          lc.x = -1;
          break;
      }
    }
  }

  /**
   * Reoder items
   *
   * @param isVisual boolean
   * @param direct boolean
   */
  private void reorderItems(final boolean isVisual, final boolean direct) {
    Vector orderedItems = new Vector();
    Glyph lc = null;
    int size = items.size();

    // For each index i it picks the glyph whose visualIndex, or logicalIndex, equals i; with
    // isVisual and direct, each pick goes to the front, which reverses the order for RTL drawing.
    // Example: visual indexes 2, 0, 1 give v0, v1, v2, or v2, v1, v0 when direct. Quadratic in the
    // glyph count.
    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        lc = (Glyph) items.elementAt(j);
        if ((isVisual == true ? lc.visualIndex : lc.logicalIndex) == i)
          break;
      }
      if (isVisual == true && direct == true)
        orderedItems.insertElementAt(lc, 0);
      else
        orderedItems.addElement(lc);
    }
    items = orderedItems;
  }

  /**
   * Load image icon.
   */
  private void loadIcon() {
    // Loads the header icon, using the _iden variant on iDEN devices.
    StringBuffer sb = new StringBuffer("/icons/diez");
    String str = AppState.idenDevice ? "_iden." : ".";
    icon = Utils.loadImage(sb.append(str).append("png").toString());
  }

  /**
   * Throws the given exception without declaring it.
   *
   * @param t Throwable
   * @return never returns
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
    // The unchecked cast is erased, so the checked exception propagates without a throws clause;
    // callers write throw sneakyThrow(...) so the compiler sees that the statement ends there.
    throw (T) t;
  }

}
