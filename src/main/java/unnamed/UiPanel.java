/*
 * Draws and drives the widgets of a game screen on a MIDP Graphics canvas, sized around a 132 by
 * 153 panel: scrolling text, lists, choice menus, message and confirm boxes, two item grids, a
 * two-digit number entry, money fields and emoticon text. Each widget has a show, setup or init
 * call that wraps text with DrawUtil and stores layout in static fields, key methods that move a
 * scroll offset or cursor, and a draw method that reads those fields on every frame. A draw call
 * made before its show call finds null arrays. All state is static, so each widget kind has only
 * one live instance at a time. Item descriptions and money strings are built from Item2 data and
 * ItemCache definitions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static members, so callers reach every widget through the class name.
 */
public final class UiPanel {
    /**
     * Fixed at class load from ScreenSize.height and ScreenSize.width, so the screen size must be known
     * before UiPanel is first touched. Changing the screen size afterwards does not move these
     * anchors.
     */
    public static final int panelTop;
    /**
     * Right-side anchor: the boxed image list draws at this x, and contentLeft is derived from it.
     * With a 176 px wide screen it is 176 - 1 - 37 = 138.
     */
    public static final int panelRight;
    /**
     * 40 px below panelTop. Both image lists start their first slot here.
     */
    public static final int contentTop;
    /**
     * Chosen so that a 132 px panel starting here ends 4 px past panelRight. With panelRight 138
     * it is 138 - 132 + 4 = 10.
     */
    public static final int contentLeft;
    /**
     * Indexed by race id minus one, so only race ids 1 and 2 have a name.
     */
    private static final String[] raceNames;
    /**
     * One row per race (race id minus one), one column per class id minus one, so class ids 1 to 3
     * resolve.
     */
    private static final String[][] classNames;
    /**
     * One row per race (race id minus one). The column is the job id as given, so ids 0 to 4 pick
     * the five names of a row.
     */
    private static final String[][] jobNames;
    /**
     * Cleared by handleKey when one of its closing keys arrives. Otherwise it changes only through
     * setBoxActive.
     */
    private static boolean boxActive;
    /**
     * Message box layout written by showMessageBox and read by scrollMsgUp, scrollMsgDown and
     * drawMessageBody. msgLineHeight is the font height plus 2 px of spacing.
     */
    private static int msgLineHeight;
    private static int msgScroll;
    private static String[] msgLines;
    private static int msgWidth;
    private static int msgX;
    private static int msgY;
    /**
     * The box shows at most this many wrapped lines, and msgScroll reveals the rest. msgMinLines
     * keeps the frame at least one line tall even when the text wraps to nothing.
     */
    private static int msgMaxLines;
    private static int msgMinLines;
    /**
     * Plain stored values with getters and setters. Nothing in this class reads them.
     * selectedIndex starts at -1.
     */
    private static boolean selectFlag;
    private static int selectedIndex;
    /**
     * Confirm box layout written by showConfirmDialog and read by drawConfirm. Its line height is
     * the font height plus 1 px, tighter than the message box.
     */
    private static int confirmLineHeight;
    private static String[] confirmLines;
    private static int confirmWidth;
    private static int confirmX;
    private static int confirmY;
    /**
     * Labels drawn at the left and right of the extra line below the confirm text.
     */
    private static String yesLabel;
    private static String noLabel;
    /**
     * Titled text panel state written by setupTextLayout and showPagedText. textScroll is the
     * index of the first wrapped line shown.
     */
    private static String[] textLines;
    private static int textWrapWidth;
    private static int textPad;
    private static int textTop;
    private static int textBottomPad;
    private static int textVisibleLines;
    private static int textScroll;
    private static int textLineHeight;
    private static String textTitle;
    /**
     * Untitled list state written by setupList and showList and drawn by drawList. Its rows are
     * the font height plus 2 px apart.
     */
    private static String[] listLines;
    private static int listWidth;
    private static int listPad;
    private static int listTop;
    private static int listBottomPad;
    private static int listVisibleLines;
    private static int listScroll;
    private static int listLineHeight;
    /**
     * Wrapped lines of the choice text. The last choiceCount of them are the selectable options
     * and the earlier ones are plain text above them.
     */
    private static String[] choiceTexts;
    /**
     * Number of option lines at the end of choiceTexts.
     */
    private static byte choiceCount;
    /**
     * Cursor position among the options, where 0 is the first option line, not the first wrapped
     * line.
     */
    private static byte choiceSelected;
    private static int choiceWidth;
    private static int choicePad;
    private static int choiceTop;
    private static int choiceBottomPad;
    private static int choiceVisibleRows;
    private static int choiceScroll;
    private static int choiceLineHeight;
    /**
     * Four fields of grid state shared by initGrid, setGridCursor, moveGridCursor and
     * drawItemGrid. gridScroll is an item index, not a row count, and always moves by a whole page
     * (gridCols * gridRowsPerPage).
     */
    private static int gridCols;
    /**
     * Rows per page of the first grid, whose cells are 22 px apart.
     */
    private static int gridRowsPerPage;
    /**
     * Offsets within the slot area that initGrid computes so the 22 px cells sit centered
     * horizontally and vertically.
     */
    private static int gridX;
    private static int gridY;
    private static int gridScroll;
    private static byte gridSelected;
    /**
     * Second grid with its own cursor and page. Its cells are 24 px apart, and drawItemGrid2 caps
     * it at 50 cells.
     */
    private static int grid2Cols;
    private static int grid2RowsPerPage;
    private static int grid2X;
    private static int grid2Y;
    private static int grid2Scroll;
    private static byte grid2Selected;
    /**
     * Value of the number entry. inputActive marks a value set by setInputValue, which the next
     * nonzero digit replaces instead of extending.
     */
    private static int inputValue;
    private static boolean inputActive;
    /**
     * Two public strings. This class never reads them.
     */
    public static final String[] promoTexts;
    /**
     * Holds -1 until getMaxVisibleRows first runs, then keeps the row count it computed. A font
     * change after that first call does not update it.
     */
    private static int cachedRowCount;
    
    /**
     * Lays out a titled text panel with 15 px side margins and a title row above the body. Example
     * with height 208 and a 14 px font: textTop and textBottomPad are 29 each, so (208 - 29 - 29)
     * / 14 = 10 body lines are visible. A width of 176 gives a wrap width of 146.
     */
    private static void setupTextLayout(final int width, final int height) {
        UiPanel.textPad = 15;
        UiPanel.textWrapWidth = width - UiPanel.textPad * 2;
        UiPanel.textLineHeight = getLineHeight();
        UiPanel.textTop = 15 + UiPanel.textLineHeight;
        UiPanel.textBottomPad = 15 + UiPanel.textLineHeight;
        // Integer division drops a partial line, so the last visible line never crosses into the
        // bottom padding.
        UiPanel.textVisibleLines = (height - UiPanel.textTop - UiPanel.textBottomPad) / UiPanel.textLineHeight;
        // A new text always opens at its first line, whatever the previous text was scrolled to.
        UiPanel.textScroll = 0;
    }
    
    /**
     * Sizes the panel to the whole screen, so ScreenSize must already hold the screen dimensions.
     */
    public static void showText(final String title, final String body) {
        showText(title, body, ScreenSize.width, ScreenSize.height);
    }
    
    public static void showText(final String title, final String body, final int width, final int height) {
        showPagedText(title, body, width, height, true);
    }
    
    /**
     * When fullHeight is false the layout is computed as if the panel were one line taller. Adding
     * a line height to the height raises textVisibleLines by exactly one, so the body gets one
     * more row.
     */
    public static void showPagedText(final String title, final String body, final int width, int height, final boolean fullHeight) {
        if (!fullHeight) {
            height += getLineHeight();
        }
        setupTextLayout(width, height);
        UiPanel.textTitle = title;
        // drawTextPanel and scrollTextDown index this array, so this method must run before either
        // of them.
        UiPanel.textLines = DrawUtil.wrapText(body, DrawUtil.getFont(), UiPanel.textWrapWidth);
    }
    
    /**
     * Stops at 0, so repeated presses at the top do nothing.
     */
    public static void scrollTextUp() {
        if (UiPanel.textScroll > 0) {
            --UiPanel.textScroll;
        }
    }
    
    /**
     * Advances only while the last wrapped line is still below the window. With 25 lines and 10
     * visible, textScroll stops at 15.
     */
    public static void scrollTextDown() {
        if (UiPanel.textScroll + UiPanel.textVisibleLines < UiPanel.textLines.length) {
            ++UiPanel.textScroll;
        }
    }
    
    /**
     * Draws at the screen origin with the full screen size. The full width makes drawTextPanel put
     * its arrows at the screen's right margin.
     */
    public static void drawText(final Graphics g, final boolean fillBackground) {
        drawTextPanel(g, fillBackground, 0, 0, ScreenSize.width, ScreenSize.height);
    }
    
