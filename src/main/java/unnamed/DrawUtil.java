package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Device-side helpers shared by every screen: the game font, the frame counter, random numbers,
 * image loading, drawing, text wrapping, multi-tap text input, resource reading, the saved login
 * and settings, and the SMS requests (handed to SmsBilling).
 *
 * Images are the client's resources "/" + name + ".png"; numbered images are "img/" + id, and a
 * sprite sheet named s is "s/s" (its animations are read by AnimationData from the same folder).
 */
public final class DrawUtil {
    /**
     * Null until initLayout runs, so drawCursor and getFont need initLayout called first.
     */
    public static Font font;
    /**
     * The frame counter: beginFrame adds one per game-loop pass, and screens set it to 0 when they
     * start waiting (UiPanel.drawWaitingScreen reads it for its dots and its timeout).
     */
    public static int frameCount;
    /** Battle flash countdown; the battle replies reset it. */
    public static int flashTimer;
    /** The four banner texts of the login reply. */
    public static String infoLine = "";
    public static String tipLine = "";
    public static String noticeLine = "";
    public static String footerLine = "";
    /**
     * random(n) reads this, so it must be assigned before the first call.
     */
    public static Random random;

    private static final String LOGIN_STORE = "login";
    private static final String SETTINGS_STORE = "settings";
    /** Multi-tap letters of keys 0 to 9. */
    private static final String[] KEY_LETTERS = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    /** Key code of the letter still being cycled, or -1 once it is confirmed. */
    private static int tapKey = -1;
    /**
     * Position within the KEY_LETTERS entry of tapKey; it only means something while tapKey is not
     * -1.
     */
    private static int tapIndex;

    public static void beginFrame() {
        frameCount++;
    }

    /** Picks the game font. */
    public static void initLayout() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static Font getFont() {
        return font;
    }

    /** 0 to n - 1. */
    public static int random(int n) {
        // n must be at least 1, since Random.nextInt throws IllegalArgumentException for 0 or
        // less.
        return random.nextInt(n);
    }

    // ---------------------------------------------------------------- images

