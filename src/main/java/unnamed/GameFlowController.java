/*
 * Runs the screens shown before the game proper as a state machine keyed by the static state int.
 * setState records the previous state, zeroes DrawUtil.frameCount and raises
 * GameLoop.switchPending. update prepares images or picks a LoginScreen animation sequence for the
 * current state, tick polls responses and timers, render draws, and handleKey routes input. Most
 * menu states hand drawing, responses and keys to the shared LoginScreen singleton. The controller
 * itself handles the splash (1), the title (14), the low-memory warning (99) and the main menu
 * cursor (2); state 1 leads to 14 or 99, and the title leads to 11 or 7.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFlowController {
    /**
     * splashImage is drawn in state 1; titleImage and pressImage are drawn in state 14 and are set
     * to null when the title is left.
     */
    private Image splashImage, titleImage, pressImage;
    private String helpText;
    /**
     * Holds the cursor value confirmed in state 2; update sets it to -1 on entering that state.
     */
    public static byte menuChoice;
    /**
     * Main menu index from cursorMin to cursorMax (0 to 7), wrapping at both ends.
     */
    private byte cursor;
    private byte cursorMin = 0;
    private byte cursorMax;
    public static int state;
    /**
     * Written only by setState, which copies state into it before the change.
     */
    public static int previousState;
    private boolean showingAlert;
    /**
     * true when settings (7) is opened from the title and false when opened from the main menu;
     * update resets the cursor only when it is true.
     */
    public static boolean firstEntry = false;
    private LoginScreen screen;

    /**
     * Starts in state 1 by direct assignment rather than setState, so previousState and
     * GameLoop.switchPending are left untouched here.
     */
    public GameFlowController() {
        cursorMax = 7;
        showingAlert = false;
        screen = LoginScreen.getInstance();
        state = 1;
        GameController.sceneId = 0;
    }

    public final void update() {
        // For every state except splash 1, 3 and warning 99, the LoginScreen is re-entered and its
        // animation restarts from sequence index 0.
        if (state != 1 && state != 3 && state != 99) {
            screen.enterState();
            screen.sequenceIndex = 0;
            screen.animating = true;
        }
        switch (state) {
            case 1:
                splashImage = DrawUtil.loadImage(0);
                break;
            case 2:
                MessageHandler.dispatching = false;
                titleImage = null;
                // When saved login info loads, the account name and default password are prefilled
                // into the login fields.
                if (DrawUtil.loadLoginInfo()) {
                    screen.phoneNumber = LoginScreen.accountName;
                    screen.password = screen.defaultPassword;
                }
                screen.animSequence = 0;
                menuChoice = -1;
                cursor = 0;
                break;
            case 4:
                screen.animSequence = 3;
                break;
            case 5:
                screen.animSequence = 2;
                break;
            case 6:
                screen.animSequence = 12;
                if (helpText == null) {
                    // The help text is read and handed to UiPanel only on the first visit; later
                    // visits reuse the cached string.
                    helpText = TextResources.getInstance().readUtf16Text("txt/help.txt");
                    UiPanel.showText("", helpText);
                }
                break;
            case 7:
                // Chooses one of four menu graphics, one for each combination of sound and proxy
                // settings.
                if (Music.enabled && ServerConfig.useProxy) {
                    screen.animSequence = 8;
                } else if (Music.enabled && !ServerConfig.useProxy) {
                    screen.animSequence = 9;
                } else if (!Music.enabled && ServerConfig.useProxy) {
                    screen.animSequence = 11;
                } else if (!Music.enabled && !ServerConfig.useProxy) {
                    screen.animSequence = 10;
                }
                if (firstEntry) {
                    cursor = 0;
                }
                break;
            case 8:
                screen.animSequence = 1;
                break;
            case 9:
                screen.animSequence = 5;
                break;
            case 10:
                screen.animSequence = 4;
                break;
            case 14:
                // Entering the title points packets back at the entry URL, stops message dispatch,
                // selects track 0 and swaps the splash image for the title images.
                PacketBuilder.setServerUrl(ServerConfig.entryUrl);
                MessageHandler.dispatching = false;
                Music.setTrack(0);
                DrawUtil.frameCount = 0;
                splashImage = null;
                titleImage = DrawUtil.loadImage(1);
                pressImage = DrawUtil.loadImage("press");
                break;
            case 17:
                screen.animSequence = 1;
                break;
        }
        GameLoop.repaintNeeded = true;
    }

    public final void tick() {
        // Two or more failed sends show a 2000 ms alert, return to the title, disable HTTP for the
        // current role and reset the counter. This runs before the switch below, so that switch
        // already sees state 14.
        if (MessageHandler.getFailedSends() >= 2) {
            Tumo2MIDlet.display.setCurrent(screen.showAlert(
                    "信息", "网络不好,请稍候尝试重新连接", AlertType.INFO,
                    2000), GameLoop.display);
            setState(14);
            PacketBuilder.setHttpEnabled(false, GameState2.getInstance().roleId);
            MessageHandler.setFailedSends((byte) 0);
        }
        switch (state) {
            case 1:
                // Low-memory devices get a warning screen before the title
                if (DrawUtil.frameCount > 40) {
                    // Requires at least 300000 bytes free and 700000 bytes total; otherwise state
                    // 99 shows the warning. The check waits until frameCount passes 40.
                    if (Runtime.getRuntime().freeMemory() >= 300000L
                            && Runtime.getRuntime().totalMemory() >= 700000L) {
                        setState(14);
                    } else {
                        setState(99);
                    }
                }
                break;
            case 2:
                screen.handleResponse();
                break;
            case 3:
                screen.handleResponse();
                break;
            case 4:
                screen.handleResponse();
                break;
            case 5:
                screen.handleResponse();
                break;
            case 6:
                screen.handleResponse();
                break;
            case 7:
                screen.handleResponse();
                break;
            case 8:
                screen.handleResponse();
                break;
            case 9:
                screen.handleResponse();
                break;
            case 10:
                screen.handleResponse();
                break;
            case 11:
                screen.handleResponse();
                break;
            case 12:
                screen.handleResponse();
                break;
            case 14:
                // Nothing happens on the title until update has loaded both images;
                // ScreenSize.needsRefresh is cleared once frameCount reaches 30.
                if (titleImage != null && pressImage != null) {
                    if (ScreenSize.needsRefresh && DrawUtil.frameCount >= 30) {
                        ScreenSize.needsRefresh = false;
                    }
                    screen.handleResponse();
                }
                break;
            case 17:
                screen.handleResponse();
                break;
            case 99:
                // The warning stays up until frameCount passes 20; setState reset it to 0 when
                // this state began.
                if (DrawUtil.frameCount > 20) {
                    setState(14);
                }
                break;
        }
    }


    public final void render(Graphics g) {
        // Nothing is drawn once GameLoop.running is false, for example after the exit item or the
        // quit key.
        if (!GameLoop.running) {
            return;
        }

        switch (state) {
            case 1:
                // Skips drawing until update has loaded the splash image.
                if (splashImage == null) {
                    return;
                }

                g.setColor(0);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                DrawUtil.drawFullImage(g, splashImage);

                break;
            case 2:
                screen.paintScreen(g);
                if (screen.pointerImage != null) {
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    // The pointer steps 31 pixels per row from y=60, and cursor % 4 puts items 4
                    // to 7 on the same four rows as 0 to 3; cursor 5 draws at y=91.
                    g.drawImage(screen.pointerImage, 40, 60 + 31 * (cursor % 4), Graphics.TOP | Graphics.LEFT);

                }
                if (showingAlert) {
                    // While showingAlert is set, the message box is drawn over the menu.
                    UiPanel.drawMessageBox(g);

                }
                break;
            case 3:
                screen.paintScreen(g);
                break;
            case 4:
                screen.paintScreen(g);
                break;
            case 5:
                screen.paintScreen(g);
                break;
            case 6:
                screen.paintScreen(g);
                g.setColor(0xFFFFFF);
                // Covers the whole screen with DrawUtil's translucent rectangle, then draws the
                // help text on top.
                DrawUtil.drawTranslucentRect(g, 0, 0, ScreenSize.width, ScreenSize.height,
                        0, 150);
                if (helpText != null) {
                    UiPanel.drawText(g, false);
                }
                break;
            case 7:
                screen.paintScreen(g);
                break;
            case 8:
                screen.paintScreen(g);
                break;
            case 9:
                screen.paintScreen(g);
                break;
            case 10:
                screen.paintScreen(g);
                break;
            case 11:
                UiPanel.drawWaitingScreen(g);
                break;
            case 14:
                if (titleImage != null && pressImage != null) {
                    // The fill uses whatever colour the Graphics object already holds.
                    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                    g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                    g.setColor(0xff0000);
                    g.drawString("1键进入游戏2键设置3键退出",
                            ScreenSize.width / 2, ScreenSize.height - 25, Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
            case 15:
                screen.paintScreen(g);
                break;
            case 17:
                screen.paintScreen(g);
                break;
            case 99:
                g.setColor(0);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                g.setColor(0xffffff);
                // The heading is centred by halving the spare width, since minus binds tighter
                // than >>; with width 176 and text width 40, x = 68.
                g.drawString("警  告", ScreenSize.width - DrawUtil.font.stringWidth("警  告") >> 1, 20, Graphics.TOP | Graphics.LEFT);
                g.drawString("您的内存空间不足,可能造", 32, 60, Graphics.TOP | Graphics.LEFT);
                g.drawString("成游戏运行不稳定,为确保您能", 2, 80, Graphics.TOP | Graphics.LEFT);
                g.drawString("更好的体验游戏,请关闭不必要", 2, 100, Graphics.TOP | Graphics.LEFT);
                g.drawString("的程序释放内存", 2, 120, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    public final void handleKey(int key) {
        switch (state) {
            case 2:
                // While the message box is up, every key goes to UiPanel until it returns true,
                // which closes the box; the menu sees no key meanwhile.
                if (showingAlert) {
                    if (UiPanel.handleKey(key)) {
                        showingAlert = false;
                    }
                    return;
                } else {

                    // Key codes 5 and 21 confirm the highlighted item.
                    if (key == 5 || key == 21) {
                        menuChoice = cursor;
                        switch (menuChoice) {
                            case 0:
                                setState(3);
                                // Clears the login progress so that state 3 starts its login
                                // sequence from the first step.
                                screen.hasSentLogin = false;
                                screen.loginStep = 0;
                                break;
                            case 1:
                                setState(4);
                                break;
                            case 2:
                                setState(5);
                                break;
                            case 3:
                                setState(6);
                                break;
                            case 4:

                                UiPanel.showMessageBox("请到游戏内冲值!", (byte) 2);
                                this.showingAlert = true;

                                break;
                            case 5:
                                // Coming from the menu, update keeps the cursor, because
                                // firstEntry is false.
                                firstEntry = false;
                                setState(7);
                                break;
                            case 6:
                                UiPanel.showMessageBox("此功能暂未开放", (byte) 2);
                                this.showingAlert = true;
                                break;
                            case 7:
                                // The exit item stops the game loop and returns without requesting
                                // a repaint.
                                GameLoop.running = false;
                                return;
                        }
                    } else if (key == 3) {
                        // Key 3 moves up, wrapping 0 to 7; key 1 below moves down, wrapping 7 to
                        // 0.
                        cursor--;
                        if (cursor < cursorMin) {
                            cursor = cursorMax;
                        }
                    } else if (key == 1) {
                        cursor++;
                        if (cursor > cursorMax) {
                            cursor = cursorMin;
                        }
                    } else if (key == 22) {
                        setState(17);

                    }

                    // Runs after every key in this state, including confirms: cursor values 4 to 7
                    // use animation sequence 6 and 0 to 3 use sequence 0.
                    if (cursor > 3) {
                        screen.animSequence = 6;
                    } else {
                        screen.animSequence = 0;
                    }
                }
                break;
            case 3:
                screen.handleKey(key);
                break;
            case 4:
                screen.handleKey(key);
                break;
            case 5:
                screen.handleKey(key);
                break;
            case 6:
                screen.handleKey(key);
                break;
            case 7:
                screen.handleKey(key);
                break;
            case 8:
                screen.handleKey(key);
                break;
            case 9:
                screen.handleKey(key);
                break;
            case 10:
                screen.handleKey(key);
                break;
            case 17:
                screen.handleKey(key);

                break;
            case 14:
                // Key 6 enters the game only after both title images have loaded: it sends request
                // 0023 to the entry URL and waits in state 11.
                if (key == 6) {
                    if (titleImage != null && pressImage != null) {

                        PacketBuilder.setServerUrl(
                                ServerConfig.entryUrl);
                        PacketBuilder.send0023();
                        setState(11);
                        titleImage = null;
                        splashImage = null;
                        pressImage = null;
                    }
                } else if (key == 8) {
                    // Key 8 on the title stops the game loop and returns without requesting a
                    // repaint.
                    GameLoop.running = false;
                    return;
                } else {

                    // Opening settings also requires the last raw key to be the 2 key.
                    if (key == 3 & GameCanvas.lastKeyCode == Canvas.KEY_NUM2) {

                        titleImage = null;
                        splashImage = null;
                        pressImage = null;

                        firstEntry = true;
                        setState(7);
                    }
                }
                break;
            case 15:
                screen.handleKey(key);

        }
        GameLoop.repaintNeeded = true;
    }


    /**
     * Every switch zeroes frameCount, so the frame timers in tick count from the switch. States
     * 12, 13 and 16 clear repaintNeeded and all others set it.
     */
    public static void setState(int newState) {

        DrawUtil.frameCount = 0;
        previousState = state;
        state = newState;
        GameLoop.switchPending = true;
        switch (newState) {
            case 12:
            case 13:
            case 16:
                GameLoop.repaintNeeded = false;
                break;
            default:
                GameLoop.repaintNeeded = true;
        }
    }
}
