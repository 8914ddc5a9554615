import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CalendarCanvas extends Canvas
{
    private int lastView;
    private int lastMode;
    private final StatusBar owner;
    public int mode;
    private int view;
    private Font font;
    private String text;
    private Image mediaIcon;
    private Image iconName;
    private Image iconDiary;
    private Image progressImage1;
    private Image progressImage2;
    private int progressSpan;
    // position of moving pattern on activity bar
    private int progressOffset;
    public SyncProgress state1;
    public SyncProgress state2;
    public SyncProgress state3;
    public SyncProgress stateExtra;
    private int stateIndex;
    private int iconWidth;
    private int rowHeight;
    private int columnWidth;
    private int[] focusedGradient;
    private int[] plainGradient;
    private int height;
    private int width;
    private int scrollToggle;

    public CalendarCanvas(StatusBar ui, int mode)
    {
        this.owner          = ui;
        this.font           = AlertScreen.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.text           = "";
        this.mode           = 0;
        this.view           = 2;
        this.lastMode       = -1;
        this.lastView       = -1;
        this.focusedGradient = new int[]{0x22567b, 0x1c6a9a, 0x0d6094, 0x107bc1};
        this.plainGradient  = new int[]{0x7e8f99, 0x6e8b9b, 0x638296, 0x7fa2b8};
        this.height         = 0;
        this.width          = 0;
        this.scrollToggle   = 0;
        this.progressSpan   = 0;
        this.progressOffset = 0;
        this.state1         = new SyncProgress(this.owner);
        this.state2         = new SyncProgress(this.owner);
        this.state3         = new SyncProgress(this.owner);
        this.stateExtra     = new SyncProgress(this.owner);
        this.stateIndex     = 1;
        if (Config.fullScreenRequired) {
            this.setFullScreenMode(true);
        }
        this.mode = mode;
        if (this.mode == 1) {
            this.iconName  = Utils.loadImage("/icons/Name.png");
            this.iconDiary = Utils.loadImage("/icons/diary.png");
            this.mediaIcon = Utils.loadImage("/icons/media.png");
            if (this.iconDiary != null) {
                this.iconWidth = this.iconDiary.getWidth();
            }
            else {
                this.iconWidth = 0x1c;
            }
            this.rowHeight    = this.font.getHeight() + 5;
            this.columnWidth = Config.SCREEN_WIDTH - this.iconWidth - Config.SCREEN_WIDTH * 4 / 100 - Config.SCREEN_WIDTH * 2 / 100 - Config.SCREEN_WIDTH * 7 / 100;
        }
        this.progressImage1 = Utils.loadImage("/icons/progress1.png");
        this.progressImage2 = Utils.loadImage("/icons/progress2.png");
        if (this.progressImage1 != null && this.progressImage2 != null) {
            this.progressSpan = this.progressImage1.getWidth() + this.progressImage2.getWidth();
        }
        this.width  = this.getWidth();
        this.height = this.getHeight();
    }

    private SyncProgress currentState() {
        if (this.stateIndex == 2) {
            return this.state2;
        }
        if (this.stateIndex == 3) {
            return this.state3;
        }
        return this.state1;
    }

    public final void setState(int index) {
        this.stateIndex = index;
        this.lastView   = -1;
        this.lastMode   = -1;
        this.repaint();
    }

    public final void setView(int view)
    {
        if (this.mode != 0) {
            this.view = view;
        }
    }

    public final int getView() {
        return this.view;
    }

    private void clampCounts() {
        SyncProgress state = this.currentState();
        if (state != null) {
            state.contactsDone = Utils.clamp(state.contactsDone, state.contactsTotal);
            state.eventsDone = Utils.clamp(state.eventsDone, state.eventsTotal);
            state.tasksDone = Utils.clamp(state.tasksDone, state.tasksTotal);
            state.mediaDone = Utils.clamp(state.mediaDone, state.mediaTotal);
            state.sizeDone = Utils.clamp(state.sizeDone, state.sizeTotal);
        }
    }

    public final void toggleScroll() {
        this.scrollToggle = this.scrollToggle != 0 ? 0 : 1;
        this.repaint();
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setText(String text)
    {
        StatusBar.current().lastView = -1;
        StatusBar.current().lastMode = -1;
        this.text      = text != null ? text : "";
    }

    public final void showMessage(String msg)
    {
        try
        {
            StatusBar.getPainter(this.owner).clearItems();
            StatusBar.getPainter(this.owner).addTextItems(msg, false);
        }
        catch (Exception e)
        {
            // ignore
        }
    }

    private void paintProgress(Graphics g, boolean skipBaseline)
    {
        try
        {
            int left = AlertScreen.padding;
            int top  = StatusBar.getPainter(this.owner).contentTop + AlertScreen.padding + 1;
            int right  = this.width - AlertScreen.padding - 1;
            int bottom = this.height - Config.softkeyBarHeight - AlertScreen.padding - 1;
            if (!skipBaseline) {
                AlertScreen.fillRectWithColors(g, left, top, right - left, bottom - top, AlertScreen.iconColors, 0xA);
                Utils.drawFrame(g, left, top, right - left, bottom - top, AlertScreen.iconFillColors, false);
            }
            g.setColor(AlertScreen.alertTextColor);
            if (this.text == null || this.text.length() <= 0) {
                this.text = StatusBar.getPainter(this.owner).getSubTitleText();
            }
            int barHeight = this.progressImage1 != null ? this.progressImage1.getHeight() / (Settings.highDensity ? 3 : 2) : this.height / 20;
            int barWidth = (this.width - 2 * AlertScreen.padding) * 2 / 3;
            int barX    = left + (right - left - barWidth) / 2 + 1;
            int barY    = top + (bottom - top - barHeight) / 2 + 1;
            StatusBar.getPainter(this.owner).drawText(g, "" + this.text, Utils.isRtl(this.text) ? 1 : 0, this.width / 2, barY - AlertScreen.padding - this.font.getHeight() - Utils.getConfigInt("FONT_VERTICAL_SHIFT", 0), Graphics.HCENTER | Graphics.TOP);

            int x = barX;
            int y = barY;
            int w = barWidth;
            Utils.drawFrame(g, x - 1, y - 1, w, barHeight, AlertScreen.alertFillColors, false);
            g.setClip(x - 1, y - 1, w, barHeight);
            if (this.progressOffset > 14) {
                this.progressOffset = 0;
            }
            int start = x - this.progressSpan + this.progressOffset;
            int end = start + 2 * this.progressSpan + w;
            for (int i = start; i <= end; ) {
                i += 7;
                if (this.progressImage1 != null) {
                    g.drawImage(this.progressImage1, i - this.progressImage1.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                }
                i += 7;
                if (this.progressImage2 != null) {
                    g.drawImage(this.progressImage2, i - this.progressImage2.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                }
            }
            this.progressOffset += 2;
            Utils.drawFrame(g, x - 1, y - 1, w, barHeight, AlertScreen.alertFillColors, false);
            g.setClip(0, 0, this.width, this.height);
        }
        catch (Exception e)
        {
            Utils.log("paintProgress(): " + e);
        }
    }

    private void paintDialog(Graphics g, boolean skipBaseline)
    {
        try
        {
            SyncProgress state = this.currentState();
            int row = 0;
            this.clampCounts();
            if (!Utils.hasFlag(Settings.featureMask, 2)) {
                ++row;
                this.drawStatusRow(g, this.iconName, state.contactsDone + "/" + state.contactsTotal, row, state.contactsDone, state.contactsTotal, true, skipBaseline);
                if (Utils.getConfigFlag("USE_CALENDAR", true)) {
                    int done = state.eventsDone + state.tasksDone;
                    int total = state.eventsTotal + state.tasksTotal;
                    ++row;
                    this.drawStatusRow(g, this.iconDiary, done + "/" + total, row, done, total, true, skipBaseline);
                }
            }
            if (!Utils.hasFlag(Settings.featureMask, 4)) {
                String summary = state.mediaDone + "/" + state.mediaTotal;
                if (state.sizeTotal > 0) {
                    String done = Utils.formatSize(state.sizeDone, false);
                    String total = Utils.formatSize(state.sizeTotal, false);
                    String suffix = " (" + done + "/" + total + ")";
                    if (this.font.stringWidth(summary + suffix) >= this.columnWidth)
                        summary = summary + " " + Utils.textBefore(done, ' ') + "/" + Utils.textBefore(total, ' ') + Utils.textFrom(total, ' ') + "";
                    else
                        summary = summary + suffix;
                }
                if (Utils.hasFlag(Settings.displayFlags, 16)) {
                    ++row;
                    this.drawStatusRow(g, this.mediaIcon, summary, row, state.sizeDone, state.sizeTotal, false, skipBaseline);
                }
                else {
                    ++row;
                    this.drawStatusRow(g, this.mediaIcon, summary, row, state.mediaDone, state.mediaTotal, false, skipBaseline);
                }
            }
        }
        catch (Throwable e)
        {
            Utils.log("paintDialog(): " + e);
        }
    }

    private void drawRoundBox(Graphics g, int x, int y, int w, int h, boolean focused)
    {
        int[] colors = focused ? this.focusedGradient : this.plainGradient;
        int borderColor = focused ? 0x045d95 : 0x716d6c;
        int highlight = focused ? 0x4f748e : 0x8ea9ba;
        boolean rounded   = Utils.getConfigFlag("DO_POPUP_ROUNDRECT", !Device.limitedPlatform && !Device.smallDevice && !Device.slowGraphics && !Device.lowEndDevice && Settings.canDrawRoundRect());
        AlertScreen.fillPattern(g, x, y, w, h, 20, colors, (rounded ? 0x20 : 0) | 2 | 8);
        g.setColor(borderColor);
        if (!rounded) {
            g.drawRect(x, y, w, h);
        }
        else {
            AlertScreen.drawArcOutline(g, x, y, w, h, 20);
        }
        g.setColor(highlight);
        if (!rounded) {
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
        }
        else {
            AlertScreen.drawArcOutline(g, x + 1, y + 1, w - 2, h - 2, 20);
        }
    }

    private void drawStatusRow(Graphics g, Image icon, String label, int row, int done, int total, boolean hasIcon, boolean skipBaseline)
    {
        int slotIndex  = row + (row - 1);
        int slotCount  = 0;
        if (!Utils.hasFlag(Settings.featureMask, 4)) {
            ++slotCount;
        }
        if (!Utils.hasFlag(Settings.featureMask, 2)) {
            ++slotCount;
            if (Utils.getConfigFlag("USE_CALENDAR", true)) {
                ++slotCount;
            }
        }
        slotCount       *= 2;
        int iconX      = this.width * 4 / 100;
        int sectionHeight = this.height - Config.softkeyBarHeight - StatusBar.getPainter(this.owner).contentTop + StatusBar.getPainter(this.owner).footerHeight;
        int rowY        = StatusBar.getPainter(this.owner).contentTop + sectionHeight / slotCount * slotIndex;
        int barY       = rowY - this.rowHeight / 2;
        if (AlertScreen.alignMode == 1) {
            iconX = this.width - iconX - this.iconWidth;
        }
        if (icon != null && !skipBaseline) {
            g.drawImage(icon, iconX, rowY, Graphics.VCENTER | Graphics.LEFT);
        }
        int barX;
        if (AlertScreen.alignMode == 1) {
            barX = iconX - 2 * this.width / 100 - this.columnWidth;
        }
        else {
            barX = iconX + this.iconWidth + 2 * this.width / 100;
        }
        this.drawRoundBox(g, barX, barY, this.columnWidth, this.rowHeight, false);
        if (done > 0 && total != 0) {
            if (done == total) {
                this.drawRoundBox(g, barX, barY, this.columnWidth, this.rowHeight, true);
            }
            else {
                int fillWidth = (int) ((long) this.columnWidth * done / total);
                fillWidth       = Utils.clamp(fillWidth, this.columnWidth);
                // right-to-left layout fills from the right edge
                int fillX = barX;
                if (AlertScreen.alignMode == 1) {
                    fillX = barX + this.columnWidth - fillWidth;
                }
                this.drawRoundBox(g, fillX, barY, fillWidth, this.rowHeight, true);
            }
        }
        g.setColor(255, 255, 255);
        if (label == null || "null".equals(label)) {
            label = Settings.texts.get("67");
        }
        Font f = g.getFont();
        StatusBar.getPainter(this.owner).drawText(g, label, Utils.isRtl(label) ? 1 : 0, barX + this.columnWidth / 2, barY + (this.rowHeight / 2 - f.getHeight() / 2) - Utils.getConfigInt("FONT_VERTICAL_SHIFT", 0), Graphics.HCENTER | Graphics.TOP);
        if (hasIcon && !skipBaseline) {
            int dividerHeight = this.height - Config.softkeyBarHeight - StatusBar.getPainter(this.owner).contentTop + StatusBar.getPainter(this.owner).footerHeight;
            int dividerY = StatusBar.getPainter(this.owner).contentTop + dividerHeight / slotCount * (row + row);
            Utils.drawLine(g, 0, dividerY, this.width, dividerY, AlertScreen.headerColors);
        }
    }

    private void paintAll(Graphics g)
    {
        StatusBar.getPainter(this.owner).paintContent(g, 0, 0, this.width, this.height);
        StatusBar.getPainter(this.owner).paintHeader(g);
        StatusBar.getPainter(this.owner).paintSubTitle(g, -1);
        StatusBar.getPainter(this.owner).paintFooterRow(g);
        StatusBar.getPainter(this.owner).paintFooter(g);
        StatusBar.getPainter(this.owner).paintSoftkeys(g, this.width, this.height, "", "", StatusBar.getCommand(this.owner) != null ? StatusBar.getCommand(this.owner).getLabel() : "");
        StatusBar.getPainter(this.owner).softkeyState = Config.NO_SOFTKEY;
    }

    protected final void showNotify()
    {
        this.lastView = -1;
        this.lastMode = -1;
    }

    protected final void paint(Graphics g)
    {
        synchronized (this)
        {
            // background is only redrawn when view or mode changed, or the device needs full repaints
            boolean skipBaseline = !Device.fullRepaint && !Device.lowEndDevice;
            if (this.lastView != this.view || this.lastMode != this.mode) {
                skipBaseline = false;
                this.lastView = this.view;
                this.lastMode = this.mode;
            }
            if (!skipBaseline) {
                this.paintAll(g);
            }
            g.setFont(this.font);
            if (this.mode == 1) {
                if (this.view == 3) {
                    this.paintDialog(g, skipBaseline);
                }
                else if (this.view == 4) {
                    StatusBar.getPainter(this.owner).paint(g);
                }
                else {
                    this.paintProgress(g, skipBaseline);
                }
            }
            else {
                this.paintProgress(g, skipBaseline);
            }
        }
    }

    public final void keyReleased(int keyCode)
    {
        Log.keyEvent(keyCode, this);
        if (keyCode == Config.SOFTKEY_RIGHT) {
            this.owner.handleCommand(StatusBar.getCommand(this.owner), this);
        }
    }

    public final void pointerPressed(int x, int y)
    {
        if (!this.owner.isActive()) return;
        if (x >= StatusBar.getPainter(this.owner).softkeyRight.left && x <= StatusBar.getPainter(this.owner).softkeyRight.right && y >= StatusBar.getPainter(this.owner).softkeyRight.top && y <= StatusBar.getPainter(this.owner).softkeyRight.bottom)
        {
            this.keyReleased(Config.SOFTKEY_RIGHT);
        }
    }

    public final void setDisplayable(Displayable d)
    {
    }
}