    /** Returns null when the image cannot be read. */
    public static Image loadImage(String name) {
        try {
            // A missing or unreadable file gives null rather than an exception, so every caller
            // has to check the result.
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    public static Image loadImage(int id) {
        return loadImage("img/" + id);
    }

    public static Image loadSheet(String name) {
        return loadImage(name + "/" + name);
    }

    // ---------------------------------------------------------------- drawing

    /** Centres the image on the screen. */
    public static void drawFullImage(Graphics g, Image img) {
        g.drawImage(img, ScreenSize.width / 2, ScreenSize.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Fills the whole screen with the colour. */
    public static void drawBackground(Graphics g, int color) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(color);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Draws the image with its top-left at x, y, turned by a manipulation value: 8192 flips it
     * left-right, 16384 top-bottom, 180 turns it half round; anything else draws it as it is.
     */
    public static void drawSprite(Graphics g, Image img, int x, int y, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == 8192) {
            transform = Sprite.TRANS_MIRROR;
        } else if (manipulation == 16384) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        } else if (manipulation == 180) {
            transform = Sprite.TRANS_ROT180;
        }
        // With a transform, drawRegion anchors the turned region, so a flipped image keeps its
        // top-left at x, y.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Copies the w x h region at sx, sy of the image to dx, dy, mirrored left-right if asked. */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int dx, int dy, int w, int h, boolean mirror) {
        g.drawRegion(img, sx, sy, w, h, mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, dx, dy,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the first len digits of s with the digit glyphs of img: glyph d is the w x h cell at
     * (sx + d * w, sy). x is the left edge when leftAligned, else the right edge.
     */
    public static void drawDigits(Graphics g, String s, int x, int y, int len, Image img, int sx, int sy, int w, int h,
            boolean leftAligned) {
        // Never reads past the end of s.
        if (len > s.length()) {
            len = s.length();
        }
        // Right-aligned example: len 3, w 8, x 100 gives left 76, so the glyphs start at 76, 84
        // and 92.
        int left = leftAligned ? x : x - len * w;
        for (int i = 0; i < len; i++) {
            int d = s.charAt(i) - '0';
            // A non-digit draws nothing but still takes its cell, so "1-2" leaves a gap in the
            // middle.
            if (d < 0 || d > 9) {
                continue;
            }
            int dx = left + i * w;
            // The clip limits drawing to this one cell, so only glyph d of the whole strip shows.
            g.setClip(dx, y, w, h);
            // Shifts the strip so glyph d's cell lands at dx. With sx 0, w 8 and d 3, the image
            // goes to dx - 24, and its pixels 24 to 31 cover dx to dx + 7.
            g.drawImage(img, dx - sx - d * w, y - sy, Graphics.TOP | Graphics.LEFT);
        }
        // Otherwise the clip stays on the last cell and cuts off everything drawn afterwards.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /** The text cursor: a bar right after the text s drawn at x, y. */
    public static void drawCursor(Graphics g, String s, int x, int y, int color) {
        g.setColor(color);
        // The bar is 2 pixels wide, starts 1 pixel past the text and is 2 pixels shorter than the
        // font.
        g.fillRect(x + font.stringWidth(s) + 1, y, 2, font.getHeight() - 2);
    }

    /**
     * A marquee: the text runs from startX leftwards by speed pixels a frame. It repeats every
     * cycle frames, shifted by phase frames, and waits delay frames at the start of each cycle.
     */
    public static void drawScrollText(Graphics g, String text, int startX, int y, int delay, int cycle, int phase,
            int speed, int color) {
        // With cycle 200, delay 50 and speed 2, t 60 draws the text at startX - 20. cycle 0 throws
        // ArithmeticException.
        int t = (frameCount + phase) % cycle;
        // Nothing is drawn during the wait.
        if (t < delay) {
            return;
        }
        g.setColor(color);
        g.drawString(text, startX - (t - delay) * speed, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Covers the rectangle with the colour at the given opacity (0 to 255). */
    public static void drawTranslucentRect(Graphics g, int x, int y, int w, int h, int color, int alpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // One row is reused for every line, so memory is w ints instead of w * h.
        int[] row = new int[w];
        // Alpha 128 with colour 0x0000FF gives 0x800000FF. Only the low 8 bits of alpha survive
        // the shift, so 256 turns fully transparent.
        int argb = (alpha << 24) | (color & 0xFFFFFF);
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        // A clip left by earlier drawing would otherwise cut the cover. The clip stays full-screen
        // afterwards.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        for (int j = 0; j < h; j++) {
            // processAlpha is true so the colour blends with what is underneath instead of
            // replacing it.
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    public static void drawString(Graphics g, String s, int x, int y, int color) {
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // ---------------------------------------------------------------- text

    public static int stringWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    /**
     * Breaks the text into lines no wider than width. "/m" and a line feed start a new line;
     * other lines break between characters.
     */
    public static String[] wrapText(String text, Font f, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // "/m" uses up both characters through the i++ below. A '/' at the very end, or one
            // not followed by 'm', stays as text.
            if (c == '\n' || (c == '/' && i + 1 < len && text.charAt(i + 1) == 'm')) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                if (c == '/') {
                    i++;
                }
                continue;
            }
            // Dropping '\r' makes "\r\n" a single break.
            if (c == '\r') {
                continue;
            }
            int cw = f.charWidth(c);
            // The length check puts a character wider than width alone on its own line instead of
            // making an empty line. With width 20 and 6-pixel characters, "abcd" becomes "abc" and
            // "d".
            if (lineWidth + cw > width && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += cw;
        }
        // "" gives one empty line, and "ab\n" gives only "ab". "a\n\nb" gives "a", "" and "b".
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // ---------------------------------------------------------------- text input

    /**
     * Digit entry from the last key: 0-9 append (up to max characters), the left direction key
     * deletes the last character. Any key confirms a letter still being cycled.
     */
    public static String inputDigits(String s, byte max) {
        int code = GameCanvas.lastKeyCode;
        // -1 means no key this frame, which leaves both the text and a letter being cycled
        // untouched.
        if (code == -1) {
            return s;
        }
        // Confirms any letter being cycled, so the next letter key starts a new letter instead of
        // replacing it.
        tapKey = -1;
        if (code >= '0' && code <= '9') {
            if (s.length() < max) {
                s = s + (char) code;
            }
        } else if (GameCanvas.pressedAction == Canvas.LEFT && s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Multi-tap letter entry: keys 2-9 give their letters; pressing the same key again cycles the
     * last letter until the right direction key (or another key) confirms it. The left direction
     * key deletes the last character.
     */
    public static String inputLetters(String s, byte max) {
        int code = GameCanvas.lastKeyCode;
        if (code == -1) {
            return s;
        }
        // Only 2 to 9 have letters. 0 and 1 fall through below, where they confirm and change
        // nothing.
        if (code >= '2' && code <= '9') {
            String letters = KEY_LETTERS[code - '0'];
            // Same key again replaces the last letter with the next one, wrapping round: '7'
            // pressed three times leaves "r". If the text was emptied meanwhile, the key starts a
            // new letter instead.
            if (code == tapKey && s.length() > 0) {
                tapIndex = (tapIndex + 1) % letters.length();
                s = s.substring(0, s.length() - 1) + letters.charAt(tapIndex);
            } else if (s.length() < max) {
                tapKey = code;
                tapIndex = 0;
                s = s + letters.charAt(0);
            }
            return s;
        }
        // Any other key confirms the letter.
        tapKey = -1;
        if (GameCanvas.pressedAction == Canvas.LEFT && s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    // ---------------------------------------------------------------- resources

    /** The whole resource "/" + name, or null when it cannot be read. */
    public static byte[] readBytes(String name) {
        // getResourceAsStream gives null for a missing resource.
        InputStream in = DrawUtil.class.getResourceAsStream("/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[256];
            int n;
            // Reads 256 bytes at a time until the end of the stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** A string as written by DataOutputStream.writeUTF: a 2-byte length, then modified UTF-8. */
    public static String readString(DataInputStream in) throws IOException {
        return in.readUTF();
    }

    // ---------------------------------------------------------------- saved data (RecordStore)

    /** Saves the account, password, game-server URL and role id of the last login. */
    public static void saveLoginInfo(String account, String password, String url, int roleId) {
        // Field order must match loadLoginInfo. writeUTF throws UTFDataFormatException for a
        // string over 65535 encoded bytes, and then nothing is saved.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(url);
            out.writeInt(roleId);
            out.close();
            writeRecord(LOGIN_STORE, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /**
     * Loads the saved login into LoginScreen (account, password, server URL, role id). False when
     * nothing is saved.
     */
    public static boolean loadLoginInfo() {
        byte[] data = readRecord(LOGIN_STORE);
        if (data == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            LoginScreen screen = LoginScreen.getInstance();
            // If the record is cut short, the fields read before the failure are already replaced
            // when this returns false.
            LoginScreen.accountName = in.readUTF();
            screen.defaultPassword = in.readUTF();
            screen.serverUrl = in.readUTF();
            screen.roleId = in.readInt();
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves the sound flag, the proxy flag and the in-game options. */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Field order and types must match loadSettings.
            out.writeBoolean(Music.enabled);
            out.writeBoolean(ServerConfig.useProxy);
            out.writeByte(OptionsForm.bubbleStyle);
            out.writeByte(OptionsForm.shortcutKey);
            out.writeByte(OptionsForm.friendOnline);
            out.writeByte(OptionsForm.systemMessage);
            out.writeByte(OptionsForm.showPlayers);
            out.writeByte(OptionsForm.showEffects);
            out.close();
            writeRecord(SETTINGS_STORE, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /** Reads the saved settings back at start-up; the defaults stay when nothing is saved. */
    public static void loadSettings() {
        byte[] data = readRecord(SETTINGS_STORE);
        if (data == null) {
            return;
        }
        try {
            // A shorter record stops with EOFException, leaving the options not yet read at their
            // defaults.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Music.enabled = in.readBoolean();
            ServerConfig.useProxy = in.readBoolean();
            OptionsForm.bubbleStyle = in.readByte();
            OptionsForm.shortcutKey = in.readByte();
            OptionsForm.friendOnline = in.readByte();
            OptionsForm.systemMessage = in.readByte();
            OptionsForm.showPlayers = in.readByte();
            OptionsForm.showEffects = in.readByte();
            in.close();
        } catch (IOException e) {
        }
    }

    /** Starts the current track when sound is on, stops the music when it is off. */
    public static void applySound() {
        if (Music.enabled) {
            Music.play(Music.currentTrack);
        } else {
            Music.stop();
        }
    }

    private static void writeRecord(String storeName, byte[] data) {
        RecordStore store = null;
        try {
            // true creates the store on first save.
            store = RecordStore.openRecordStore(storeName, true);
            // The store keeps a single record: the first one added to a new store gets id 1, and
            // later saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
        } finally {
            closeStore(store);
        }
    }

    private static byte[] readRecord(String storeName) {
        RecordStore store = null;
        try {
            // false: a store never saved throws RecordStoreNotFoundException, a
            // RecordStoreException, so the result is null.
            store = RecordStore.openRecordStore(storeName, false);
            if (store.getNumRecords() == 0) {
                return null;
            }
            return store.getRecord(1);
        } catch (RecordStoreException e) {
            return null;
        } finally {
            // Runs after the returns too, so the store is always closed.
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        // store is null when opening failed.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    // ---------------------------------------------------------------- SMS (through SmsBilling)

    /** One account-activation message from the logged-in number. */
    public static void sendSms() {
        SmsBilling.send("activate", LoginScreen.accountName, "");
    }

    /** The paid-registration message, sent before the register request. */
    public static void sendRegisterSms() {
        SmsBilling.send("register", LoginScreen.getInstance().phoneNumber, "");
    }

    /** A recharge message for the given account number. */
    public static void recharge(String number) {
        SmsBilling.send("recharge", number, "");
    }

    /** An invitation message to a friend's number. */
    public static void sendInvite(String number, String text) {
        SmsBilling.send("invite", number, text);
    }
}
