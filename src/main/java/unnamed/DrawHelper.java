/*
 * Keeps UI images loaded by resource name in one static Hashtable that every member shares, and
 * draws single cells cut from sprite sheets. Every getter and draw call goes through image(),
 * which returns the cached Image or loads and stores it. Load members fill the cache before a
 * screen needs it, and release members remove entries so the next request loads them again. Sheet
 * drawing clips the Graphics to one cell and offsets the whole sheet so only that cell shows, then
 * resets the clip to the full screen. Number text is matched character by character to glyph cells
 * of a single sheet.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The UI image cache. Each image is a resource name (DrawUtil.loadImage: "/" + name + ".png") with at
 * most one loaded Image: a getter loads it on first use, a load member loads a screen's images ahead
 * of time, a release member drops them (the next getter loads them again).
 *
 * Sheets: ui/arrows holds four 7x7 arrows (left, right, up, down); ui/num holds 7x9 glyphs
 * "0123456789/%."; ui/softkey holds 25x13 soft-key labels; ui/skill holds 15x15 skill icons, row
 * by row. Action icons are drawn selected (first name) or not (second name).
 */
public final class DrawHelper {
    private static final String CURSOR = "ui/cursor";
    private static final String CELL = "ui/cell";
    private static final String CELL_SEL = "ui/cellsel";
    private static final String SLOT = "ui/slot";
    private static final String SLOT_ALT = "ui/slotalt";
    private static final String SLOT_FRAME = "ui/slotframe";
    private static final String CENTER = "ui/center";
    private static final String ARROW = "ui/arrow";
    private static final String TAB_LEFT = "ui/tab0";
    private static final String TAB_RIGHT = "ui/tab1";
    private static final String COIN = "ui/coin";
    private static final String CORNER = "ui/corner";
    private static final String EMOTE = "ui/emote";
    private static final String BUTTON_ON = "ui/buttonon";
    private static final String BUTTON_OFF = "ui/buttonoff";
    private static final String ARROWS = "ui/arrows";
    private static final String NUM = "ui/num";
    private static final String SOFTKEY = "ui/softkey";
    private static final String ATTR_BG = "ui/attrbg";
    private static final String GRADE = "ui/grade";
    private static final String ROLE_A = "ui/rolea";
    private static final String ROLE_B = "ui/roleb";
    private static final String PLUS = "ui/plus";
    private static final String EQUIP_BG = "ui/equipbg";
    private static final String MARK = "ui/mark";
    private static final String LEADER = "ui/leader";
    private static final String PROTECT = "ui/protect";
    private static final String APPOINT = "ui/appoint";
    private static final String APPOINT_SEL = "ui/appointsel";
    private static final String REMOVE = "ui/remove";
    private static final String REMOVE_SEL = "ui/removesel";
    private static final String ONLINE = "ui/online";
    private static final String OFFLINE = "ui/offline";
    private static final String BADGE_A = "ui/badgea";
    private static final String BADGE_B = "ui/badgeb";
    private static final String SOLDIER = "ui/soldier";
    private static final String DONE = "ui/done";
    private static final String PENDING = "ui/pending";
    private static final String SKILL_ICONS = "ui/skillicons";
    private static final String SKILL_BAR = "ui/skillbar";
    private static final String POINT = "ui/point";
    private static final String SKILL = "ui/skill";
    /**
     * The two delete icons come from the small/ set rather than ui/, yet they are cached and
     * released by name like every other entry.
     */
    private static final String DELETE_SEL = "small/34";
    private static final String DELETE = "small/35";
    /**
     * Action icons by PlayerMenu.menuItems code (chat, team, trade, spar, add friend, view, duel,
     * guild invite): selected, then unselected.
     */
    private static final String[] ACTION_SEL = {"small/22", "ui/act1s", "ui/act2s", "ui/act3s", "ui/act4s", "small/24",
            "ui/act6s", "ui/act7s"};
    /**
     * ACTION and ACTION_SEL are indexed by the same action code and must stay the same length:
     * PLAYER's size is taken from ACTION.length, and the static block reads ACTION_SEL at every
     * index of ACTION.
     */
    private static final String[] ACTION = {"small/23", "ui/act1", "ui/act2", "ui/act3", "ui/act4", "small/25",
            "ui/act6", "ui/act7"};
    /**
     * Indexes into both action arrays, matching positions 0, 1, 4 and 5 of the list in the comment
     * above.
     */
    private static final int CHAT = 0;
    private static final int TEAM = 1;
    private static final int ADD_FRIEND = 4;
    private static final int VIEW = 5;