    /**
     * Draws the title centered one line above the body, then the visible lines, then arrows.
     * Arrows are shown only when there is more content in that direction. The clip is reset to the
     * full screen first, because other draw calls here leave narrower clips behind.
     */
    public static void drawTextPanel(final Graphics g, final boolean fillBackground, final int x, final int y, final int w, final int h) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (fillBackground) {
            g.setColor(16565);
            g.fillRect(x, y, w, h);
        }
        g.setColor(16777215);
        g.setFont(DrawUtil.getFont());
        // textTop - textLineHeight - 2 works out to 13 px below y, because textTop is 15 plus one
        // line height.
        g.drawString(UiPanel.textTitle, x + w / 2, y + UiPanel.textTop - UiPanel.textLineHeight - 2, Graphics.TOP | Graphics.HCENTER);
        // Lines left from the scroll position. The loop stops at whichever is smaller, this count
        // or textVisibleLines.
        int visible = UiPanel.textLines.length - UiPanel.textScroll;
        for (int i = 0; i < UiPanel.textVisibleLines & i < visible; ++i) {
            g.drawString(UiPanel.textLines[i + UiPanel.textScroll], x + UiPanel.textPad, y + UiPanel.textTop + i * UiPanel.textLineHeight, Graphics.TOP | Graphics.LEFT);
        }
        // The default arrow column is just right of a 132 px panel. A full-width panel instead
        // puts the arrows inside the 15 px right margin: 176 - 15 + 3 = 164 on a 176 px screen.
        int arrowX = x + 133;
        int arrowY = y + UiPanel.textTop;
        if (w == ScreenSize.width) {
            arrowX = ScreenSize.width - 15 + 3;
        }
        if (UiPanel.textScroll > 0) {
            // The up arrow sits 7 px above the first body line.
            DrawHelper.drawUpArrow(g, arrowX, arrowY - 7);
        }
        if (UiPanel.textScroll + UiPanel.textVisibleLines < UiPanel.textLines.length) {
            // The down arrow sits directly under the last visible row, using the same test as
            // scrollTextDown.
            DrawHelper.drawDownArrow(g, arrowX, arrowY + UiPanel.textVisibleLines * UiPanel.textLineHeight);
        }
    }
    
    /**
     * Lays out a list with 15 px padding on every side and no title row. Example with height 153
     * and a 12 px font: rows are 14 px apart and (153 - 15 - 15) / 14 = 8 rows are visible.
     */
    private static void setupList(final int width, int height) {
        UiPanel.listPad = 15;
        UiPanel.listWidth = width - UiPanel.listPad * 2;
        UiPanel.listTop = 15;
        UiPanel.listBottomPad = 15;
        UiPanel.listLineHeight = DrawUtil.getFont().getHeight() + 2;
        UiPanel.listVisibleLines = (height - UiPanel.listTop - UiPanel.listBottomPad) / UiPanel.listLineHeight;
        UiPanel.listScroll = 0;
    }
    
    /**
     * Replaces the list text and resets its scroll through setupList. drawList and scrollListDown
     * need this call first.
     */
    public static void showList(final String text, final int width, final int height) {
        setupList(width, height);
        UiPanel.listLines = DrawUtil.wrapText(text, DrawUtil.getFont(), UiPanel.listWidth);
    }
    
    public static void scrollListUp() {
        if (UiPanel.listScroll > 0) {
            --UiPanel.listScroll;
        }
    }
    
    /**
     * Advances only while wrapped lines remain below the visible window.
     */
    public static void scrollListDown() {
        if (UiPanel.listScroll + UiPanel.listVisibleLines < UiPanel.listLines.length) {
            ++UiPanel.listScroll;
        }
    }
    
    /**
     * Draws the list in white at x and y, using the list layout from the last showList.
     */
    public static void drawListWhite(final Graphics g, final int x, final int y, final int w, final int h) {
        drawList(g, x, y, 16777215);
    }
    
    /**
     * Fills no background, so the caller draws whatever lies behind the text. The arrows go in the
     * column at x + 133 with the same rules as the text panel.
     */
    public static void drawList(final Graphics g, final int x, final int y, final int color) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setFont(DrawUtil.getFont());
        g.setColor(color);
        int visible = UiPanel.listLines.length - UiPanel.listScroll;
        for (int i = 0; i < UiPanel.listVisibleLines & i < visible; ++i) {
            g.drawString(UiPanel.listLines[i + UiPanel.listScroll], x + UiPanel.listPad, y + UiPanel.listTop + i * UiPanel.listLineHeight, Graphics.TOP | Graphics.LEFT);
        }
        int arrowX = x + 133;
        int arrowY = y + UiPanel.listTop;
        if (UiPanel.listScroll > 0) {
            DrawHelper.drawUpArrow(g, arrowX, arrowY - 7);
        }
        if (UiPanel.listScroll + UiPanel.listVisibleLines < UiPanel.listLines.length) {
            DrawHelper.drawDownArrow(g, arrowX, arrowY + UiPanel.listVisibleLines * UiPanel.listLineHeight);
        }
    }
    
    /**
     * Like setupList, but the bottom padding reserves one more line for the tip that drawChoice
     * writes under the options. With a 12 px font: (153 - 15 - 27) / 14 = 7 visible rows.
     */
    private static void setupChoice(final int width, int height) {
        UiPanel.choicePad = 15;
        UiPanel.choiceWidth = width - UiPanel.choicePad * 2;
        UiPanel.choiceTop = 15;
        UiPanel.choiceBottomPad = 15 + getLineHeight();
        UiPanel.choiceLineHeight = DrawUtil.getFont().getHeight() + 2;
        UiPanel.choiceVisibleRows = (height - UiPanel.choiceTop - UiPanel.choiceBottomPad) / UiPanel.choiceLineHeight;
        UiPanel.choiceScroll = 0;
    }
    
    /**
     * Always lays out a 132 by 153 panel, whatever the screen size. Options are counted from the
     * end as single wrapped lines, so an option that wraps over two lines shifts which line counts
     * as which option.
     */
    public static void showChoice(final String text, final byte count) {
        UiPanel.choiceCount = count;
        // The cursor starts on the last option. With count 3 it starts at 2.
        UiPanel.choiceSelected = (byte)(UiPanel.choiceCount - 1);
        setupChoice(132, 153);
        UiPanel.choiceTexts = DrawUtil.wrapText(text, DrawUtil.getFont(), UiPanel.choiceWidth);
    }
    
    public static byte getChoiceSelected() {
        return UiPanel.choiceSelected;
    }
    
    /**
     * Moves the cursor up first. Only when it is already on option 0 does the text scroll back one
     * line, so the earlier text can be read again.
     */
    public static void moveChoiceUp() {
        if (UiPanel.choiceSelected > 0) {
            --UiPanel.choiceSelected;
        }
        else if (UiPanel.choiceScroll > 0) {
            --UiPanel.choiceScroll;
        }
    }
    
    /**
     * Scrolls the text down until its last line is visible, and only after that moves the cursor
     * down. The count check keeps a zero-option choice from moving the cursor.
     */
    public static void moveChoiceDown() {
        if (UiPanel.choiceScroll + UiPanel.choiceVisibleRows < UiPanel.choiceTexts.length) {
            ++UiPanel.choiceScroll;
        }
        else if (UiPanel.choiceCount > 0 && UiPanel.choiceSelected < UiPanel.choiceCount - 1) {
            ++UiPanel.choiceSelected;
        }
    }
    
    /**
     * Draws the rows of the current window, then the arrows, then the tip centered under the
     * options.
     */
    public static void drawChoice(final Graphics g, final int x, final int y) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setFont(DrawUtil.getFont());
        g.setColor(16777215);
        int visible = UiPanel.choiceTexts.length - UiPanel.choiceScroll;
        for (int i = 0; i < UiPanel.choiceVisibleRows & i < visible; ++i) {
            int lineX = x + UiPanel.choicePad;
            int lineY = y + UiPanel.choiceTop + i * UiPanel.choiceLineHeight;
            int idx = i + UiPanel.choiceScroll;
            // the last choiceCount lines are the selectable options
            int relative = idx - (UiPanel.choiceTexts.length - UiPanel.choiceCount);
            if (relative < 0) {
                g.drawString(UiPanel.choiceTexts[idx], lineX, lineY, Graphics.TOP | Graphics.LEFT);
            }
            else {
                if (relative == UiPanel.choiceSelected) {
                    // The cursor image sits 2 px lower than the text row. Option text is indented
                    // 17 px to leave room for it.
                    g.drawImage(DrawHelper.getCursorImage(), lineX, lineY + 2, Graphics.TOP | Graphics.LEFT);
                }
                g.drawString(UiPanel.choiceTexts[idx], lineX + 17, lineY, Graphics.TOP | Graphics.LEFT);
            }
        }
        int arrowX = x + 133;
        int arrowY = y + UiPanel.choiceTop;
        if (UiPanel.choiceScroll > 0) {
            DrawHelper.drawUpArrow(g, arrowX, arrowY - 7);
        }
        if (UiPanel.choiceScroll + UiPanel.choiceVisibleRows < UiPanel.choiceTexts.length) {
            DrawHelper.drawDownArrow(g, arrowX, arrowY + UiPanel.choiceVisibleRows * UiPanel.choiceLineHeight);
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // x + 66 is the center of the 132 px panel. The tip sits one line above the bottom
        // padding, in the extra space that setupChoice reserved.
        drawTip(g, "1\u952e\u786e\u5b9a", x + 66, y + 153 - 15 - getLineHeight());
    }
    
    /**
     * Shows an animated "please wait" box. In mode 2, after 1200 frames it also gives up waiting,
     * marks the connection as lost (failedSends 2) and closes the exchange in flight.
     */
    public static void drawWaitingScreen(final Graphics g) {
        // Tested on every call, so once the frame counter passes 1200 the disconnect steps repeat
        // on each draw while the state stays 2.
        if (DrawUtil.frameCount > 1200 && GameLoop.state == 2) {
            MessageHandler.setFailedSends((byte)2);
            MessageHandler.dispatching = false;
            HttpPacketSender.closeConnection();
        }
        // A 92 px wide frame at (width - 86) / 2 - 2 puts its center about one pixel right of the
        // screen center. On a 176 px screen the frame starts at x 43.
        drawFrame(g, (ScreenSize.width - 86 >> 1) - 2, 83, 92, 34);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(16777215);
        StringBuffer s = new StringBuffer("\u8bf7\u7b49\u5f85");
        // Shows 0 to 3 dots and changes every 4 frames. Frame 13 gives 13 >> 2 = 3 dots, and frame
        // 16 wraps back to 0.
        int dots = (DrawUtil.frameCount >> 2) % 4;
        for (byte i = 0; i < dots; ++i) {
            s.append(".");
        }
        // The x is centered on the width of the text with all three dots, so the text stays put
        // while the dots grow. Subtraction binds tighter than the shift, so the whole difference
        // is halved. The y centers one font line in a 34 px band.
        g.drawString(s.toString(), ScreenSize.width - DrawUtil.font.stringWidth("\u8bf7\u7b49\u5f85...") >> 1, 80 + (34 - DrawUtil.font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Bare font height with no spacing. The list, choice and message widgets add 2 px to it, and
     * the confirm box adds 1 px.
     */
    public static int getLineHeight() {
        return DrawUtil.getFont().getHeight();
    }
    
    /**
     * 123 is the 153 px panel height minus 15 px of padding at top and bottom. A 13 px font gives
     * 123 / 13 = 9 rows, cached after the first call.
     */
    public static int getMaxVisibleRows() {
        if (UiPanel.cachedRowCount == -1) {
            UiPanel.cachedRowCount = 123 / getLineHeight();
        }
        return UiPanel.cachedRowCount;
    }
    
    /**
     * Top of the first row of drawSelectListRange, drawPlainListRange and getRowY, 15 px below the
     * panel top.
     */
    public static int getListTop() {
        return UiPanel.panelTop + 15;
    }
    
    /**
     * Draws every entry of lines, scrolled to start at index first.
     */
    public static void drawSelectList(final Graphics g, final String[] lines, final int selectedIndex, final int first, int x) {
        drawSelectListRange(g, lines, selectedIndex, first, x, lines.length);
    }
    
    /**
     * The x is shifted by 12 and the text drawn at 15 + x, so the text begins 27 px right of the x
     * passed in. fontHeight is read from g before its font is switched, so the vertical centering
     * offset uses whichever font g held on entry and is 0 when it is the same font.
     */
    public static void drawSelectListRange(final Graphics g, final String[] lines, final int selectedIndex, final int first, int x, final int count) {
        x += 12;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int rowHeight = getLineHeight();
        int fontHeight = g.getFont().getHeight();
        int top = getListTop();
        g.setFont(DrawUtil.getFont());
        byte i = 0;
        // Stops at the row limit or at count, whichever comes first. Example: count 12, first 4
        // and 9 rows gives 8 rows, showing indices 4 to 11.
        while (i < getMaxVisibleRows() & i + first < count) {
            if (i + first == selectedIndex) {
                // Anchored at its right, so the cursor ends just left of the text start.
                g.drawImage(DrawHelper.getCursorImage(), 15 + x - 2, top + i * rowHeight + (rowHeight - fontHeight) / 2 + 2, Graphics.TOP | Graphics.RIGHT);
                // The selected row also takes the highlight color, and the other rows are white.
                g.setColor(9699257);
            }
            else {
                g.setColor(16777215);
            }
            g.drawString(lines[i + first], 15 + x, top + i * rowHeight + (rowHeight - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
            ++i;
        }
    }
    
    /**
     * Same layout as drawSelectList but with no cursor image. Only the color marks the selected
     * row.
     */
    public static void drawPlainList(final Graphics g, final String[] lines, final int selectedIndex, final int first, int x) {
        drawPlainListRange(g, lines, selectedIndex, first, x, lines.length);
    }
    
    private static void drawPlainListRange(final Graphics g, final String[] lines, final int selectedIndex, final int first, int x, final int count) {
        x += 12;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int rowHeight = getLineHeight();
        int fontHeight = g.getFont().getHeight();
        int top = getListTop();
        int visible = count - first;
        // visible is count - first, so a first at or past count draws nothing.
        for (byte i = 0; i < getMaxVisibleRows() & i < visible; ++i) {
            if (i + first == selectedIndex) {
                g.setColor(9699257);
            }
            else {
                g.setColor(16777215);
            }
            g.drawString(lines[i + first], 15 + x, top + i * rowHeight + (rowHeight - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Matches the row tops of the list helpers, without their centering offset, so callers can
     * place extra graphics on a given row.
     */
    public static int getRowY(final int row) {
        return getListTop() + getLineHeight() * row;
    }
    
    /**
     * When Dialog2 has entries the hints move up 40 px (53 instead of 13 px above the screen
     * bottom). The two hints sit 2 px from the left edge and 28 px from the right edge.
     */
    public static void drawFooterButtons(final Graphics g) {
        short y;
        if (Dialog2.getCount() > 0) {
            y = (short)(ScreenSize.height - 3 - 53);
        }
        else {
            y = (short)(ScreenSize.height - 3 - 13);
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        DrawHelper.drawKeyHint(g, 2, y, 0, 0);
        DrawHelper.drawKeyHint(g, ScreenSize.width - 3 - 25, y, 0, 13);
    }
    
    /**
     * Uses the same positions as drawFooterButtons but passes 26 and 39 as the last drawKeyHint
     * argument instead of 0 and 13.
     */
    public static void drawSecondaryFooter(final Graphics g) {
        short y;
        if (Dialog2.getCount() > 0) {
            y = (short)(ScreenSize.height - 3 - 53);
        }
        else {
            y = (short)(ScreenSize.height - 3 - 13);
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        DrawHelper.drawKeyHint(g, 2, y, 0, 26);
        DrawHelper.drawKeyHint(g, ScreenSize.width - 3 - 25, y, 0, 39);
    }
    
    /**
     * Draws two labels on the panel's bottom line, left-aligned and right-aligned.
     */
    public static void drawLabelPair(final Graphics g, final String left, final String right, final int color, final int x, final int y, final int w, final int h) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(color);
        // Both labels are bottom-anchored 3 px above the bottom edge, the left one 3 px in and the
        // right one 4 px in.
        g.drawString(left, x + 3, y + h - 3, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, x + w - 4, y + h - 3, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    /**
     * The rectangle passed in is the inner area. The frame grows by 4 px on each side horizontally
     * and 3 px vertically, so 100x50 at (10,20) becomes 108x56 at (6,17).
     */
    public static void drawFrame(final Graphics g, int x, int y, int w, int h) {
        x -= 4;
        y -= 3;
        w += 8;
        h += 6;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(9726464);
        // The 4 px inset leaves room for the five 1 px edge lines, inset 0 to 4, drawn next.
        g.fillRect(x + 4, y + 4, w - 8, h - 8);
        // Edges are drawn from the outermost line inwards, one color per inset, then the four
        // corner images go on top of their ends.
        drawFrameEdges(g, 7877412, 0, x, y, w, h);
        drawFrameEdges(g, 16770209, 1, x, y, w, h);
        drawFrameEdges(g, 16758528, 2, x, y, w, h);
        drawFrameEdges(g, 7877412, 3, x, y, w, h);
        drawFrameEdges(g, 7229184, 4, x, y, w, h);
        // The top-left corner is drawn as stored. The other three go through drawSprite with a
        // transform each, so one image serves all four corners.
        g.drawImage(DrawHelper.getFrameCornerImage(), x, y, Graphics.TOP | Graphics.LEFT);
        // Each corner is a 14 px image. The transform constants are passed on to
        // DrawUtil.drawSprite unchanged.
        DrawUtil.drawSprite(g, DrawHelper.getFrameCornerImage(), x + w - 14, y, 8192);
        DrawUtil.drawSprite(g, DrawHelper.getFrameCornerImage(), x, y + h - 14, 16384);
        DrawUtil.drawSprite(g, DrawHelper.getFrameCornerImage(), x + w - 14, y + h - 14, 180);
    }
    
    /**
     * Horizontal edges skip 10 px at each end and vertical edges start 14 px down, which leaves
     * the ends for the 14 px corner images. The bottom edge is shifted left by its inset. For a
     * 108 px wide frame each horizontal line is 88 px long.
     */
    private static void drawFrameEdges(final Graphics g, final int color, final int inset, final int x, final int y, final int w, final int h) {
        g.setColor(color);
        g.fillRect(x + 10, y + inset, w - 20, 1);
        g.fillRect(x + 10 - inset, y + h - 1 - inset, w - 20, 1);
        g.fillRect(x + inset, y + 14, 1, h - 20);
        g.fillRect(x + w - inset - 1, y + 14, 1, h - 20);
    }
    
    /**
     * Alignment 0 places the box at contentLeft, 2 centers it on the screen, and 1 puts it at x
     * 33. Any other value leaves x and w at 0, which makes msgWidth -32.
     */
    public static void showMessageBox(final String text, final byte alignment) {
        UiPanel.msgMaxLines = 4;
        UiPanel.msgMinLines = 1;
        UiPanel.msgScroll = 0;
        int x = 0;
        int w = 0;
        if (alignment == 0) {
            x = UiPanel.contentLeft;
            w = 132;
        }
        else if (alignment == 2) {
            x = (ScreenSize.width - 132) / 2;
            w = 132;
        }
        else if (alignment == 1) {
            x = 33;
            w = 132;
        }
        // 16 px of inner margin on each side, so the 132 px box wraps text to 100 px.
        UiPanel.msgX = x + 16;
        UiPanel.msgWidth = w - 32;
        UiPanel.msgLineHeight = DrawUtil.getFont().getHeight() + 2;
        UiPanel.msgScroll = 0;
        UiPanel.msgLines = DrawUtil.wrapText(text, DrawUtil.getFont(), UiPanel.msgWidth);
        // Centers the box vertically on the lines it will show, capped at msgMaxLines. With a 208
        // px screen and 14 px lines, 2 lines put the text at y 90 and 6 lines use 4 lines, giving
        // y 76.
        if (UiPanel.msgLines.length <= UiPanel.msgMaxLines) {
            UiPanel.msgY = ScreenSize.height - UiPanel.msgLineHeight * UiPanel.msgLines.length >> 1;
        }
        else {
            UiPanel.msgY = ScreenSize.height - UiPanel.msgLineHeight * UiPanel.msgMaxLines >> 1;
        }
    }
    
    /**
     * Returns true only for keys 5, 21 and 22, which also clear boxActive. Key 3 scrolls up and
     * key 1 scrolls down. These and all other keys return false and the box stays open.
     */
    public static boolean handleKey(final int key) {
        if (key == 5 || key == 21 || key == 22) {
            UiPanel.boxActive = false;
            return true;
        }
        if (key == 3) {
            scrollMsgUp();
        }
        else if (key == 1) {
            scrollMsgDown();
        }
        return false;
    }
    
    public static void scrollMsgUp() {
        if (UiPanel.msgScroll > 0) {
            --UiPanel.msgScroll;
        }
    }
    
    /**
     * Advances only while lines remain below the 4-line window. With 7 lines msgScroll stops at 3.
     */
    public static void scrollMsgDown() {
        if (UiPanel.msgScroll + UiPanel.msgMaxLines < UiPanel.msgLines.length) {
            ++UiPanel.msgScroll;
        }
    }
    
    public static void drawMessageBox(final Graphics g) {
        drawMessageBody(g, UiPanel.msgY);
    }
    
    /**
     * The frame starts 4 px above the text and is lines * msgLineHeight + 12 tall. With 2 lines of
     * 14 px that is 40 px. Empty text still gets a one-line frame and draws no text.
     */
    private static void drawMessageBody(final Graphics g, int y) {
        g.setColor(16565);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int lines = (UiPanel.msgLines.length > UiPanel.msgMaxLines) ? UiPanel.msgMaxLines : UiPanel.msgLines.length;
        if (lines < UiPanel.msgMinLines) {
            lines = UiPanel.msgMinLines;
        }
        drawFrame(g, UiPanel.msgX, y - 4, UiPanel.msgWidth, UiPanel.msgLineHeight * lines + 8 + 4);
        g.setColor(16777215);
        g.setFont(DrawUtil.getFont());
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        for (int i = 0; i < lines & i < UiPanel.msgLines.length; ++i) {
            // msgScroll + i stays in range because scrollMsgDown keeps msgScroll at or below
            // length - msgMaxLines.
            g.drawString(UiPanel.msgLines[UiPanel.msgScroll + i], UiPanel.msgX, y + i * UiPanel.msgLineHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (UiPanel.msgScroll + UiPanel.msgMaxLines < UiPanel.msgLines.length) {
            // There is only a down arrow, centered under the text and 2 px below the fourth line
            // slot.
            DrawHelper.drawDownArrow(g, UiPanel.msgX + UiPanel.msgWidth / 2 - 3, y + UiPanel.msgLineHeight * UiPanel.msgMaxLines + 2);
        }
    }
    
    /**
     * Uses the two default labels for yes and no.
     */
    public static void showConfirm(final String text, final byte alignment) {
        showConfirmDialog(text, "\u662f", "\u5426", alignment);
    }
    
    /**
     * Uses the same alignment rules as showMessageBox. The line count is not capped, so long text
     * makes a tall box, and the centering can put confirmY above the screen top.
     */
    public static void showConfirmDialog(final String text, final String yes, final String no, final byte alignment) {
        int x = 0;
        int w = 0;
        if (alignment == 0) {
            x = UiPanel.contentLeft;
            w = 132;
        }
        else if (alignment == 2) {
            x = ScreenSize.width - 132 >> 1;
            w = 132;
        }
        else if (alignment == 1) {
            x = 33;
            w = 132;
        }
        UiPanel.confirmX = x + 16;
        UiPanel.confirmWidth = w - 32;
        UiPanel.confirmLineHeight = DrawUtil.getFont().getHeight() + 1;
        UiPanel.confirmLines = DrawUtil.wrapText(text, DrawUtil.getFont(), UiPanel.confirmWidth);
        // Centers on the text lines alone, so the extra label line hangs below the screen center.
        UiPanel.confirmY = ScreenSize.height - UiPanel.confirmLineHeight * UiPanel.confirmLines.length >> 1;
        UiPanel.yesLabel = yes;
        UiPanel.noLabel = no;
    }
    
    /**
     * Has no key handling of its own. It draws the frame, the text lines, then the two labels on
     * the row after the last line.
     */
    public static void drawConfirm(final Graphics g) {
        g.setColor(16565);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int lines = UiPanel.confirmLines.length;
        // The extra line below the text holds the yes label on the left and the no label on the
        // right.
        drawFrame(g, UiPanel.confirmX, UiPanel.confirmY, UiPanel.confirmWidth, UiPanel.confirmLineHeight * (lines + 1));
        g.setColor(16777215);
        g.setFont(DrawUtil.getFont());
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        for (int i = 0; i < lines; ++i) {
            g.drawString(UiPanel.confirmLines[i], UiPanel.confirmX, UiPanel.confirmY + i * UiPanel.confirmLineHeight, Graphics.TOP | Graphics.LEFT);
        }
        // The yes label sits 4 px in from the left of the text area and the no label 5 px in from
        // the right, both on row number lines.
        g.drawString(UiPanel.yesLabel, UiPanel.confirmX + 4, UiPanel.confirmY + lines * UiPanel.confirmLineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString(UiPanel.noLabel, UiPanel.confirmX + UiPanel.confirmWidth - 5, UiPanel.confirmY + lines * UiPanel.confirmLineHeight, Graphics.TOP | Graphics.RIGHT);
    }
    
    /**
     * Race ids are 1-based. An id of 0 or above 2 makes the array access throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getRaceName(final byte raceId) {
        return UiPanel.raceNames[raceId - 1];
    }
    
    /**
     * Both ids are 1-based, with class ids 1 to 3 within each of the two races.
     */
    public static String getClassName(final byte raceId, final byte classId) {
        return UiPanel.classNames[raceId - 1][classId - 1];
    }
    
    /**
     * The race id is 1-based but the job id indexes the row as given, so job 1 returns the second
     * name of the row.
     */
    public static String getJobName(final byte raceId, final byte jobId) {
        return UiPanel.jobNames[raceId - 1][jobId];
    }
    
    public static String getItemName(final short itemId) {
        return TextResources.getInstance().findItemDescription(itemId);
    }
    
    /**
     * These overloads fill in defaults: price shown, deposit price hidden and a 100 percent price
     * modifier.
     */
    public static StringBuffer buildItemDescription(final String sellerPrefix, final String suffix, final Item2 item) {
        return buildItemDescription(sellerPrefix, suffix, item, true, false, (byte)100);
    }
    
    public static StringBuffer buildItemDescription(final String sellerPrefix, final String suffix, final Item2 item, final boolean showPrice) {
        return buildItemDescription(sellerPrefix, suffix, item, showPrice, false, (byte)100);
    }
    
    public static StringBuffer buildItemDescription(final String sellerPrefix, final String suffix, final Item2 item, final boolean showPrice, final boolean showDepositPrice) {
        return buildItemDescription(sellerPrefix, suffix, item, showPrice, showDepositPrice, (byte)100);
    }
    
    /**
     * Builds one string with "/m" before each field after the bracketed prefix, in this order:
     * enhance level, race and class limits, requirements, stats, effects, price, deposit price,
     * suffix, and durability last. def comes from ItemCache and supplies the requirements and the
     * maximum durability.
     */
    public static StringBuffer buildItemDescription(final String sellerPrefix, final String suffix, final Item2 item, boolean showPrice, final boolean showDepositPrice, final byte priceModifierPercent) {
        PlayerData def = ItemCache.getItem(item.itemId);
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("\u300e").append(sellerPrefix).append("\u300f").toString());
        // The enhance level follows the bracketed prefix directly, as "+N".
        if (item.enhanceLevel > 0) {
            sb.append("+");
            sb.append(item.enhanceLevel);
        }
        // Type 12 only turns the price off. Types 0 to 9, 16 and 19 get the full stat listing. Any
        // other type gets only the price, deposit and suffix parts.
        byte itemType = item.getType();
        String extra = "";
        int durCapacity = 0;
        switch (itemType) {
            case 12: {
                showPrice = false;
                break;
            }
            case 19:
            case 16:
            case 9:
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
            case 0: {
                boolean hasRestriction = false;
                // bonus[0] and bonus[1] are shown as "+N" after the stat chosen by bonusType
                // below, and only when positive.
                byte weaponDmgPlus = item.bonus[0];
                byte weaponHitPlus = item.bonus[1];
                // Race 0 or 3 shows no race, and then no class or job name follows.
                if (def.race > 0 && def.race != 3) {
                    hasRestriction = true;
                    sb.append("/m").append(getRaceName(def.race));
                }
                // The job and class names are the race's own, so they follow only a race name:
                // an item of any race (0 or 3) has no row in their tables.
                if (itemType == 16) {
                    // The job name is joined to the race name with no separator, and only for type
                    // 16 items with a positive rank.
                    if (hasRestriction && def.rank > 0) {
                        sb.append(getJobName(def.race, def.rank));
                    }
                }
                // The class name follows a colon. Profession 0 or 3 shows nothing.
                if (hasRestriction && def.profession > 0 && def.profession != 3) {
                    hasRestriction = true;
                    sb.append(":").append(getClassName(def.race, def.profession));
                }
                // When a race was shown the level joins it with "/" instead of "/m", so it
                // continues the race field. Example: race 1 and level 10 give "/m" + race + ":" +
                // class + "/" + level text + "10".
                if (def.requiredLevel > 0) {
                    if (hasRestriction) {
                        sb.append("/");
                    }
                    else {
                        sb.append("/m");
                    }
                    sb.append(new StringBuffer("\u9700\u8981\u7b49\u7ea7").append(def.requiredLevel).toString());
                }
                if (def.requiredAgility > 0) {
                    sb.append("/m");
                    sb.append(new StringBuffer("\u9700\u8981\u654f\u6377\uff1a").append(def.requiredAgility).toString());
                }
                if (def.requiredStrength > 0) {
                    sb.append("/m");
                    sb.append(new StringBuffer("\u9700\u8981\u529b\u91cf\uff1a").append(def.requiredStrength).toString());
                }
                if (def.requiredIntelligence > 0) {
                    sb.append("/m");
                    sb.append(new StringBuffer("\u9700\u8981\u667a\u529b\uff1a").append(def.requiredIntelligence).toString());
                }
                // bonusType 3 adds bonus[1] to dodge and bonus[0] to defense. 1 adds bonus[0] to
                // the minimum and bonus[1] to the maximum physical attack, and 2 does the same for
                // magic attack. Example: attack 10 to 15, type 1, bonus {3, 2} gives "10+3~15+2".
                byte subType = item.bonusType;
                if (item.dodge > 0) {
                    sb.append("/m");
                    sb.append(new StringBuffer("\u56de\u907f:").append(item.dodge).toString());
                    if (subType == 3 && weaponHitPlus > 0) {
                        sb.append("+");
                        sb.append(weaponHitPlus);
                    }
                }
                if (item.defense > 0) {
                    sb.append("/m");
                    sb.append(new StringBuffer("\u7269\u9632:").append(item.defense).toString());
                    if (subType == 3 && weaponDmgPlus > 0) {
                        sb.append("+");
                        sb.append(weaponDmgPlus);
                    }
                }
                if (item.minAttack > 0) {
                    sb.append("/m");
                    sb.append(new StringBuffer("\u7269\u653b").append(item.minAttack).toString());
                    if (subType == 1 && weaponDmgPlus > 0) {
                        sb.append("+");
                        sb.append(weaponDmgPlus);
                    }
                    sb.append(new StringBuffer("~").append(item.maxAttack).toString());
                    if (subType == 1 && weaponHitPlus > 0) {
                        sb.append("+");
                        sb.append(weaponHitPlus);
                    }
                }
                if (item.minMagicAttack > 0) {
                    sb.append("/m");
                    sb.append(new StringBuffer("\u9b54\u653b").append(item.minMagicAttack).toString());
                    if (subType == 2 && weaponDmgPlus > 0) {
                        sb.append("+");
                        sb.append(weaponDmgPlus);
                    }
                    sb.append(new StringBuffer("~").append(item.maxMagicAttack).toString());
                    if (subType == 2 && weaponHitPlus > 0) {
                        sb.append("+");
                        sb.append(weaponHitPlus);
                    }
                }
                // Each positive effect type adds a "/m" and a label with its value. Types 20 to 22
                // and 25 to 39 add "%". Types 23 and 24 show no value. Type 0 adds nothing, and a
                // type above 39 adds only the "/m". Example: type 20 with value 30 appends its
                // label and "30%".
                byte magicMax = (byte)item.effectTypes.length;
                for (byte mi = 0; mi < magicMax; ++mi) {
                    if (item.effectTypes[mi] > 0) {
                        sb.append("/m");
                    }
                    switch (item.effectTypes[mi]) {
                        case 1: {
                            sb.append(new StringBuffer("\u6062\u590dHP").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 2: {
                            sb.append(new StringBuffer("\u589e\u52a0HP\u4e0a\u9650").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 3: {
                            sb.append(new StringBuffer("\u6062\u590dMP").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 4: {
                            sb.append(new StringBuffer("\u589e\u52a0MP\u4e0a\u9650").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 5: {
                            sb.append(new StringBuffer("\u9644\u52a0\u529b\u91cf").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 6: {
                            sb.append(new StringBuffer("\u9644\u52a0\u654f\u6377").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 7: {
                            sb.append(new StringBuffer("\u9644\u52a0\u667a\u529b").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 8: {
                            sb.append(new StringBuffer("\u9644\u52a0\u653b\u51fb").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 9: {
                            sb.append(new StringBuffer("\u9644\u52a0\u547d\u4e2d").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 10: {
                            sb.append(new StringBuffer("\u9644\u52a0\u9632\u5fa1").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 11: {
                            sb.append(new StringBuffer("HP\u5438\u6536").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 12: {
                            sb.append(new StringBuffer("\u9644\u52a0\u9b54\u9632").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 13: {
                            sb.append(new StringBuffer("MP\u5438\u6536").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 14: {
                            sb.append(new StringBuffer("\u9644\u52a0\u56de\u907f").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 15: {
                            sb.append(new StringBuffer("\u79fb\u52a8\u901f\u5ea6\u589e\u52a0").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 16: {
                            sb.append(new StringBuffer("\u9644\u52a0\u9b54\u6cd5\u6210\u529f\u7387").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 17: {
                            sb.append(new StringBuffer("\u9644\u52a0\u9b54\u653b").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 18: {
                            sb.append(new StringBuffer("\u9644\u52a0\u7ecf\u9a8c").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 19: {
                            sb.append(new StringBuffer("\u9644\u52a0\u91d1\u94b1").append(item.effectValues[mi]).toString());
                            break;
                        }
                        case 20: {
                            sb.append(new StringBuffer("\u6062\u590dHP").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 21: {
                            sb.append(new StringBuffer("\u6062\u590dMP").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 22: {
                            sb.append(new StringBuffer("\u540c\u65f6\u6062\u590dHPMP").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 23: {
                            sb.append("\u65e0\u89c6\u5bf9\u65b9\u56de\u907f");
                            break;
                        }
                        case 24: {
                            sb.append("\u65e0\u89c6\u5bf9\u65b9\u9632\u5fa1");
                            break;
                        }
                        case 25: {
                            sb.append(new StringBuffer("\u4f24\u5bb3\u9644\u52a0\u529b\u91cf").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 26: {
                            sb.append(new StringBuffer("\u4f24\u5bb3\u9644\u52a0\u654f\u6377").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 27: {
                            sb.append(new StringBuffer("\u4f24\u5bb3\u9644\u52a0\u667a\u529b").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 28: {
                            sb.append(new StringBuffer("HP\u4e0a\u9650\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 29: {
                            sb.append(new StringBuffer("MP\u4e0a\u9650\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 30: {
                            sb.append(new StringBuffer("\u529b\u91cf\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 31: {
                            sb.append(new StringBuffer("\u654f\u6377\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 32: {
                            sb.append(new StringBuffer("\u667a\u529b\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 33: {
                            sb.append(new StringBuffer("\u653b\u51fb\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 34: {
                            sb.append(new StringBuffer("\u547d\u4e2d\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 35: {
                            sb.append(new StringBuffer("\u9632\u5fa1\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 36: {
                            sb.append(new StringBuffer("\u9b54\u9632\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 37: {
                            sb.append(new StringBuffer("\u56de\u907f\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 38: {
                            sb.append(new StringBuffer("\u9b54\u653b\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                        case 39: {
                            sb.append(new StringBuffer("\u7ecf\u9a8c\u9644\u52a0").append(item.effectValues[mi]).append("%").toString());
                            break;
                        }
                    }
                }
                // Durability is kept in extra and added after the suffix, so it always ends the
                // description. It is also kept in durCapacity for the price step.
                durCapacity = ItemCache.getItem(item.itemId).maxDurability;
                if (durCapacity > 0) {
                    extra = new StringBuffer(String.valueOf(extra)).append("/m").toString();
                    extra = new StringBuffer(String.valueOf(extra)).append("\u8010\u4e45:").append(item.durability).append("/").append(durCapacity).toString();
                    break;
                }
                break;
            }
        }
        // The price scales by the modifier and by the durability left. Example: price 1000,
        // modifier 80 and durability 50 of 100 give 1000 * 80 * 50 / 10000 = 400. Items with no
        // durability use 1/1 and pay the full modified price. The product is an int, so price
        // times percent times durability must stay below 2^31.
        if (showPrice && item.price > 0) {
            short curDur = item.durability;
            if (durCapacity == 0) {
                durCapacity = 1;
                curDur = 1;
            }
            int price = item.price * priceModifierPercent * curDur / (100 * durCapacity);
            sb.append("/m");
            sb.append(new StringBuffer("\u4ef7\u683c:").append(formatMoney(price)).toString());
        }
        // The deposit price is the raw price, with no modifier, no durability scaling and no money
        // formatting.
        if (showDepositPrice && item.price > 0) {
            sb.append("/m");
            sb.append(new StringBuffer("\u5f00\u5929\u5e01:").append(item.price).toString());
        }
        // An empty suffix adds nothing. A null suffix throws NullPointerException in equals.
        if (!suffix.equals("")) {
            sb.append("/m");
            sb.append(suffix);
        }
        if (extra != "") {
            sb.append(extra);
        }
        return sb;
    }
    
    /**
     * Draws at most 3 slots starting at firstSlot. Arrows appear only when there are more than 3
     * slots in all.
     */
    private static void drawImageRow(final Graphics g, final int x, final int listTop, final int total, final int firstSlot, final int highlighted, final Image[] icons, final boolean skipHighlight, final boolean showArrows) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int remaining = total - firstSlot;
        for (int i = 0; i < 3 & i < remaining; ++i) {
            drawSlot(g, x, listTop, i, firstSlot, highlighted, icons[firstSlot + i], skipHighlight);
        }
        if (total > 3) {
            drawScrollArrows(g, x, listTop, total, firstSlot);
        }
    }
    
    /**
     * Slots are 24 px apart and start 1 px below listTop. Scene 4 uses the alternate slot image.
     * Icons go 6 px in and 5 px down, and a null icon leaves the slot empty.
     */
    public static void drawSlot(final Graphics g, final int x, final int listTop, final int i, final int firstSlot, final int selected, final Image icon, final boolean skipHighlight) {
        int y = listTop + i * 24 + 1;
        if (GameController.sceneId == 4) {
            g.drawImage(DrawHelper.getSlotImageAlt(), x, y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.drawImage(DrawHelper.getSlotImage(), x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (icon != null) {
            g.drawImage(icon, x + 6, y + 5, Graphics.TOP | Graphics.LEFT);
        }
        // The highlight test uses the absolute index, firstSlot + i. skipHighlight hides the
        // cursor even on the selected slot.
        if (selected == firstSlot + i && !skipHighlight) {
            // A slot in the right half of the screen gets the cursor to its left, 9 px before it.
            // Otherwise the cursor is drawn with drawSprite and transform 8192 at x + 32, on the
            // slot's right.
            if (x > ScreenSize.width >> 1) {
                g.drawImage(DrawHelper.getCursorImage(), x - 14 + 5, y + 9, Graphics.TOP | Graphics.LEFT);
            }
            else {
                DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), x + 37 - 5, y + 9, 8192);
            }
        }
    }
    
    /**
     * Both arrows are centered at x + 15. The up arrow sits 11 px above listTop and the down arrow
     * sits 4 px below the three 24 px slots, at listTop + 76.
     */
    public static void drawScrollArrows(final Graphics g, final int x, final int listTop, final int total, final int firstSlot) {
        if (firstSlot > 0) {
            DrawHelper.drawUpArrow(g, x + 18 - 3, listTop - 4 - 7);
        }
        if (firstSlot + 3 < total) {
            DrawHelper.drawDownArrow(g, x + 18 - 3, listTop + 72 + 4);
        }
    }
    
    /**
     * Wraps the text in parentheses.
     */
    public static void drawTip(final Graphics g, final String text, final int x, final int y) {
        drawTip(g, text, x, y, true);
    }
    
    /**
     * Draws centered in the tip color, and wraps the text in parentheses by default.
     */
    public static void drawTip(final Graphics g, String text, final int x, final int y, final boolean brackets) {
        g.setColor(11121663);
        g.setFont(DrawUtil.getFont());
        if (brackets) {
            text = new StringBuffer("(").append(text).append(")").toString();
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * The arrows go in the column at rightX + 133. The up arrow sits 2 px above top + offset and
     * the down arrow 5 px above the end of the visible rows. first, visible and total follow the
     * same scroll rule as the other lists.
     */
    public static void drawPageArrows(final Graphics g, final int rightX, int top, final int offset, final int total, final int first, final int visible, final int rowH) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int ax = rightX + 133;
        int ay = top + offset;
        if (first > 0) {
            DrawHelper.drawUpArrow(g, ax, ay + 5 - 7);
        }
        if (first + visible < total) {
            DrawHelper.drawDownArrow(g, ax, ay + visible * rowH - 5);
        }
    }
    
    public static boolean isBoxActive() {
        return UiPanel.boxActive;
    }
    
    public static void setBoxActive(final boolean v) {
        UiPanel.boxActive = v;
    }
    
    public static boolean isSelectFlag() {
        return UiPanel.selectFlag;
    }
    
    public static void setSelectFlag(final boolean v) {
        UiPanel.selectFlag = v;
    }
    
    public static int getSelectedIndex() {
        return UiPanel.selectedIndex;
    }
    
    public static void setSelectedIndex(final int v) {
        UiPanel.selectedIndex = v;
    }
    
    public static int getGridCols() {
        return UiPanel.gridCols;
    }
    
    private static int getGridRowsPerPage() {
        return UiPanel.gridRowsPerPage;
    }
    
    private static int getGridX() {
        return UiPanel.gridX;
    }
    
    private static int getGridY() {
        return UiPanel.gridY;
    }
    
    public static int getGridScroll() {
        return UiPanel.gridScroll;
    }
    
    public static byte getGridSelected() {
        return UiPanel.gridSelected;
    }
    
    /**
     * With firstTime it resets to the first page and selects item 0, or -1 when empty. Otherwise
     * it only repairs the cursor after the list shrank. Example with a 16-cell page: scroll 16 and
     * selection 17, and size drops to 16, so the selection becomes 15 and the page steps back to
     * 0.
     */
    public static void setGridCursor(final boolean firstTime, final int size) {
        if (firstTime) {
            UiPanel.gridScroll = 0;
            UiPanel.gridSelected = (byte)((size > 0) ? 0 : -1);
            return;
        }
        if (size <= 0) {
            UiPanel.gridSelected = -1;
            return;
        }
        if (UiPanel.gridSelected >= size) {
            UiPanel.gridSelected = (byte)(size - 1);
            if (UiPanel.gridScroll > UiPanel.gridSelected) {
                UiPanel.gridScroll -= UiPanel.gridCols * UiPanel.gridRowsPerPage;
            }
        }
    }
    
    /**
     * Example with a 13 px font: (123 - 13) / 22 = 5 rows and gridX = (132 - 88) / 2 = 22, and the
     * 110 px of rows fill the height exactly, so gridY is 15. With a 14 px font: 4 rows and gridY
     * = 15 + (109 - 88) / 2 = 25. The selection stays -1 until setGridCursor runs.
     */
    public static void initGrid() {
        UiPanel.gridCols = 4;
        UiPanel.gridRowsPerPage = (123 - getLineHeight() * 1) / 22;
        UiPanel.gridX = (132 - UiPanel.gridCols * 22) / 2;
        UiPanel.gridY = 15 + (123 - getLineHeight() * 1 - UiPanel.gridRowsPerPage * 22) / 2;
        UiPanel.gridScroll = 0;
        UiPanel.gridSelected = -1;
    }
    
    /**
     * Stored as given, with no check against the page or the item count. drawItemGrid uses it for
     * the cursor, the popup and the item lookup.
     */
    public static void setGridSelected(final byte index) {
        UiPanel.gridSelected = index;
    }
    
    public static void setGridScroll(final int scroll) {
        UiPanel.gridScroll = scroll;
    }
    
    /**
     * Direction 3 moves up a row, 1 down a row, 0 left and 2 right. The cursor never wraps. Up and
     * down move the page by a whole page when the cursor leaves it.
     */
    public static void moveGridCursor(final int direction, final int size) {
        if (size <= 0) {
            return;
        }
        // Pulls a cursor that lies past a shrunken list back to the last item before moving.
        if (UiPanel.gridSelected >= size) {
            UiPanel.gridSelected = (byte)(size - 1);
        }
        if (direction == 3) {
            // Nothing happens on the top row.
            if (UiPanel.gridSelected - UiPanel.gridCols < 0) {
                return;
            }
            UiPanel.gridSelected -= UiPanel.gridCols;
            if (UiPanel.gridScroll > UiPanel.gridSelected) {
                UiPanel.gridScroll -= UiPanel.gridCols * UiPanel.gridRowsPerPage;
            }
        }
        else if (direction == 1) {
            // Compares the cursor's row with the last row, (size - 1) / cols. Example with size 10
            // and 4 columns: rows are 0 to 2, moving down from 5 lands on 9, and from 6 it lands
            // on 10, which is then clamped to 9.
            if (UiPanel.gridSelected / UiPanel.gridCols >= (size - 1) / UiPanel.gridCols) {
                return;
            }
            UiPanel.gridSelected += UiPanel.gridCols;
            if (UiPanel.gridSelected >= size) {
                UiPanel.gridSelected = (byte)(size - 1);
            }
            // The page advances by exactly one page once the cursor reaches the first item of the
            // next page.
            if (UiPanel.gridScroll + UiPanel.gridCols * UiPanel.gridRowsPerPage <= UiPanel.gridSelected) {
                UiPanel.gridScroll += UiPanel.gridCols * UiPanel.gridRowsPerPage;
            }
        }
        else if (direction == 0) {
            // Stops in the first column. A cursor of -1 also stops here because -1 % 4 is -1,
            // while moving right takes it from -1 to 0.
            if (UiPanel.gridSelected % UiPanel.gridCols <= 0) {
                return;
            }
            UiPanel.gridSelected -= 1;
        }
        else if (direction == 2 && (UiPanel.gridSelected % UiPanel.gridCols < UiPanel.gridCols - 1 & UiPanel.gridSelected < size - 1)) {
            UiPanel.gridSelected += 1;
        }
    }
    
    /**
     * itemCount is the number of items, and it gates all the item drawing. cellCount only
     * bounds how many empty cells are drawn. With indirect set, slot n shows items[indices[n]].
     * The cells are drawn column by column, and each column stops at the first position past
     * cellCount.
     */
    private static void drawItemGrid(final Graphics g, final int slotX, final int slotY, final int itemCount, final int cellCount, final int[] indices, final Item2[] items, final boolean indirect, final boolean showPrice, final byte priceMode, final byte priceModifierPercent, final boolean showStackCount) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // Example: cellCount 10, 4 columns and 5 rows. Column 0 draws positions 0, 4 and 8 and
        // stops at 12. Column 1 draws 1, 5 and 9. Columns 2 and 3 stop at 10 and 11, giving 10
        // cells.
        for (int col = 0; col < getGridCols(); ++col) {
            for (int row = 0; row < getGridRowsPerPage(); ++row) {
                int pos = col + row * getGridCols() + getGridScroll();
                if (pos >= cellCount) {
                    break;
                }
                boolean isSelected = pos == getGridSelected();
                // An empty grid shows no highlighted cell, even when the cursor index matches a
                // position.
                if (itemCount <= 0) {
                    isSelected = false;
                }
                // Each cell image sits 1 px inside its 22 px slot.
                g.drawImage(isSelected ? DrawHelper.selectedCellImage() : DrawHelper.cellImage(), slotX + getGridX() + col * 22 + 1, slotY + getGridY() + row * 22 + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (itemCount > 0) {
            int visible = getGridCols() * getGridRowsPerPage();
            // Items are walked in row-major order from the page start and stop at itemCount. Cells
            // hold item icons, and empty or id-0 slots are skipped.
            for (int j = 0; j < visible & j + getGridScroll() < itemCount; ++j) {
                int px = slotX + getGridX() + j % getGridCols() * 22;
                int py = slotY + getGridY() + j / getGridCols() * 22;
                Item2 itm = null;
                if (!indirect) {
                    itm = items[j + getGridScroll()];
                }
                else {
                    itm = items[indices[j + getGridScroll()]];
                }
                if (itm == null || itm.itemId == 0) {
                    continue;
                }
                PlayerData def = ItemCache.getItemByRef(itm);
                GameState2 context = GameState2.getInstance();
                boolean canUse = true;
                if (def != null) {
                    // Usable means the player's race matches def.race unless that is 3, the
                    // player's baseStats.gender equals def.profession unless that is 3, and the
                    // level is at least requiredLevel. An item with no cached definition counts as
                    // usable.
                    if ((context.baseStats.race != def.race && def.race != 3) || (context.baseStats.gender != def.profession && def.profession != 3) || context.baseStats.level < def.requiredLevel) {
                        canUse = false;
                    }
                }
                // items the player cannot use get a red background, except the selected one
                if (!canUse && getGridSelected() != j + getGridScroll()) {
                    g.setColor(10485760);
                    g.fillRect(px + 11 - 10, py + 11 - 10, 20, 20);
                }
                // The pending flag is cleared before each icon. If drawIcon leaves it set, the
                // loop stops and the rest of the page's icons are not drawn in this call.
                Icons.setPending(false);
                Icons.drawIcon(g, def, px + 11 - 10, py + 11 - 10);
                if (Icons.isPending()) {
                    break;
                }
            }
        }
        if (itemCount > 0) {
            // The selected item's position within the current page, which sets the cursor and the
            // name popup.
            int relIndex = getGridSelected() - getGridScroll();
            int selectX = slotX + getGridX() + relIndex % getGridCols() * 22;
            int selectY = slotY + getGridY() + relIndex / getGridCols() * 22;
            DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), selectX + 14, selectY + 12, 8192);
            // priceMode above 0 reserves two popup lines, the name and the price, though only
            // priceMode 1 draws the price. When the cursor is within that many rows of the page
            // bottom, the popup is moved above the cursor instead of below.
            int extraRows = ((priceMode > 0) ? 2 : 1);
            if (relIndex / getGridCols() >= getGridRowsPerPage() - extraRows) {
                selectY = selectY - (1 + extraRows) * 22 + 5;
            }
            else {
                selectY += 10;
            }
            Item2 itm = null;
            if (!indirect) {
                itm = items[relIndex + getGridScroll()];
            }
            else {
                itm = items[indices[relIndex + getGridScroll()]];
            }
            short itmId;
            if (itm != null && (itmId = itm.itemId) != 0) {
                StringBuffer name = new StringBuffer();
                name.append(TextCache.getText(itmId));
                if (showStackCount && itm.isStackable()) {
                    name.append("*");
                    name.append(itm.count);
                }
                if (!itm.isStackable() && itm.enhanceLevel > 0) {
                    name.append("+");
                    name.append(itm.enhanceLevel);
                }
                int nameX = selectX + 14;
                int maxW = DrawUtil.stringWidth(name.toString(), g.getFont());
                int productPrice = 1;
                int priceWidth;
                // The popup is as wide as the longer of the name and the formatted price. The
                // price is itm.price scaled by the percent, so 2500 at 80 percent shows 2000.
                if (priceMode == 1 && (priceWidth = DrawUtil.stringWidth(formatMoney(productPrice = itm.price * priceModifierPercent / 100), g.getFont())) > maxW) {
                    maxW = priceWidth;
                }
                int px = slotX + getGridX() + getGridCols() * 22;
                // Pushes the popup left so it ends at the grid's right edge instead of running
                // past it.
                if (nameX + maxW >= px) {
                    nameX = px - maxW;
                }
                int th = g.getFont().getHeight();
                g.setColor(0);
                // The black backing covers extraRows font lines plus a 1 px border on each side.
                g.fillRect(nameX - 1, selectY + 22 - 1, maxW + 2, extraRows * th + 2);
                g.setColor(Item2.getNameColor(itm));
                g.drawString(name.toString(), nameX, selectY + 22, Graphics.TOP | Graphics.LEFT);
                if (priceMode == 1) {
                    g.drawString(formatMoney(productPrice), nameX, selectY + th + 22, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (itemCount > 0) {
            // The arrows show only when there are items, using the same page rules as
            // moveGridCursor.
            int ax = slotX + 133;
            if (getGridScroll() > 0) {
                DrawHelper.drawUpArrow(g, ax, slotY + getGridY());
            }
            if (getGridScroll() + getGridRowsPerPage() * getGridCols() < itemCount) {
                DrawHelper.drawDownArrow(g, ax, slotY + getGridY() + getGridRowsPerPage() * 22 - 7);
            }
        }
        // The money field is placed from panelTop, not from the grid's y.
        if (showPrice) {
            drawMoneyField(g, slotX, UiPanel.panelTop, 16777215);
        }
    }
    
    /**
     * These overloads index the items directly by position at the full price, or at a given price
     * percent.
     */
    public static void drawItemGrid(final Graphics g, final int gridX, final int gridY, final int itemCount, final int cellCount, final Item2[] items, final boolean showPrice, final byte priceMode, final boolean showStackCount) {
        drawItemGrid(g, gridX, gridY, itemCount, cellCount, null, items, false, showPrice, priceMode, (byte)100, showStackCount);
    }
    
    public static void drawItemGrid(final Graphics g, final int gridX, final int gridY, final int itemCount, final int cellCount, final Item2[] items, final boolean showPrice, final byte priceMode, final byte priceModifierPercent, final boolean showStackCount) {
        drawItemGrid(g, gridX, gridY, itemCount, cellCount, null, items, false, showPrice, priceMode, priceModifierPercent, showStackCount);
    }
    
    /**
     * Indirect form: grid position n shows items[indices[n]] at the full price.
     */
    public static void drawItemGrid(final Graphics g, final int gridX, final int gridY, final int itemCount, final int cellCount, final int[] indices, final Item2[] items, final boolean showPrice, final byte priceMode, final boolean showStackCount) {
        drawItemGrid(g, gridX, gridY, itemCount, cellCount, indices, items, true, showPrice, priceMode, (byte)100, showStackCount);
    }
    
    private static int getGrid2Cols() {
        return UiPanel.grid2Cols;
    }
    
    private static int getGrid2RowsPerPage() {
        return UiPanel.grid2RowsPerPage;
    }
    
    private static int getGrid2X() {
        return UiPanel.grid2X;
    }
    
    private static int getGrid2Y() {
        return UiPanel.grid2Y;
    }
    
    private static int getGrid2Scroll() {
        return UiPanel.grid2Scroll;
    }
    
    public static byte getGrid2Selected() {
        return UiPanel.grid2Selected;
    }
    
    /**
     * Unlike setGridCursor, a shrunken list moves the cursor back by only one per call. Example:
     * size drops from 8 to 7 with the cursor on 7, so it moves to 6. A larger drop can leave it
     * past the end after this call.
     */
    public static void setGrid2Cursor(final boolean firstTime, final int size) {
        if (firstTime) {
            UiPanel.grid2Scroll = 0;
            UiPanel.grid2Selected = (byte)((size > 0) ? 0 : -1);
            return;
        }
        if (size <= 0) {
            UiPanel.grid2Selected = -1;
            return;
        }
        if (UiPanel.grid2Selected >= size) {
            --UiPanel.grid2Selected;
            if (UiPanel.grid2Selected != -1 && UiPanel.grid2Scroll > UiPanel.grid2Selected) {
                UiPanel.grid2Scroll -= UiPanel.grid2Cols * UiPanel.grid2RowsPerPage;
            }
        }
    }
    
    /**
     * Example with a 13 px font: (123 - 13) / 24 = 4 rows, grid2X = (132 - 96) / 2 = 18 and grid2Y
     * = (153 - 13 - 96) / 2 = 22. Unlike initGrid this leaves the cursor as it was.
     */
    public static void initGrid2() {
        UiPanel.grid2Cols = 4;
        UiPanel.grid2RowsPerPage = (123 - getLineHeight()) / 24;
        UiPanel.grid2X = (132 - UiPanel.grid2Cols * 24) / 2;
        UiPanel.grid2Y = (153 - getLineHeight() - UiPanel.grid2RowsPerPage * 24) / 2;
        UiPanel.grid2Scroll = 0;
    }
    
    public static void setGrid2Selected(final byte index) {
        UiPanel.grid2Selected = index;
    }
    
    /**
     * Follows the same moves and page rules as moveGridCursor, but does not first clamp a cursor
     * that lies past the list end.
     */
    public static void moveGrid2Cursor(final int direction, final int size) {
        if (size <= 0) {
            return;
        }
        if (direction == 3) {
            if (UiPanel.grid2Selected - UiPanel.grid2Cols < 0) {
                return;
            }
            UiPanel.grid2Selected -= UiPanel.grid2Cols;
            if (UiPanel.grid2Scroll > UiPanel.grid2Selected) {
                UiPanel.grid2Scroll -= UiPanel.grid2Cols * UiPanel.grid2RowsPerPage;
            }
        }
        else if (direction == 1) {
            if (UiPanel.grid2Selected / UiPanel.grid2Cols >= (size - 1) / UiPanel.grid2Cols) {
                return;
            }
            UiPanel.grid2Selected += UiPanel.grid2Cols;
            if (UiPanel.grid2Selected >= size) {
                UiPanel.grid2Selected = (byte)(size - 1);
            }
            if (UiPanel.grid2Scroll + UiPanel.grid2Cols * UiPanel.grid2RowsPerPage <= UiPanel.grid2Selected) {
                UiPanel.grid2Scroll += UiPanel.grid2Cols * UiPanel.grid2RowsPerPage;
            }
        }
        else if (direction == 0) {
            if (UiPanel.grid2Selected % UiPanel.grid2Cols <= 0) {
                return;
            }
            UiPanel.grid2Selected -= 1;
        }
        else if (direction == 2 && (UiPanel.grid2Selected % UiPanel.grid2Cols < UiPanel.grid2Cols - 1 & UiPanel.grid2Selected < size - 1)) {
            UiPanel.grid2Selected += 1;
        }
    }
    
    /**
     * The items are read directly by slot. The name popup flips above the cursor when the cursor
     * is on the last row of the page.
     */
    public static void drawItemGrid2(final Graphics g, final int slotX, final int slotY, final int itemCount, final Item2[] items) {
        // Draws the cells column by column and stops each column at position 50. The cell under
        // the cursor is highlighted even when there are no items. Cell images sit 2 px inside
        // their 24 px slots.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        for (int col = 0; col < getGrid2Cols(); ++col) {
            for (int row = 0; row < getGrid2RowsPerPage(); ++row) {
                int pos = col + row * getGrid2Cols() + getGrid2Scroll();
                if (pos >= 50) {
                    break;
                }
                g.drawImage((pos == getGrid2Selected()) ? DrawHelper.selectedCellImage() : DrawHelper.cellImage(), slotX + getGrid2X() + col * 24 + 2, slotY + getGrid2Y() + row * 24 + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        int visible = getGrid2Cols() * getGrid2RowsPerPage();
        // Items are taken directly by position. There is no red backing for items the player
        // cannot use, and the first icon still pending ends the loop.
        for (int j = 0; j < visible & j + getGrid2Scroll() < itemCount; ++j) {
            int px = slotX + getGrid2X() + j % getGrid2Cols() * 24;
            int py = slotY + getGrid2Y() + j / getGrid2Cols() * 24;
            Item2 itm;
            if ((itm = items[j + getGrid2Scroll()]) == null || itm.itemId == 0) {
                continue;
            }
            PlayerData def = ItemCache.getItemByRef(itm);
            Icons.setPending(false);
            Icons.drawIcon(g, def, px + 12 - 10, py + 12 - 10);
            if (Icons.isPending()) {
                break;
            }
        }
        if (itemCount > 0) {
            int relIndex = getGrid2Selected() - getGrid2Scroll();
            int selectX = slotX + getGrid2X() + relIndex % getGrid2Cols() * 24;
            int selectY = slotY + getGrid2Y() + relIndex / getGrid2Cols() * 24;
            DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), selectX + 14, selectY + 12, 8192);
            // Flipping on the last row moves the popup 43 px up before the 27 px offset below, so
            // it is drawn above the cursor's cell.
            if (relIndex / getGrid2Cols() >= getGrid2RowsPerPage() - 1) {
                selectY = selectY - 48 + 5;
            }
            else {
                selectY += 10;
            }
            Item2 item;
            short itemId;
            if ((item = items[relIndex + getGrid2Scroll()]) != null && (itemId = item.itemId) != 0) {
                String name = TextCache.getText(itemId);
                // Stackable items always show their count, and the enhance level is never shown
                // here.
                if (item.isStackable()) {
                    name = new StringBuffer(String.valueOf(name)).append("*").append(item.count).toString();
                }
                int nameX = selectX + 14;
                int maxW = DrawUtil.stringWidth(name, g.getFont());
                int gridRight = slotX + getGrid2X() + getGrid2Cols() * 24;
                if (nameX + maxW >= gridRight) {
                    nameX = gridRight - maxW;
                }
                g.setColor(0);
                g.fillRect(nameX - 1, selectY + 27 - 1, maxW + 2, g.getFont().getHeight() + 2);
                g.setColor(Item2.getNameColor(item));
                g.drawString(name, nameX, selectY + 27, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (itemCount > 0) {
            int ax = slotX + 133;
            if (getGrid2Scroll() > 0) {
                DrawHelper.drawUpArrow(g, ax, slotY + getGrid2Y());
            }
            if (getGrid2Scroll() + getGrid2RowsPerPage() * getGrid2Cols() < itemCount) {
                DrawHelper.drawDownArrow(g, ax, slotY + getGrid2Y() + getGrid2RowsPerPage() * 24 - 7);
            }
        }
    }
    
    public static int getInputValue() {
        return UiPanel.inputValue;
    }
    
    /**
     * Marks the value as preset, so the first nonzero digit typed replaces it instead of being
     * appended.
     */
    public static void setInputValue(final int v) {
        UiPanel.inputValue = v;
        UiPanel.inputActive = true;
    }
    
    /**
     * Keeps at most two digits. Example: with 5 preset, pressing 0 is ignored, 3 gives 3, 7 gives
     * 37, and a further 2 leaves 37. While the value is 0 a digit replaces it, so leading zeros
     * never build up.
     */
    public static void appendInputDigit(final int d) {
        if (UiPanel.inputActive) {
            if (d != 0) {
                UiPanel.inputActive = false;
                UiPanel.inputValue = d;
            }
        }
        else if (UiPanel.inputValue == 0) {
            UiPanel.inputValue = d;
        }
        else if (UiPanel.inputValue < 10) {
            UiPanel.inputValue = UiPanel.inputValue * 10 + d;
        }
    }
    
    /**
     * Drops the last digit. Returns false at 0 so the caller can tell that there was nothing left
     * to delete.
     */
    public static boolean deleteInputDigit() {
        if (UiPanel.inputValue > 0) {
            UiPanel.inputValue /= 10;
            return true;
        }
        return false;
    }
    
    /**
     * Draws a 100 by 25 box 61 px below panelTop, starting 15 px right of x. The bevel is three
     * nested rectangles plus rows of single dots, 11 pairs 9 px apart along the top and bottom and
     * 3 pairs 6 px apart down each side. The prompt is on the left and a 31 by 15 black field on
     * the right, which stays empty while the value is 0.
     */
    public static void drawNumberInput(final Graphics g, int x) {
        int w = 100;
        final int h = 25;
        int y = UiPanel.panelTop + 61;
        x += 15;
        g.setColor(7877412);
        g.drawRect(x, y, w, h);
        g.setColor(16770209);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(16760607);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(7877412);
        for (int i = 0; i < 11; ++i) {
            g.fillRect(x + 6 + i * 9, y + 1, 1, 1);
            g.fillRect(x + 5 + i * 9, y + 2, 1, 1);
            g.fillRect(x + 5 + i * 9, y + h - 1, 1, 1);
            g.fillRect(x + 6 + i * 9, y + h - 2, 1, 1);
        }
        for (int i = 0; i < 3; ++i) {
            g.fillRect(x + 1, y + 6 + i * 6, 1, 1);
            g.fillRect(x + 2, y + 5 + i * 6, 1, 1);
            g.fillRect(x + w - 1, y + 5 + i * 6, 1, 1);
            g.fillRect(x + w - 2, y + 6 + i * 6, 1, 1);
        }
        g.setColor(7229184);
        g.drawRect(x + 3, y + 3, w - 6, h - 6);
        g.setColor(9726464);
        g.fillRect(x + 4, y + 4, w - 7, h - 7);
        int labelX = x + 15 - 5;
        y += 6;
        g.setColor(16777215);
        g.drawString("\u8f93\u5165\u6570\u91cf", labelX, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.fillRect(x + 62, y, 31, 15);
        g.setColor(16777215);
        if (UiPanel.inputValue != 0) {
            DrawHelper.drawNumber(g, UiPanel.inputValue, x + w - 12, y + 1);
        }
    }
    
    /**
     * Splits the money into gold (total / 10000) and a copper remainder, so 123456 shows 12 gold
     * and 3456 copper. Each amount is right-aligned in a field followed by its 15 px icon. The
     * start x puts the gold block 2 px left of the panel center (x + 66) and the copper block 2 px
     * right of it.
     */
    public static void drawMoneyField(final Graphics g, int x, final int y, final int color) {
        // The field goes on the panel's bottom line: 153 minus 15 px of padding, one font height
        // and 1 px.
        int my = y + 153 - 15 - g.getFont().getHeight() - 1;
        // fieldWidth holds four digits.
        int digitWidth = g.getFont().charWidth('9');
        final int maxDigits = 4;
        int fieldWidth = digitWidth * maxDigits;
        g.setColor(16777215);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        int total = GameState2.getInstance().currentStats.money;
        int gold = total / 10000;
        int copper = total - gold * 10000;
        x = x + 66 - (fieldWidth + 1 + 15 + 2);
        int cx = x;
        cx += fieldWidth;
        g.setColor(color);
        g.drawString(new StringBuffer().append(gold).toString(), cx, my + 1, Graphics.TOP | Graphics.RIGHT);
        ++cx;
        drawGoldIcon(g, cx, my + 1);
        cx += 15;
        cx += 4;
        cx += fieldWidth;
        g.setColor(color);
        g.drawString(new StringBuffer().append(copper).toString(), cx, my + 1, Graphics.TOP | Graphics.RIGHT);
        ++cx;
        drawCopperIcon(g, cx, my + 1);
    }
    
    /**
     * The coin image holds two 15 px icons side by side, gold and copper. This clips to the left
     * one, and drawCopperIcon shifts the image to show the right one.
     */
    public static void drawGoldIcon(final Graphics g, int x, final int y) {
        g.setClip(x, y, 15, 15);
        g.drawImage(DrawHelper.coinIcon(), x, y, Graphics.TOP | Graphics.LEFT);
        // Restores the full-screen clip, because the 15 px clip would hide whatever is drawn next.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
    
    /**
     * Drawing the image 15 px to the left puts its right half inside the 15 px clip.
     */
    public static void drawCopperIcon(final Graphics g, final int x, final int y) {
        g.setClip(x, y, 15, 15);
        g.drawImage(DrawHelper.coinIcon(), x - 15, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
    
    /**
     * Repair costs 30 percent of the price, scaled by the durability lost. Example: price 1000,
     * maximum 100 and current 40 give 1000 * 60 * 30 / 10000 = 180. The item's maxDurability must
     * be above 0, since 0 throws ArithmeticException on the division.
     */
    public static int getRepairPrice(final Item2 item) {
        PlayerData def = ItemCache.getItem(item.itemId);
        int lostDurability = def.maxDurability - item.durability;
        return item.price * lostDurability * 30 / (def.maxDurability * 100);
    }
    
    /**
     * Uses 10000 copper per gold. 20050 becomes "2" with the gold unit and "50" with the copper
     * unit, and 30000 shows only the gold part. Zero gets an explicit zero-copper text. A negative
     * value has no positive part and returns an empty string.
     */
    public static String formatMoney(final int value) {
        int gold = value / 10000;
        int copper = value - gold * 10000;
        StringBuffer sb = new StringBuffer();
        if (value == 0) {
            sb.append("0\u94dc");
        }
        else {
            if (gold > 0) {
                sb.append(gold);
                sb.append("\u91d1");
            }
            if (copper > 0) {
                sb.append(copper);
                sb.append("\u94dc");
            }
        }
        return sb.toString();
    }
    
    /**
     * Shows the arrows by default.
     */
    public static void drawImageList(final Graphics g, final int firstSlot, final int highlighted, final Image[] icons, final boolean skipHighlight) {
        drawImageList(g, firstSlot, highlighted, icons, skipHighlight, true);
    }
    
    /**
     * Draws at the left screen edge (x 0), starting at contentTop.
     */
    public static void drawImageList(final Graphics g, final int firstSlot, final int highlighted, final Image[] icons, final boolean skipHighlight, final boolean showArrows) {
        drawImageRow(g, 0, UiPanel.contentTop, icons.length, firstSlot, highlighted, icons, skipHighlight, showArrows);
    }
    
    /**
     * Places the panel frame at x 33, the same x that alignment 1 uses for boxes.
     */
    public static void drawTopBanner(final Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        drawPanelBackground(g, 33, UiPanel.panelTop + 2);
    }
    
    /**
     * Same as drawImageList, but at panelRight on the right side, so drawSlot puts the cursor to
     * the left of each slot.
     */
    public static void drawImageListBoxed(final Graphics g, final int firstSlot, final int highlighted, final Image[] icons, final boolean skipHighlight) {
        drawImageListBoxed(g, firstSlot, highlighted, icons, skipHighlight, true);
    }
    
    private static void drawImageListBoxed(final Graphics g, final int firstSlot, final int highlighted, final Image[] icons, final boolean skipHighlight, final boolean showArrows) {
        drawImageRow(g, UiPanel.panelRight, UiPanel.contentTop, icons.length, firstSlot, highlighted, icons, skipHighlight, showArrows);
    }
    
    /**
     * Places the panel frame at contentLeft, where alignment 0 boxes also sit.
     */
    public static void drawBottomBanner(final Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        drawPanelBackground(g, UiPanel.contentLeft, UiPanel.panelTop + 2);
    }
    
    /**
     * Walks the string one char at a time and advances x by each char's width. A "/" followed by
     * anything other than a letter from n to w, or at the end of the string, is drawn as a plain
     * char.
     */
    public static void drawColorText(final Graphics g, int x, final int y, final String text) {
        g.setFont(DrawUtil.getFont());
        int len = text.length();
        for (int i = 0; i < len; ++i) {
            char ch;
            char next;
            // "/n" .. "/w" draws a 16x16 cell of the emoticon sheet instead of text
            if ((ch = text.charAt(i)) == '/' && i < len - 1 && ((next = text.charAt(i + 1)) >= 'n' & next <= 'w')) {
                int row = 0;
                int column = 0;
                // Letters fill the sheet four per row: n to q on row 1, r to u on row 2, and v and
                // w on row 3.
                if (next == 'n') {
                    row = 1;
                    column = 1;
                }
                else if (next == 'o') {
                    row = 1;
                    column = 2;
                }
                else if (next == 'p') {
                    row = 1;
                    column = 3;
                }
                else if (next == 'q') {
                    row = 1;
                    column = 4;
                }
                else if (next == 'r') {
                    row = 2;
                    column = 1;
                }
                else if (next == 's') {
                    row = 2;
                    column = 2;
                }
                else if (next == 't') {
                    row = 2;
                    column = 3;
                }
                else if (next == 'u') {
                    row = 2;
                    column = 4;
                }
                else if (next == 'v') {
                    row = 3;
                    column = 1;
                }
                else if (next == 'w') {
                    row = 3;
                    column = 2;
                }
                g.setClip(x, y, 16, 16);
                // Shifts the sheet so the chosen cell falls inside the 16 by 16 clip. 't' (row 2,
                // column 3) draws the sheet at x - 32 and y - 16.
                g.drawImage(DrawHelper.getEmoticonImage(), x - (column - 1) * 16, y - (row - 1) * 16, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                x += 16;
                // Skips the letter after "/", since the pair stands for one emoticon 16 px wide.
                ++i;
            }
            else {
                g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
                x += g.getFont().charWidth(ch);
            }
        }
    }
    
    /**
     * Draws the on or off button image. A nonzero number is drawn in black, 28 px in from x and
     * offset by the vertical centering of a font line in the 15 px image. A zero number draws only
     * the image.
     */
    public static void drawButtonLabel(final Graphics g, int x, int y, final int number, final boolean enabled) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.drawImage(enabled ? DrawHelper.getButtonOnImage() : DrawHelper.getButtonOffImage(), x, y, Graphics.TOP | Graphics.LEFT);
        int h = g.getFont().getHeight();
        x += 4;
        y += (15 - h) / 2;
        g.setColor(0);
        if (number != 0) {
            DrawHelper.drawNumber(g, number, x + 24, y + 3);
        }
    }
    
    /**
     * Shows the spouse label followed by the given name only when marriageState is 2. Otherwise it
     * shows the "none" text.
     */
    public static String formatSpouse(final byte marriageState, String spouseName) {
        boolean married = false;
        if (marriageState == 2) {
            married = true;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("\u914d\u5076:");
        if (married) {
            sb.append(spouseName);
        }
        else {
            sb.append("\u65e0");
        }
        return sb.toString();
    }
    
    /**
     * Stored as given. drawList reads listLines[i + listScroll], so a negative value fails there,
     * and a value at or past the line count draws no rows.
     */
    public static void setListScroll(final int listScroll) {
        UiPanel.listScroll = listScroll;
    }
    
    /**
     * These getters let callers place their own graphics on the same rows and margins that
     * drawList uses.
     */
    public static int getListLineHeight() {
        return UiPanel.listLineHeight;
    }
    
    public static int getListPad() {
        return UiPanel.listPad;
    }
    
    public static int getListMarginTop() {
        return UiPanel.listTop;
    }
    
    /**
     * The 112 by 128 inner area becomes a 120 by 134 frame at (x + 6, y + 5) once drawFrame adds
     * its border.
     */
    public static void drawPanelBackground(final Graphics g, final int x, final int y) {
        drawFrame(g, x + 10, y + 8, 112, 128);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
    
    static {
        // Centers a 153 px panel vertically, so a 208 px screen gives panelTop 27 and contentTop
        // 67. ScreenSize must be set before this class is first used.
        panelTop = ScreenSize.height - 153 >> 1;
        panelRight = ScreenSize.width - 1 - 37;
        contentTop = UiPanel.panelTop + 40;
        contentLeft = UiPanel.panelRight - 132 + 4;
        raceNames = new String[] { "\u4eba\u65cf", "\u9b54\u65cf" };
        classNames = new String[][] { { "\u5251\u5ba2", "\u6cd5\u5e08", "\u4e0d\u9650" }, { "\u9b54\u5200", "\u796d\u5e08", "\u4e0d\u9650" } };
        jobNames = new String[][] { { "\u5175\u5352", "\u6821\u5c09", "\u5c06\u519b", "\u5143\u5e05", "\u56fd\u5e05" }, { "\u9b54\u5175", "\u9b54\u5c09", "\u9b54\u5c06", "\u796d\u53f8", "\u957f\u8001" } };
        // Starting state: no box is open, nothing is selected, and the number entry is not preset.
        UiPanel.boxActive = false;
        UiPanel.selectFlag = false;
        UiPanel.selectedIndex = -1;
        UiPanel.inputActive = false;
        promoTexts = new String[] { "\u4e3a\u672c\u5e10\u6237\u53f7\u7801\u5145\u503c1\u5143", "\u4e3a\u597d\u53cb\u5e10\u53f7\u51b2\u503c1\u5143" };
        // -1 makes the first getMaxVisibleRows call compute the row count from the current font.
        UiPanel.cachedRowCount = -1;
    }
}
