/*
 * Receives the device's key events and paint calls, turns each key into a small action code kept
 * in static fields that other code polls, and hands drawing to the assigned GameLoop view. One
 * shared instance is created lazily. Its constructor reads a two-byte settings resource and
 * records the screen size. Visibility changes pause or resume the music and set the loop's pause
 * flag.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas
{
    private static GameCanvas instance;
    public static int lastKeyCode;
    /**
     * Raw game action from getGameAction for the last press, or -1 when the key was matched
     * directly by its code (digits, star, pound, -6, -7).
     */
    public static int pressedAction;
    public static int releasedAction;
    public static boolean keyDown;
    /**
     * Mapped code of the last release; it starts at -1 so no release is reported before the first
     * key.
     */
    public static int lastReleased;
    public static int lastAction;
    /**
     * Scratch slot that mapKey fills and keyPressed copies into pressedAction right after the
     * call.
     */
    private static int action;
    public GameLoop view;

    static {
        GameCanvas.keyDown = false;
        GameCanvas.lastReleased = -1;
    }

    public GameCanvas() {
        loadConfig();
        ScreenSize.width = (short)this.getWidth();
        ScreenSize.height = (short)this.getHeight();
    }

    public static synchronized GameCanvas getInstance() {
        if (GameCanvas.instance == null) {
            GameCanvas.instance = new GameCanvas();
        }
        return GameCanvas.instance;
    }

    public final void paint(final Graphics graphics) {
        if (ScreenSize.suspended) {
            return;
        }
        // The font is set on every paint before the view draws; view must be assigned before the
        // first repaint.
        graphics.setFont(DrawUtil.font);
        this.view.paint(graphics);
    }

    public final void keyPressed(final int keyCode) {
        // mapKey must run first, because it resets and fills action, which pressedAction then
        // takes.
        GameCanvas.lastAction = this.mapKey(keyCode);
        GameCanvas.lastKeyCode = keyCode;
        GameCanvas.pressedAction = GameCanvas.action;
        GameCanvas.keyDown = true;
    }

    public final void keyReleased(final int keyCode) {
        GameCanvas.keyDown = false;
        GameCanvas.releasedAction = (GameCanvas.lastReleased = this.mapKey(keyCode));
    }

    /**
     * Direct key codes are matched first, and getGameAction is used only for other codes, so
     * digits 2, 4, 6 and 8 give the same codes as up, left, right and down (3, 0, 2, 1). Unmatched
     * game actions also give 0. Example: KEY_NUM5 yields 5, the fire code, in scene 1, and 6, the
     * KEY_NUM1 code, elsewhere.
     */
    private byte mapKey(int keyCode) {
        GameCanvas.action = -1;
        switch (keyCode) {
            default: {
                GameCanvas.action = this.getGameAction(keyCode);
                switch (GameCanvas.action) {
                    case Canvas.UP: {
                        return 3;
                    }
                    case Canvas.DOWN: {
                        return 1;
                    }
                    case Canvas.RIGHT: {
                        return 2;
                    }
                    case Canvas.LEFT: {
                        return 0;
                    }
                    case Canvas.FIRE: {
                        return 5;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case -6: {
                return 21;
            }
            case -7: {
                return 22;
            }
            case Canvas.KEY_NUM1: {
                return 6;
            }
            case Canvas.KEY_NUM7: {
                return 7;
            }
            case Canvas.KEY_NUM2: {
                return 3;
            }
            case Canvas.KEY_NUM4: {
                return 0;
            }
            case Canvas.KEY_NUM8: {
                return 1;
            }
            case Canvas.KEY_NUM6: {
                return 2;
            }
            case Canvas.KEY_NUM5: {
                if (GameController.sceneId == 1) {
                    return 5;
                }
                return 6;
            }
            case Canvas.KEY_NUM3: {
                return 8;
            }
            case Canvas.KEY_NUM9: {
                return 9;
            }
            case Canvas.KEY_NUM0: {
                return 10;
            }
            case Canvas.KEY_STAR: {
                return 11;
            }
            case Canvas.KEY_POUND: {
                return 12;
            }
        }
    }

    public final void hideNotify() {
        // Music pauses in any scene, but the loop is marked paused only in scene 1; showNotify
        // clears the flag in every scene and replays the current track.
        if (Music.playing) {
            Music.pause();
        }
        if (GameController.sceneId == 1) {
            GameLoop.paused = true;
        }
    }

    public final void showNotify() {
        if (Music.playing) {
            Music.play(Music.currentTrack);
        }
        GameLoop.paused = false;
    }

    private static void loadConfig() {
        try {
            final DataInputStream openResource = TextResources.getInstance().openResource("gs.ini");
            // The first byte becomes the register channel; the second sets paidRegister only when
            // it equals 1. If opening or reading fails, the exception is swallowed and both fields
            // keep their previous values.
            final byte byte1 = openResource.readByte();
            final byte byte2 = openResource.readByte();
            ScreenSize.registerChannel = byte1;
            ScreenSize.paidRegister = (byte2 == 1);
            openResource.close();
        }
        catch (Exception ex) {}
    }
}