    /**
     * Several groups share names with COMMON. For example, releaseItemImages removes CELL,
     * CELL_SEL and COIN, which load() also put in the cache. Such a release only costs a reload on
     * the next getter.
     */
    private static final String[] COMMON = {CURSOR, CELL, CELL_SEL, SLOT, COIN, CORNER, ARROWS, NUM, SOFTKEY};
    private static final String[] FRIEND = {ACTION_SEL[CHAT], ACTION[CHAT], DELETE_SEL, DELETE, ACTION_SEL[VIEW],
            ACTION[VIEW], ACTION_SEL[TEAM], ACTION[TEAM]};
    /**
     * Holds FRIEND's eight names plus DONE and PENDING, so releasing either list removes the eight
     * shared entries for both screens.
     */
    private static final String[] FRIEND_TASK = {ACTION_SEL[CHAT], ACTION[CHAT], DELETE_SEL, DELETE,
            ACTION_SEL[VIEW], ACTION[VIEW], ACTION_SEL[TEAM], ACTION[TEAM], DONE, PENDING};
    private static final String[] OFFICER = {LEADER, PROTECT, APPOINT, APPOINT_SEL, REMOVE, REMOVE_SEL};
    private static final String[] ATTRIBUTES = {ATTR_BG, GRADE, ROLE_A, ROLE_B, ARROW, PLUS};
    private static final String[] ITEMS = {CELL, CELL_SEL, COIN};
    private static final String[] ONLINE_STATE = {ONLINE, OFFLINE};
    /**
     * Sized 1 + 8 * 2 = 17 for the eight actions, and filled in the static block below.
     */
    private static final String[] PLAYER = new String[1 + ACTION.length * 2];

    /**
     * Maps a resource name to its loaded Image. Only successful loads are stored, so a name is
     * either absent or mapped to a non-null Image.
     */
    private static final Hashtable images = new Hashtable();

    private static final int ARROW_SIZE = 7;
    private static final int NUM_W = 7;
    private static final int NUM_H = 9;
    /**
     * A glyph's x offset in the sheet is its index here times NUM_W. For example, '/' is at index
     * 10, so its cell starts at x 70.
     */
    private static final String NUM_GLYPHS = "0123456789/%.";
    private static final int SKILL_SIZE = 15;

    static {
        // Fills PLAYER as the soldier icon, then one selected and unselected pair per action code:
        // [1] and [2] for code 0, through [15] and [16] for code 7.
        PLAYER[0] = SOLDIER;
        for (int i = 0; i < ACTION.length; i++) {
            PLAYER[1 + i * 2] = ACTION_SEL[i];
            PLAYER[2 + i * 2] = ACTION[i];
        }
    }

    // ---------------------------------------------------------------- core

    private static Image image(String name) {
        // A null result here means the name is not cached yet, because null is never stored.
        Image img = (Image) images.get(name);
        if (img == null) {
            img = DrawUtil.loadImage(name);
            // A failed load is not stored, so a missing resource is tried again on every call and
            // the caller receives null each time.
            if (img != null) {
                images.put(name, img);
            }
        }
        return img;
    }

    /**
     * The returned Image is ignored, so this only fills the cache. A name listed twice costs
     * nothing, because the second lookup finds it cached.
     */
    private static void load(String[] names) {
        for (int i = 0; i < names.length; i++) {
            image(names[i]);
        }
    }

    /**
     * Removing a name that is not cached does nothing. Removal only drops the cache's reference,
     * so an Image a caller already holds stays usable.
     */
    private static void release(String[] names) {
        for (int i = 0; i < names.length; i++) {
            images.remove(names[i]);
        }
    }

    private static void load(String name) {
        image(name);
    }

    private static void release(String name) {
        images.remove(name);
    }

    /** Draws the w x h cell at (sx, sy) of a sheet with its top-left at x, y. */
    private static void drawCell(Graphics g, String sheet, int sx, int sy, int w, int h, int x, int y) {
        // A sheet that cannot be loaded makes the draw do nothing rather than fail.
        Image img = image(sheet);
        if (img == null) {
            return;
        }
        // The clip limits drawing to the target w x h box. The sheet is drawn shifted by (-sx,
        // -sy), so cell (sx, sy) lands at (x, y). For example, arrow index 2 has sx 14, so the
        // sheet is drawn at x - 14 and only its 7x7 up arrow shows.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the full screen, not to whatever clip the caller had set, so any
        // earlier clip is lost after each cell.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    private static void drawArrow(Graphics g, int index, int x, int y) {
        // Arrow cells sit side by side in one row: index 0 to 3 gives sx 0, 7, 14 or 21.
        drawCell(g, ARROWS, index * ARROW_SIZE, 0, ARROW_SIZE, ARROW_SIZE, x, y);
    }

    /** Draws the text with the number glyphs, its left edge at x. */
    private static void drawGlyphs(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            // indexOf returns -1 for characters outside the glyph set, such as the minus sign of a
            // negative number. Those characters are not drawn, but i still advances, so each one
            // leaves a blank 7-pixel column.
            int glyph = NUM_GLYPHS.indexOf(text.charAt(i));
            if (glyph >= 0) {
                drawCell(g, NUM, glyph * NUM_W, 0, NUM_W, NUM_H, x + i * NUM_W, y);
            }
        }
    }

    // ---------------------------------------------------------------- whole cache

    /** The images most screens share. */
    public static void load() {
        // Warms the entries most screens share, so the getters find them already cached.
        load(COMMON);
    }

    /** Drops every image. */
    public static void release() {
        // Clears COMMON too. Each getter loads its image again on next use, so nothing breaks, but
        // the reloads happen during drawing.
        images.clear();
    }

    // ---------------------------------------------------------------- shared images

    public static Image getCursorImage() {
        // Like every getter below, this loads on first use and returns null while the resource
        // cannot be loaded, so callers must allow for null.
        return image(CURSOR);
    }

    public static Image cellImage() {
        return image(CELL);
    }

    public static Image selectedCellImage() {
        return image(CELL_SEL);
    }

    public static Image getSlotImage() {
        return image(SLOT);
    }

    public static Image getSlotImageAlt() {
        return image(SLOT_ALT);
    }

    public static Image coinIcon() {
        return image(COIN);
    }

    public static Image getFrameCornerImage() {
        return image(CORNER);
    }

    public static Image getEmoticonImage() {
        return image(EMOTE);
    }

    public static Image getButtonOnImage() {
        return image(BUTTON_ON);
    }

    public static Image getButtonOffImage() {
        return image(BUTTON_OFF);
    }

    public static Image getMarkImage() {
        return image(MARK);
    }

    // ---------------------------------------------------------------- forge layout (two buttons, a centre and four slots)

    public static Image slotFrame() {
        return image(SLOT_FRAME);
    }

    public static Image getCenterImage() {
        return image(CENTER);
    }

    public static Image getArrowImage() {
        return image(ARROW);
    }

    public static Image getLeftTabImage() {
        return image(TAB_LEFT);
    }

    public static Image getRightTabImage() {
        return image(TAB_RIGHT);
    }

    // ---------------------------------------------------------------- attribute panel (AbilityWashView)

    public static Image getBackground() {
        return image(ATTR_BG);
    }

    public static Image getGradeImage() {
        return image(GRADE);
    }

    public static Image getRoleIconA() {
        return image(ROLE_A);
    }

    public static Image getRoleIconB() {
        return image(ROLE_B);
    }

    public static Image getPlusImage() {
        return image(PLUS);
    }

    /** The equipment panel behind the 11 slots. */
    public static Image getBackgroundImage() {
        return image(EQUIP_BG);
    }

    // ---------------------------------------------------------------- guild ranks and officer actions

    public static Image getLeaderIcon() {
        return image(LEADER);
    }

    public static Image getProtectIcon() {
        return image(PROTECT);
    }

    public static Image getAppointIcon() {
        return image(APPOINT);
    }

    public static Image getAppointIconSel() {
        return image(APPOINT_SEL);
    }

    public static Image getRemoveIcon() {
        return image(REMOVE);
    }

    public static Image getRemoveIconSel() {
        return image(REMOVE_SEL);
    }

    public static Image getOnlineIcon() {
        return image(ONLINE);
    }

    public static Image getOfflineIcon() {
        return image(OFFLINE);
    }

    /** The two map badges over players' figures. */
    public static Image getBadgeAIcon() {
        return image(BADGE_A);
    }

    public static Image getBadgeBIcon() {
        return image(BADGE_B);
    }

    public static Image getSoldierIcon() {
        return image(SOLDIER);
    }

    // ---------------------------------------------------------------- action icons

    public static Image getOptionIcon(int code) {
        // The code must be 0 to 7, the range of ACTION_SEL; any other value throws
        // ArrayIndexOutOfBoundsException.
        return image(ACTION_SEL[code]);
    }

    public static Image getOptionIconDim(int code) {
        return image(ACTION[code]);
    }

    public static Image getChatIconActive() {
        return image(ACTION_SEL[CHAT]);
    }

    public static Image getChatIcon() {
        return image(ACTION[CHAT]);
    }

    public static Image getViewIconActive() {
        return image(ACTION_SEL[VIEW]);
    }

    public static Image getViewIcon() {
        return image(ACTION[VIEW]);
    }

    public static Image getTeamIconActive() {
        return image(ACTION_SEL[TEAM]);
    }

    public static Image getTeamIcon() {
        return image(ACTION[TEAM]);
    }

    public static Image getDeleteIconActive() {
        return image(DELETE_SEL);
    }

    public static Image getDeleteIcon() {
        return image(DELETE);
    }

    public static Image getAddFriendIconActive() {
        return image(ACTION_SEL[ADD_FRIEND]);
    }

    public static Image getAddFriendIcon() {
        return image(ACTION[ADD_FRIEND]);
    }

    // ---------------------------------------------------------------- tasks and skills

    public static Image getDoneIcon() {
        return image(DONE);
    }

    public static Image getPendingIcon() {
        return image(PENDING);
    }

    /** The skill sheet of overlays and the cursor frame. */
    public static Image getSkillIcons() {
        return image(SKILL_ICONS);
    }

    public static Image getSkillBar() {
        return image(SKILL_BAR);
    }

    public static Image getPointIcon() {
        return image(POINT);
    }

    /** Skill icon number icon of the ui/skill sheet; one not fully usable is drawn dimmed. */
    public static void drawSkillIcon(Graphics g, short icon, int x, int y, boolean full) {
        // The sheet is fetched here as well as inside drawCell, because its width decides how many
        // icons fit in a row.
        Image sheet = image(SKILL);
        if (sheet == null) {
            return;
        }
        // Icons are numbered row by row. For example, with a 100-pixel-wide sheet there are 6
        // columns, so icon 14 is column 2, row 2, at sx 30, sy 30.
        int columns = sheet.getWidth() / SKILL_SIZE;
        // A sheet narrower than 15 pixels would give 0 columns and a division by zero below. With
        // the guard, every icon is taken from column 0, in row icon.
        if (columns < 1) {
            columns = 1;
        }
        drawCell(g, SKILL, icon % columns * SKILL_SIZE, icon / columns * SKILL_SIZE, SKILL_SIZE, SKILL_SIZE, x, y);
        if (!full) {
            // The shade is drawn over the icon just placed, so it must come after drawCell.
            DrawUtil.drawTranslucentRect(g, x, y, SKILL_SIZE, SKILL_SIZE, 0, 128);
        }
    }

    // ---------------------------------------------------------------- arrows, soft keys, numbers

    public static void drawLeftArrow(Graphics g, int x, int y) {
        drawArrow(g, 0, x, y);
    }

    public static void drawRightArrow(Graphics g, int x, int y) {
        drawArrow(g, 1, x, y);
    }

    public static void drawUpArrow(Graphics g, int x, int y) {
        drawArrow(g, 2, x, y);
    }

    public static void drawDownArrow(Graphics g, int x, int y) {
        drawArrow(g, 3, x, y);
    }

    /** The 25x13 soft-key label at (sx, sy) of the ui/softkey sheet. */
    public static void drawKeyHint(Graphics g, int x, int y, int sx, int sy) {
        // sx and sy are pixel offsets into the sheet, not cell indexes, so the caller must pass
        // multiples of 25 and 13 to hit a label.
        drawCell(g, SOFTKEY, sx, sy, 25, 13, x, y);
    }

    /** "page/total", centred on x. */
    public static void drawPageIndicator(Graphics g, int page, int total, int x, int y) {
        String text = page + "/" + total;
        // The text is shifted left by half its width, with the division truncated. For example,
        // page 3 of 12 gives "3/12", 4 glyphs and 28 pixels wide, so it starts at x - 14. "1/5" is
        // 21 pixels wide and starts at x - 10.
        drawGlyphs(g, text, x - text.length() * NUM_W / 2, y);
    }

    /** The number ending at x. */
    public static void drawNumber(Graphics g, int value, int x, int y) {
        String text = String.valueOf(value);
        // Right-aligned by subtracting the full width. For example, 250 is 21 pixels wide and
        // starts at x - 21. A negative value's minus sign counts in the width but is drawn blank.
        drawGlyphs(g, text, x - text.length() * NUM_W, y);
    }

    /** The number starting at x. */
    public static void drawValue(Graphics g, int value, int x, int y) {
        drawGlyphs(g, String.valueOf(value), x, y);
    }

    /** "value/max" starting at x. */
    public static void drawPair(Graphics g, int value, int max, int x, int y) {
        // Left-aligned with no width adjustment, like drawValue, so the caller leaves room for
        // every digit of both numbers.
        drawGlyphs(g, value + "/" + max, x, y);
    }

    /** "percent.hundredths%" starting at x. */
    public static void drawPercent(Graphics g, int percent, int hundredths, int x, int y) {
        // Hundredths below 10 get a leading zero, so 5 and 7 draw "5.07%" and 5 and 25 draw
        // "5.25%". A hundredths value of 100 or more prints all its digits.
        drawGlyphs(g, percent + (hundredths < 10 ? ".0" : ".") + hundredths + "%", x, y);
    }

    // ---------------------------------------------------------------- screen preloads and releases

    public static void loadArrows() {
        // Each single-name pair from here on wraps load(String) or release(String) for one sheet
        // or icon.
        load(ARROWS);
    }

    public static void releaseArrows() {
        release(ARROWS);
    }

    public static void loadNumbers() {
        load(NUM);
    }

    public static void releaseNumbers() {
        release(NUM);
    }

    public static void loadCursor() {
        load(CURSOR);
    }

    public static void releaseCursor() {
        release(CURSOR);
    }

    public static void loadSlots() {
        load(SLOT);
    }

    public static void releaseSlots() {
        release(SLOT);
    }

    public static void loadFrames() {
        load(CORNER);
    }

    public static void releaseFrames() {
        release(CORNER);
    }

    public static void loadFriendIcons() {
        // Loads the chat, delete, view and team icons in selected and unselected form.
        load(FRIEND);
    }

    public static void releaseFriendIcons() {
        release(FRIEND);
    }

    /** The friend-list and task-list images. */
    public static void loadFriendTaskIcons() {
        load(FRIEND_TASK);
    }

    public static void releaseFriendTaskIcons() {
        release(FRIEND_TASK);
    }

    public static void loadChatIcon() {
        load(ACTION[CHAT]);
    }

    public static void releaseChatIcon() {
        release(ACTION[CHAT]);
    }

    public static void loadAddFriendIcon() {
        load(ACTION[ADD_FRIEND]);
    }

    public static void releaseAddFriendIcon() {
        release(ACTION[ADD_FRIEND]);
    }

    public static void loadTeamIcon() {
        load(ACTION[TEAM]);
    }

    public static void releaseTeamIcon() {
        release(ACTION[TEAM]);
    }

    public static void loadChatIconActive() {
        load(ACTION_SEL[CHAT]);
    }

    public static void releaseChatIconActive() {
        release(ACTION_SEL[CHAT]);
    }

    public static void loadAddFriendIconActive() {
        load(ACTION_SEL[ADD_FRIEND]);
    }

    public static void releaseAddFriendIconActive() {
        release(ACTION_SEL[ADD_FRIEND]);
    }

    public static void loadTeamIconActive() {
        load(ACTION_SEL[TEAM]);
    }

    public static void releaseTeamIconActive() {
        release(ACTION_SEL[TEAM]);
    }

    public static void loadLeaderIcon() {
        load(LEADER);
    }

    public static void releaseLeaderIcon() {
        release(LEADER);
    }

    public static void loadProtectIcon() {
        load(PROTECT);
    }

    public static void releaseProtectIcon() {
        release(PROTECT);
    }

    /** OfficerMenu's guild and member pages share the rank and action icons. */
    public static void loadOfficerIcons() {
        // All six rank and action icons stay cached until release() clears them or a single
        // release removes one. releaseLeaderIcon and releaseProtectIcon cover two of the six.
        load(OFFICER);
    }

    public static void loadOnlineIcons() {
        load(ONLINE);
    }

    public static void releaseOnlineIcons() {
        release(ONLINE);
    }

    public static void loadOfflineIcons() {
        load(OFFLINE);
    }

    public static void releaseOfflineIcons() {
        release(OFFLINE);
    }

    /** MemberList drops its online/offline icons when it is reset. */
    public static void releaseOnlineStateIcons() {
        // Removes both state icons in one call, with the same effect as releaseOnlineIcons
        // followed by releaseOfflineIcons.
        release(ONLINE_STATE);
    }

    public static void loadPlayerIcons() {
        // Loads all 17 entries: the soldier icon and both forms of every action icon. Most of them
        // are also in FRIEND, so releasePlayerIcons removes icons a friend screen may be using;
        // they reload on next use.
        load(PLAYER);
    }

    public static void releasePlayerIcons() {
        release(PLAYER);
    }

    public static void loadSkillIcons() {
        load(SKILL_ICONS);
    }

    public static void releaseSkillIcons() {
        release(SKILL_ICONS);
    }

    public static void loadSkillBar() {
        load(SKILL_BAR);
    }

    /**
     * The same removal as the other release members, under a different name.
     */
    public static void freeSkillBar() {
        release(SKILL_BAR);
    }

    public static void loadPointIcon() {
        load(POINT);
    }

    public static void freePointIcon() {
        release(POINT);
    }

    /** The equipment panel: MenuController, PlayFlow and RepairScreen. */
    public static void loadEquipPanel() {
        load(EQUIP_BG);
    }

    public static void releaseEquipPanel() {
        release(EQUIP_BG);
    }

    /** The item grid of the shop and of the trade screen. */
    public static void loadItemImages() {
        // All three names are also in COMMON, so after releaseItemImages the shared cell and coin
        // images reload on next use.
        load(ITEMS);
    }

    public static void releaseItemImages() {
        release(ITEMS);
    }

    /** The mark beside players picked from a list (bag gift, marriage, team). */
    public static void loadMarkImage() {
        // Paired with releaseMarkImage below.
        load(MARK);
    }

    // ScreenManager screens: 5 players on the map, 7 chat room, 8 attributes, 15 trade, 19 team,
    // 25 pets.

    public static void loadEmoticonImage() {
        load(EMOTE);
    }

    public static void releaseEmoticonImage() {
        release(EMOTE);
    }

    public static void loadAttributeImages() {
        // Loads the attribute panel's background, grade, both role icons, the arrow and the plus
        // icon.
        load(ATTRIBUTES);
    }

    public static void releaseAttributeImages() {
        release(ATTRIBUTES);
    }

    /**
     * Drops the mark loaded by loadMarkImage. getMarkImage loads it again if a screen still needs
     * it.
     */
    public static void releaseMarkImage() {
        release(MARK);
    }
}
