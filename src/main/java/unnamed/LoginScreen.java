/*
 * Runs the client's screens before the game starts: login, registration, settings, choice of
 * server area and server, the role list, role creation, and automatic login from saved details.
 * enterState prepares a screen, handleKey takes key codes, handleResponse consumes server replies
 * and advances animations, and paintScreen draws; all four branch on GameFlowController.state. A
 * request is sent through PacketBuilder and the state moves to 11. There handleResponse reads the
 * MessageHandler reply flags and picks a branch by GameFlowController.previousState. The same
 * instance is also an LCDUI Form holding the role-name TextField, and its command choice is
 * polled, not acted on directly.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * A single Form subclass plays two roles. It is shown with setCurrent(this) only while a role name
 * is typed; the rest of the time it keeps state and paints onto the Graphics it is given. Most
 * fields are public or static and are shared with the reply handling and drawing helpers.
 */
public final class LoginScreen extends Form implements CommandListener {
    /**
     * Lazily created by getInstance; the private constructor allows no other instance.
     */
    private static LoginScreen instance;
    private Command okCommand;
    private Command backCommand;
    /**
     * Login and registration fields hold the typed text directly. handleKey rebuilds them through
     * the DrawUtil input helpers; registration entry clears them.
     */
    public String phoneNumber = new String();
    public String password = new String();
    public String confirmPassword = new String();
    /**
     * Exists only between createNameForm and clearNameForm; it is null at all other times.
     */
    public TextField nameField;
    /**
     * Name-form command result: 0 after OK, 1 after back, -1 once handleResponse has consumed it
     * or the form was just built.
     */
    public int choice;
    /**
     * Activation SMS messages still to send, taken from the login reply type and decremented per
     * message sent.
     */
    public byte smsCount;
    /**
     * 0 while the send/skip confirmation is up, 1 while the "sent" message box is up;
     * drawSmsDialog and handleSmsKey both branch on it.
     */
    private int smsStep;
    public static short[] areaIds;
    public static short[] areaPorts;
    public static String[] areaNames;
    public static String[] areaHosts;
    /**
     * Parallel server arrays for state 8, indexed by the server cursor; serverHosts and
     * serverPorts build the game server URL.
     */
    public int[] serverIds;
    public int[] serverPorts;
    public String[] serverNames;
    public String[] serverHosts;
    /**
     * Text shown when a login reply has type 1; it is filled from outside this class.
     */
    public String errorMessage;
    /**
     * Set when a role list reply has arrived. The previousState 8 branch waits on this flag
     * instead of MessageHandler.dispatching, and choosing a server clears it first.
     */
    public static boolean roleListReady;
    public static byte roleListResult;
    /**
     * Parallel role arrays indexed by the role cursor in state 9. classTypes and sexes together
     * choose the hero animation and the class name.
     */
    public static int[] roleIds;
    public static short[] classTypes;
    public static short[] sexes;
    public static short[] roleLevels;
    public static String[] roleNames;
    /**
     * Class descriptions for the role-creation screen, in the same order as heroAnims and
     * classImages and indexed by the cursor in state 10.
     */
    public String[] classDescriptions = {"剑客/m流云般的人族战士,追求快速犀利的剑法为此生的最终目标",
            "法师/m使用自然系的法术,柔弱的外表下藏着一颗战士的心",
            "魔刀/m沉默的魔族战士,以强悍的力量藐视一切生物,战斗就是其生活的全部",
            "祭师/m使用魔族传说中的黑暗法术,强大的法术力量常常令敌人屈服!"};
    /**
     * Account used in every request after login; a manual login or registration overwrites it with
     * the typed phone number.
     */
    public static String accountName = "13900000000";
    /**
     * Password that autoLogin sends and that is saved with the login info once a role enters the
     * game. A manual login or registration overwrites it.
     */
    public String defaultPassword = "PASSWORD";
    /**
     * Game server URL chosen in state 8. It is saved with the login info, and autoLogin uses it
     * again after its login reply succeeds.
     */
    public String serverUrl;
    /**
     * Role being entered. State 9 sets it from roleIds, and it is passed to send0018, the
     * heartbeat builder and setHttpEnabled.
     */
    public int roleId;
    /**
     * Sheet for the main screen animation and the digit glyphs. paintScreen treats null as "assets
     * released" and reloads them all.
     */
    public Image bgImage;
    /** 服务器中无角色时显示的形象 */
    public Image noHeroImage;
    /**
     * Arrow drawn beside the selected line in the settings, server and area lists.
     */
    public Image pointerImage;
    /**
     * Animation of the main screen, played through actions[animSequence]; the settings toggles
     * change that sequence.
     */
    public AnimationData mainAnim;
    /** 4个职业的角色动画 */
    public AnimationData[] heroAnims;
    /** 当前动作序号 */
    public byte actionIndex;
    /** 当前帧序号 */
    public byte frameIndex;
    /**
     * Frame index into the current hero animation's frames, drawn by drawRole. It is recomputed
     * from actionIndex and frameIndex whenever the role or action changes.
     */
    public short heroFrame;
    /**
     * Tick counter that lets an animation step move on only every second handleResponse call. The
     * main screen and the hero animations share it.
     */
    public byte frameTick;
    /**
     * Sprite sheets for the four hero animations, in the same order as heroAnims.
     */
    public Image[] classImages;
    /**
     * While true, handleResponse steps sequenceIndex through the main animation's current sequence
     * once, then clears this flag.
     */
    public boolean animating;
    /**
     * Step within mainAnim.actions[animSequence]; reset to 0 when a play-through ends.
     */
    public short sequenceIndex;
    /** 当前帧序号 */
    public short currentFrame;
    /** 当前播放动画类型 */
    public short animSequence;
    /**
     * Index confirmed in the current list, or -1 after enterState.
     */
    public byte selectedIndex;
    /**
     * Focused field or list entry on the current screen. It wraps between 0 and maxCursor in both
     * directions.
     */
    public byte cursor;
    /**
     * Role-list cursor kept while the player visits role creation, so enterState can restore it on
     * return to state 9.
     */
    public byte savedCursor;
    /**
     * First description line shown in state 10, clamped to 0..maxScroll and reset when the class
     * changes.
     */
    public byte scrollOffset;
    public byte maxScroll;
    /**
     * Highest cursor value for the screen. enterState sets it per state, and the server and area
     * lists recompute it from their arrays on each key.
     */
    public byte maxCursor;
    /**
     * When true, password keys go through the letter input helper; otherwise through the digit
     * helper. Key 11 toggles it.
     */
    public boolean capsLock;
    public String inputName;
    /**
     * Values sent with a new role: roleType 1 for creation cursor 0-1 and 2 for 2-3; roleSex 1 for
     * even cursors and 2 for odd ones.
     */
    public byte roleType;
    public byte roleSex;
    /**
     * Progress of autoLogin: 0 waits for the login reply, 1 for the role list, 2 for the
     * enter-game reply. State 3 draws a matching status line.
     */
    public int loginStep;
    /**
     * Makes autoLogin send its login request once even though it is called on every tick; nothing
     * in this class clears it.
     */
    public boolean hasSentLogin = false;
    /**
     * Area URL picked in state 17. Entering state 4 gives it to PacketBuilder again.
     */
    private String selectedUrl;

    /**
     * Raised from outside; the next handleResponse call shows a version alert, clears the flag and
     * moves to state 14 before anything else is done.
     */
    public static boolean versionError = false;

    /**
     * 初始化
     */
    private LoginScreen() {
        // An empty title is used because the title is set only while the name form is built.
        super("");
    }

    /**
     * 切界面初始化
     */
    public final void enterState() {

        // Each screen starts with the first entry focused and nothing confirmed; state 9 then
        // replaces the cursor with savedCursor.
        this.cursor = 0;
        this.selectedIndex = -1;

        switch (GameFlowController.state) {
            case 4:
                // Re-applies the area URL chosen in state 17, so login requests go to that area
                // even after other screens set another URL.
                PacketBuilder.setServerUrl(this.selectedUrl);
                this.maxCursor = 1;
                break;
            case 5:
                this.maxCursor = 2;
                // Registration starts with empty fields, so the login screen's entries do not
                // carry over into it.
                this.phoneNumber = "";
                this.password = "";
                this.confirmPassword = "";
                break;
            case 7:
                this.maxCursor = 1;
                break;
            case 8:
                this.maxCursor = 3;
                break;
            case 9:
                this.maxCursor = 3;
                this.cursor = this.savedCursor;
                break;
            case 10:
                this.maxCursor = 3;
                break;
            case 11:
                // Restarts the frame counter while a request is pending.
                DrawUtil.frameCount = 0;
                break;
        }

        // State 12 shows the name Form instead of the canvas, so it skips asset loading and
        // repainting. Every other state reloads whatever releaseResources dropped.
        if (GameFlowController.state != 12) {

            if (this.bgImage == null) {
                this.bgImage = DrawUtil.loadImage("main/main");
                this.noHeroImage = DrawUtil.loadImage("main/nohero");
                this.pointerImage = DrawUtil.loadImage("main/point");
            }
            if (this.mainAnim == null) {
                this.mainAnim = new AnimationData("main");
            }
            if (this.heroAnims == null) {
                this.heroAnims = new AnimationData[4];
                this.heroAnims[0] = new AnimationData("a1", "1");
                this.heroAnims[1] = new AnimationData("a15", "3");
                this.heroAnims[2] = new AnimationData("a27", "5");
                this.heroAnims[3] = new AnimationData("a40", "7");
            }
            if (this.classImages == null) {
                this.classImages = new Image[4];
                this.classImages[0] = DrawUtil.loadSheet("1");
                this.classImages[1] = DrawUtil.loadSheet("3");
                this.classImages[2] = DrawUtil.loadSheet("5");
                this.classImages[3] = DrawUtil.loadSheet("7");
            }

            GameLoop.repaintNeeded = true;
        }
    }

    /**
     * Synchronized, so two threads asking at once cannot build two instances.
     */
    public static synchronized LoginScreen getInstance() {
        if (instance == null) {
            instance = new LoginScreen();
        }
        return instance;
    }

    /**
     * Called repeatedly. It handles the pending version error, polls the name form, or moves the
     * animations forward. In states 11 and 3 it instead consumes the latest server reply, using
     * the state that sent the request (previousState). It always finishes by clearing the reply
     * flags, except on the early returns.
     */
    public final void handleResponse() {

        if (versionError) {
            versionError = false;
            Tumo2MIDlet.display.setCurrent(showAlert("信息", "版本错误", AlertType.INFO, 2000), GameLoop.display);
            GameFlowController.setState(14);
            return;
        }

        // States 11 and 3 are the waiting states and go to the reply switch at the bottom; every
        // other state is handled in this branch.
        if ((GameFlowController.state != 11) && (GameFlowController.state != 3)) {

            if (GameFlowController.state == 12) {

                // okCommand is non-null only while the name form exists, so nothing is polled
                // before showNameInput has built it.
                if (this.okCommand != null) {

                    if (this.choice == 0) {
                        this.inputName = this.nameField.getString();

                        // The TextField accepts up to 8 characters, but names longer than 4 are
                        // refused here. The field is emptied and the player goes back to role
                        // creation.
                        if (this.inputName.length() > 4) {
                            Tumo2MIDlet.display.setCurrent(showAlert("错误", "姓名过长", AlertType.INFO, 2000),
                                    GameLoop.display);
                            GameFlowController.setState(10);
                            this.nameField.delete(0, this.inputName.length());
                        } else if (this.inputName.length() >= 1) {
                            // Builds a run of spaces as long as the name. A name equal to it is
                            // blank: "  " is refused, while " a" is accepted.
                            StringBuffer spaces = new StringBuffer("");

                            int nameLength = this.inputName.length();
                            // A byte counter is enough because the name is at most 4 characters
                            // here.
                            for (byte i = 0; i < nameLength; i = (byte) (i + 1)) {
                                spaces.append(" ");
                            }

                            if (this.inputName.equals(spaces.toString())) {
                                Tumo2MIDlet.display.setCurrent(showAlert("错误", "姓名不能为空", AlertType.INFO, 2000),
                                        GameLoop.display);
                                GameFlowController.setState(10);
                                this.nameField.delete(0, this.inputName.length());
                            } else {
                                // The state moves to 11 before the request goes out, so the create
                                // reply is matched by the previousState 12 branch. The form is
                                // then torn down so the next creation builds a fresh one.
                                GameFlowController.setState(11);
                                Tumo2MIDlet.display.setCurrent(GameLoop.display);
                                PacketBuilder.send0016(accountName, this.inputName, this.roleType,
                                        this.roleSex);
                                clearNameForm();
                            }
                        } else {
                            Tumo2MIDlet.display.setCurrent(showAlert("错误", "姓名不能为空", AlertType.INFO, 2000),
                                    GameLoop.display);
                            GameFlowController.setState(10);
                        }
                    } else if (this.choice == 1) {
                        GameFlowController.setState(10);
                        Tumo2MIDlet.display.setCurrent(GameLoop.display);
                        clearNameForm();
                    }

                    // Consumes the command, so one press acts once. When choice was still -1 it
                    // stays -1 and nothing happens.
                    this.choice = -1;
                }

            } else if (GameFlowController.state == 13) {
                if (this.okCommand != null) {
                    if (this.choice == 0) {
                        this.inputName = this.nameField.getString();
                        // Same checks as state 12 except the blank-name test, and on success the
                        // display is not switched back here.
                        if (this.inputName.length() > 4) {
                            Tumo2MIDlet.display.setCurrent(showAlert("错误", "姓名过长", AlertType.INFO, 2000),
                                    GameLoop.display);
                            GameFlowController.setState(10);
                            this.nameField.delete(0, this.inputName.length());
                        } else if (this.inputName.length() < 1) {
                            Tumo2MIDlet.display.setCurrent(showAlert("错误", "姓名不能为空", AlertType.INFO, 2000),
                                    GameLoop.display);
                            GameFlowController.setState(10);
                            this.nameField.delete(0, this.inputName.length());
                        } else {
                            GameFlowController.setState(11);
                            PacketBuilder.send0016(accountName, this.inputName, this.roleType,
                                    this.roleSex);
                            clearNameForm();
                        }
                    } else if (this.choice == 1) {
                        GameFlowController.setState(10);
                        Tumo2MIDlet.display.setCurrent(GameLoop.display);
                        clearNameForm();
                    }

                    this.choice = -1;
                }

            } else if (GameFlowController.state == 3) {
                autoLogin();
            } else {

                // Moves the main animation forward by one step every second call. frameTick goes
                // 0→1 on one call; the next call advances the step and resets frameTick to 0. At
                // the last step the sequence restarts at 0 and playback stops.
                if (this.animating) {
                    byte lastStep = (byte) (this.mainAnim.actions[this.animSequence].length - 1);

                    if (this.sequenceIndex < lastStep) {
                        if (this.frameTick % 2 >= 1) {
                            this.sequenceIndex = (short) (this.sequenceIndex + 1);
                            this.frameTick = 0;
                        } else {
                            this.frameTick = (byte) (this.frameTick + 1);
                        }

                    } else {
                        this.sequenceIndex = 0;
                        this.animating = false;
                    }

                }

                // Runs even when animating is false, so the resting frame is the first step of the
                // current sequence.
                this.currentFrame = this.mainAnim.actions[this.animSequence][this.sequenceIndex];

                if (GameFlowController.state == 9) {
                    // The cursor can point past the last role (the "create" entry); in that case
                    // no hero is animated.
                    if (this.cursor < classTypes.length) {

                        int heroIndex;
                        // classTypes 1 with sexes 1 maps to hero 0, classTypes 1 with another sex
                        // to 1, other classes with sexes 1 to 2, and the rest to 3. This matches
                        // the heroAnims order and the creation cursor.
                        if (classTypes[this.cursor] == 1) {
                            if (sexes[this.cursor] == 1) {
                                heroIndex = 0;
                            } else {
                                heroIndex = 1;
                            }
                        } else {
                            if (sexes[this.cursor] == 1) {
                                heroIndex = 2;
                            } else {
                                heroIndex = 3;
                            }
                        }
                        animateRole((byte) heroIndex);
                    }

                } else if (GameFlowController.state == 10) {
                    // In role creation the cursor (0..3) is itself the hero index.
                    animateRole(this.cursor);
                }

            }

        } else {

            // The reply belongs to the screen that sent the request, so the branch depends on the
            // previous state, not the current one.
            switch (GameFlowController.previousState) {

                case 2:
                    // Entering state 3 from state 2 with menu choice 0 starts automatic login; it
                    // then advances through autoLogin on later calls.
                    if (GameFlowController.menuChoice == 0) {
                        autoLogin();
                    }
                    break;

                case 3:
                    this.loginStep = 0;
                    break;

                case 4:

                    // Reply to the login request from state 4. Type 0 opens the server list. Types
                    // 1-5 and 7 show an alert and return to state 2. Any other type changes no
                    // state here.
                    if (MessageHandler.dispatching) {
                        switch (MessageHandler.lastMsgType) {

                            case 0:
                                GameFlowController.setState(8);
                                break;

                            case 1:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", this.errorMessage, AlertType.INFO,
                                        4000), GameLoop.display);
                                GameFlowController.setState(2);
                                break;

                            case 2:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "版本错误,请下载新的客户端",
                                        AlertType.INFO, 2000), GameLoop.display);
                                GameFlowController.setState(2);
                                break;

                            case 3:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "输入错误", AlertType.INFO, 2000),
                                        GameLoop.display);
                                GameFlowController.setState(2);
                                break;

                            case 4:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "密码错误", AlertType.INFO, 2000),
                                        GameLoop.display);
                                GameFlowController.setState(2);
                                break;

                            case 5:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "该帐号已被冻结", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(2);
                                break;

                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                                // Types 16-26 ask the player to activate by SMS, and the type
                                // minus 15 is the number of messages: type 18 gives 3 messages,
                                // type 26 gives 11.
                                this.smsCount = (byte) (MessageHandler.lastMsgType - 15);
                                showSmsPrompt();
                                break;

                            case 7:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "服务器异常", AlertType.INFO, 2000),
                                        GameLoop.display);
                                GameFlowController.setState(2);

                        }

                        MessageHandler.lastMsgType = -1;
                        MessageHandler.dispatching = false;
                    }
                    break;

                case 5:
                    // Registration reply: the matching alert is shown and every outcome, success
                    // included, returns to state 2.
                    if (MessageHandler.dispatching) {
                        switch (MessageHandler.lastMsgType) {

                            case 0:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "注册成功", AlertType.INFO, 2000),
                                        GameLoop.display);
                                break;

                            case 1:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "无注册权限", AlertType.INFO, 2000),
                                        GameLoop.display);
                                break;

                            case 3:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "注册失败", AlertType.INFO, 2000),
                                        GameLoop.display);
                                break;

                            case 5:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "该手机号已存在", AlertType.INFO, 2000),
                                        GameLoop.display);
                                break;

                            default:
                                Tumo2MIDlet.display.setCurrent(showAlert("警告", "未知错误", AlertType.INFO, 2000),
                                        GameLoop.display);
                        }

                        GameFlowController.setState(2);

                        MessageHandler.lastMsgType = -1;
                        MessageHandler.dispatching = false;
                    }
                    break;

                case 8:
                    // The role list reply is signalled through roleListReady, not the dispatching
                    // flag. Result 0 opens role selection; any other result alerts and returns to
                    // state 2.
                    if (roleListReady) {
                        switch (roleListResult) {
                            case 0:
                                GameFlowController.setState(9);
                                break;
                            default:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "发生了一个错误", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(2);
                        }

                        MessageHandler.lastMsgType = -1;
                        MessageHandler.dispatching = false;
                    }

                    break;

                case 9:
                    if (MessageHandler.dispatching) {
                        switch (MessageHandler.lastMsgType) {

                            case 0:
                                // Success on entering the game saves account, password, server URL
                                // and role, which later lets autoLogin repeat the whole sequence.
                                DrawUtil.saveLoginInfo(accountName, this.defaultPassword, this.serverUrl, this.roleId);
                                // As autoLogin step 2: the poll built at the role choice starts now.
                                PacketBuilder.setHttpEnabled(true, this.roleId);
                                // The login screen's images and animations are dropped once the
                                // game starts; enterState or paintScreen reloads them if these
                                // screens return.
                                releaseResources();
                                break;

                            // Refusals (already logged in, server full, error) return to role
                            // selection so another role or server can be tried. An unknown type
                            // only alerts.
                            case 5:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "该帐号已登录", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(9);
                                break;

                            case 6:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "服务器人数已满", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(9);
                                break;

                            case 7:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "发生了一个错误", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(9);
                                break;

                            default:
                                Tumo2MIDlet.display.setCurrent(showAlert("警告", "未知错误", AlertType.INFO,
                                        2000), GameLoop.display);
                        }

                        MessageHandler.lastMsgType = -1;
                        MessageHandler.dispatching = false;
                    }

                    break;

                case 12:
                    if (MessageHandler.dispatching) {
                        switch (MessageHandler.lastMsgType) {

                            case 0:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "创建成功", AlertType.INFO, 2000),
                                        GameLoop.display);
                                // After a successful creation the role list is requested again.
                                // Setting previousState to 8 makes the next reply go through the
                                // role-list branch, which then opens role selection with the new
                                // role included.
                                GameFlowController.previousState = 8;
                                PacketBuilder.send0014(accountName);

                                break;

                            case 7:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "发生了一个错误", AlertType.INFO, 2000),
                                        GameLoop.display);
                                // Each failure pauses this thread for 2 seconds before returning
                                // to role creation.
                                GameLoop.sleep((short) 2000);
                                GameFlowController.setState(10);
                                break;

                            case 1:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "该昵称含有非法字符", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameLoop.sleep((short) 2000);
                                GameFlowController.setState(10);
                                break;

                            case 5:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "该昵称已存在", AlertType.INFO, 2000),
                                        GameLoop.display);
                                GameLoop.sleep((short) 2000);
                                GameFlowController.setState(10);
                                break;

                            default:
                                Tumo2MIDlet.display.setCurrent(showAlert("警告", "未知错误", AlertType.INFO, 2000),
                                        GameLoop.display);
                        }

                        // Whatever alert was shown, the game canvas is made current again so the
                        // screens keep drawing.
                        Tumo2MIDlet.display.setCurrent(GameLoop.display);

                        MessageHandler.lastMsgType = -1;
                        MessageHandler.dispatching = false;
                    }
                    break;

                case 14:
                    // Sender state 2 makes this branch alert and stay in state 14. It returns
                    // before the reply flags are cleared at the end.
                    if (HttpPacketSender.getSenderState() == 2) {
                        Tumo2MIDlet.display.setCurrent(showAlert("信息", "请使用手机运行游戏", AlertType.INFO,
                                2000), GameLoop.display);
                        GameFlowController.setState(14);
                        return;
                    } else if (MessageHandler.dispatching) {
                        // Type 0 opens the area list (state 17); any other type is reported as a
                        // version error and the state stays at 14.
                        if (MessageHandler.lastMsgType == 0) {
                            GameFlowController.setState(17);
                        } else {
                            Tumo2MIDlet.display.setCurrent(showAlert("信息", "版本错误", AlertType.INFO, 2000),
                                    GameLoop.display);
                            GameFlowController.setState(14);
                        }

                        MessageHandler.lastMsgType = -1;
                        MessageHandler.dispatching = false;
                    }

            }

        }

        // Clears the reply on every call that reaches here, so a reply arriving while no branch
        // above looks for it is dropped instead of being handled later.
        MessageHandler.lastMsgType = -1;
        MessageHandler.dispatching = false;
    }

    /**
     * Builds the prompt with the remaining message count, opens the send/skip dialog and switches
     * to state 15. smsStep returns to 0 so the dialog, not the message box, is drawn and keyed.
     */
    private void showSmsPrompt() {
        StringBuffer localStringBuffer = new StringBuffer("发送消息激活帐号，分步完成");
        localStringBuffer.append(this.smsCount).append("条消息即可登陆游戏");
        String str = localStringBuffer.toString();

        UiPanel.showConfirmDialog(str, "发送", "不发", (byte) 2);
        GameFlowController.setState(15);
        this.smsStep = 0;
    }

    /**
     * For every state but 3 it first draws the current main-animation frame from bgImage, then a
     * per-state overlay. When bgImage is null it reloads the released assets and draws nothing in
     * that call.
     */
    public final void paintScreen(Graphics g) {
        if (GameFlowController.state != 3) {
            if (this.bgImage == null) {
                if (this.bgImage == null) {
                    this.bgImage = DrawUtil.loadImage("main/main");
                }
                if (this.noHeroImage == null) {
                    this.noHeroImage = DrawUtil.loadImage("main/nohero");
                }
                if (this.pointerImage == null) {
                    this.pointerImage = DrawUtil.loadImage("main/point");
                }
                if (this.mainAnim == null) {
                    this.mainAnim = new AnimationData("main");
                }
                if (this.heroAnims == null) {
                    this.heroAnims = new AnimationData[4];
                    this.heroAnims[0] = new AnimationData("a1", "1");
                    this.heroAnims[1] = new AnimationData("a15", "3");
                    this.heroAnims[2] = new AnimationData("a27", "5");
                    this.heroAnims[3] = new AnimationData("a40", "7");
                }
                if (this.classImages == null) {
                    this.classImages = new Image[4];
                    this.classImages[0] = DrawUtil.loadSheet("1");
                    this.classImages[1] = DrawUtil.loadSheet("3");
                    this.classImages[2] = DrawUtil.loadSheet("5");
                    this.classImages[3] = DrawUtil.loadSheet("7");
                }
                // Returns after reloading, so the frame is first drawn on the next call, once
                // every asset is present again.
                return;
            }

            // Each frame part is {module, dx, dy}. A module is {sheet x, sheet y, width, height}
            // in bgImage, and parts are placed relative to point (128, 128).
            byte partCount = (byte) this.mainAnim.frames[this.currentFrame].length;

            for (int i = 0; i < partCount; i++) {

                short module = this.mainAnim.frames[this.currentFrame][i][0];
                short x = (short) (128 + this.mainAnim.frames[this.currentFrame][i][1]);
                short y = (short) (128 + this.mainAnim.frames[this.currentFrame][i][2]);

                // Clipping to the module and shifting the whole sheet draws just that region.
                // Example: module at (10,20) sized 30x40 with part offset (-5,8) clips
                // (123,136,30,40) and draws the sheet at (113,116), so sheet pixel (10,20) lands
                // on (123,136).
                g.setClip(x, y, this.mainAnim.modules[module][2], this.mainAnim.modules[module][3]);
                g.drawImage(this.bgImage, x - this.mainAnim.modules[module][0],
                        y - this.mainAnim.modules[module][1], Graphics.TOP | Graphics.LEFT);
            }
        }

        switch (GameFlowController.state) {

            case 3:
                DrawUtil.drawBackground(g, 0);
                g.setColor(16777215);
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                // The status line follows autoLogin's step: 0 while logging in, 1 while connecting
                // to the game server, 2 while the role is being entered.
                switch (this.loginStep) {
                    case 0:
                        g.drawString("连接登录服务器...", 50, 50, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.drawString("连接游戏服务器...", 50, 50, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawString("人物数据处理...", 50, 50, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                drawLogin(g);
                break;
            case 5:
                drawRegister(g);
                break;
            case 7:
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                // The settings pointer moves 31 pixels per entry: y is 56 for cursor 0 and 87 for
                // cursor 1.
                g.drawImage(this.pointerImage, 50, 56 + 31 * this.cursor, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
                drawServerList(g);
                break;
            case 9:
                drawRoleSelect(g);
                break;
            case 10:
                drawRoleCreate(g);
                break;
            case 15:
                drawSmsDialog(g);
                break;
            case 17:
                drawServerGroups(g);
                break;
        }
    }

    private void drawSmsDialog(Graphics paramGraphics) {
        if (this.smsStep == 0) {
            UiPanel.drawConfirm(paramGraphics);
        } else if (this.smsStep == 1) {
            UiPanel.drawMessageBox(paramGraphics);
        }
    }

    /**
     * Builds the name Form at most once: while okCommand is set, later calls return at once.
     * clearNameForm nulls it so the next creation builds a new form.
     */
    private void createNameForm() {

        if (this.okCommand != null) {
            return;
        }

        setTitle("输入角色昵称");

        this.choice = -1;

        this.okCommand = new Command("确定", Command.OK, 1);
        this.backCommand = new Command("返回", Command.BACK, 1);

        // The field allows up to 8 characters of any kind; the length and blank checks happen in
        // handleResponse.
        this.nameField = new TextField("游戏昵称", "", 8, TextField.ANY);
        append(this.nameField);

        addCommand(this.okCommand);
        addCommand(this.backCommand);

        // Only records which command was pressed; see commandAction.
        setCommandListener(this);
    }

    /**
     * 创建一个带标题、文本和显示时间的alert并显示
     *
     * @param title
     * @param message
     * @param type
     * @param timeout
     */
    public final Alert showAlert(String title, String message, AlertType type, int timeout) {
        // Alert without an image, shown with this Form as the next screen. Callers usually pass
        // the returned alert to setCurrent again with GameLoop.display as the next screen, so the
        // game canvas follows the alert.
        Alert alert = new Alert(title, message, null, type);
        alert.setTimeout(timeout);
        Tumo2MIDlet.display.setCurrent(alert, this);
        return alert;
    }

    /**
     * Runs on the LCDUI event thread and only stores the choice. The name is read and acted on
     * later, in handleResponse.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand)
            this.choice = 0;
        else if (command == this.backCommand) {
            this.choice = 1;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one alert
     * appears. The phone number must be exactly 11 characters and the password at least 6; the
     * input helpers cap it at 10. The confirmation is compared only in state 5.
     */
    private boolean validateInput() {

        Alert alert;

        if (this.phoneNumber.equals("")) {
            alert = showAlert("错误信息", "手机号码不能为空，请输入手机号码！", AlertType.ERROR, 2000);
            Tumo2MIDlet.display.setCurrent(alert, GameLoop.display);
            return false;
        }

        if (this.phoneNumber.length() != 11) {
            alert = showAlert("错误信息", "手机号码位数不够，请重新输入！", AlertType.ERROR, 2000);
            Tumo2MIDlet.display.setCurrent(alert, GameLoop.display);
            return false;
        }

        if (this.password.equals("")) {
            alert = showAlert("错误信息", "密码不能为空，请输入6～10位密码！", AlertType.ERROR,
                    2000);
            Tumo2MIDlet.display.setCurrent(alert, GameLoop.display);
            return false;
        }

        if (this.password.length() < 6) {
            alert = showAlert("错误信息", "密码位数不够，请输入6～10位密码！", AlertType.ERROR, 2000);
            Tumo2MIDlet.display.setCurrent(alert, GameLoop.display);
            return false;
        }

        if ((GameFlowController.state == 5) && (!this.password.equals(this.confirmPassword))) {
            alert = showAlert("错误信息", "两次输入的密码不一致，请重新输入！", AlertType.ERROR, 2000);
            Tumo2MIDlet.display.setCurrent(alert, GameLoop.display);
            return false;
        }

        return true;
    }

    /**
     * 接收用户输入
     *
     * @param key
     */
    public final void handleKey(int key) {
        // Each key first goes to the input helper of the focused field, and the same key is then
        // tested for movement, the case toggle, submit and back.
        switch (GameFlowController.state) {
            case 3:
                break;

            case 4: // 登录
                if (this.cursor == 0) {
                    // The focused field is rebuilt from the key: digits only for the phone number,
                    // at most 11.
                    this.phoneNumber = DrawUtil.inputDigits(this.phoneNumber, (byte) 11);
                } else if (this.cursor == 1) {
                    if (this.capsLock)
                        this.password = DrawUtil.inputLetters(this.password, (byte) 10);
                    else {
                        this.password = DrawUtil.inputDigits(this.password, (byte) 10);
                    }
                }
                // UP from the first field wraps to maxCursor and DOWN from the last wraps to 0.
                if (GameCanvas.pressedAction == Canvas.UP) {
                    this.cursor = (byte) (this.cursor - 1);

                    if (this.cursor < 0) {
                        this.cursor = this.maxCursor;
                        break;
                    }

                } else if (GameCanvas.pressedAction == Canvas.DOWN) {
                    this.cursor = (byte) (this.cursor + 1);

                    if (this.cursor > this.maxCursor) {
                        this.cursor = 0;
                        break;
                    }

                } else if (key == 11) {
                    this.capsLock = (!this.capsLock);
                    break;
                } else if ((key != 21) && (GameCanvas.pressedAction != Canvas.FIRE)) {
                    if (key == 22) {
                        GameFlowController.setState(2);
                    }
                    break;
                } else {
                    // Submitting (key 21 or FIRE) needs valid fields. The typed account and
                    // password become the session's. The state moves to 11, where the login reply
                    // is read through previousState 4.
                    if (!validateInput()) {
                        break;
                    }

                    accountName = this.phoneNumber;

                    this.defaultPassword = this.password;

                    PacketBuilder.send0010(this.phoneNumber, this.password);

                    GameFlowController.setState(11);
                }
                break;
            case 5: // 注册
                if (this.cursor == 0) {
                    this.phoneNumber = DrawUtil.inputDigits(this.phoneNumber, (byte) 11);
                } else if (this.cursor == 1) {
                    if (this.capsLock)
                        this.password = DrawUtil.inputLetters(this.password, (byte) 10);
                    else {
                        this.password = DrawUtil.inputDigits(this.password, (byte) 10);
                    }
                } else if (this.cursor == 2) {
                    if (this.capsLock)
                        this.confirmPassword = DrawUtil.inputLetters(this.confirmPassword, (byte) 10);
                    else {
                        this.confirmPassword = DrawUtil.inputDigits(this.confirmPassword, (byte) 10);
                    }
                }
                if (GameCanvas.pressedAction == Canvas.UP) {
                    this.cursor = (byte) (this.cursor - 1);

                    if (this.cursor < 0) {
                        this.cursor = this.maxCursor;
                        break;
                    }

                } else if (GameCanvas.pressedAction == Canvas.DOWN) {
                    this.cursor = (byte) (this.cursor + 1);

                    if (this.cursor > this.maxCursor) {
                        this.cursor = 0;
                        break;
                    }

                } else if (key == 11) {
                    this.capsLock = (!this.capsLock);
                    break;
                } else if ((key != 21) && (GameCanvas.pressedAction != Canvas.FIRE)) {
                    if (key == 22) {
                        GameFlowController.setState(2);
                        Tumo2MIDlet.display.setCurrent(GameLoop.display);
                    }
                    break;
                } else {
                    if (!validateInput()) {
                        break;
                    }

                    // When registration is paid, the registration SMS is sent before the request
                    // goes out.
                    if (ScreenSize.paidRegister)
                        DrawUtil.sendRegisterSms();
                    accountName = this.phoneNumber;

                    this.defaultPassword = this.password;

                    // Sends phone, password, the fixed value 1 and the registration channel; the
                    // reply is handled by the previousState 5 branch.
                    PacketBuilder.send0012(this.phoneNumber, this.password, (byte) 1, ScreenSize.registerChannel);

                    GameFlowController.setState(11);
                }
                break;
            case 6:
                if ((key == 21) || (key == 22)) {
                    GameFlowController.setState(2);
                } else if (key == 3) {
                    UiPanel.scrollTextUp();
                } else if (key == 1) {
                    UiPanel.scrollTextDown();
                }
                break;
            case 7: // 设置
                // Key 5 toggles the focused option: music for cursor 0, proxy for cursor 1. It
                // then picks the main-animation sequence for the new pair: both on 8, music only
                // 9, proxy only 11, both off 10.
                if (key == 5) {
                    if (this.cursor == 0)
                        Music.toggle();
                    else {
                        ServerConfig.useProxy = (!ServerConfig.useProxy);
                    }
                    if ((Music.enabled) && (ServerConfig.useProxy)) {
                        this.animSequence = 8;
                    } else if ((Music.enabled) && (!ServerConfig.useProxy)) {
                        this.animSequence = 9;
                    } else if ((!Music.enabled) && (ServerConfig.useProxy)) {
                        this.animSequence = 11;
                    } else if ((!Music.enabled) && (!ServerConfig.useProxy)) {
                        this.animSequence = 10;
                    }
                    break;
                }
                if ((key == 21) || (key == 22)) {
                    // Settings are saved on leaving. The first visit continues to state 14; later
                    // visits return to state 2.
                    DrawUtil.saveSettings();
                    GameFlowController.setState(GameFlowController.firstEntry ? 14 : 2);
                    break;
                }
                if (key == 3) {
                    this.cursor = (byte) (this.cursor - 1);
                    if (this.cursor < 0) {
                        this.cursor = this.maxCursor;
                        break;
                    }
                } else if (key == 1) {
                    this.cursor = (byte) (this.cursor + 1);
                    if (this.cursor > this.maxCursor) {
                        this.cursor = 0;
                        break;
                    }
                }
                break;
            case 8: // 选择服务器
                // maxCursor follows the received server list; without a list it stays 0.
                if (this.serverHosts != null)
                    this.maxCursor = (byte) (this.serverHosts.length - 1);
                else
                    this.maxCursor = 0;
                if ((key == 21) || (key == 5)) {

                    if (this.maxCursor >= 0) {

                        // Clearing the flag makes the previousState 8 branch wait for the reply to
                        // this request and not act on an older role list.
                        roleListReady = false;
                        this.selectedIndex = this.cursor;
                        this.serverUrl = new StringBuffer("http://").append(this.serverHosts[this.selectedIndex]).append(":").append(this.serverPorts[this.selectedIndex]).toString();

                        GameFlowController.setState(11);
                        PacketBuilder.setServerUrl(new StringBuffer("http://").append(this.serverHosts[this.selectedIndex]).append(":").append(this.serverPorts[this.selectedIndex]).toString());
                        PacketBuilder.send0014(accountName);
                    }

                } else if (key == 22) {
                    GameFlowController.setState(4);
                } else if (key == 3) {
                    this.cursor = (byte) (this.cursor - 1);
                    if (this.cursor < 0) {
                        this.cursor = this.maxCursor;
                        break;
                    }
                } else if (key == 1) {
                    this.cursor = (byte) (this.cursor + 1);
                    if (this.cursor > this.maxCursor) {
                        this.cursor = 0;
                        break;
                    }
                }
                break;
            case 9: // 选择角色

                // Role indices run from 0 to lastRole; any cursor above it (up to maxCursor 3) is
                // the "create new role" slot.
                byte lastRole = (byte) (roleIds.length - 1);
                if ((key == 21) || (key == 5)) {

                    this.selectedIndex = this.cursor;

                    // Confirming the create slot opens role creation. The cursor is kept for the
                    // return, and the hero animation restarts at action 0, frame 0.
                    if (this.selectedIndex > lastRole) {
                        GameFlowController.setState(10);
                        this.savedCursor = this.cursor;
                        this.frameIndex = (this.actionIndex = 0);
                        break;
                    }
                    this.roleId = roleIds[this.selectedIndex];


                    // Entering with a real role resets the frame counter, builds the heartbeat for
                    // the role, records the role in GameState2 and sends the enter request. The
                    // reply is read through previousState 9.
                    DrawUtil.frameCount = 0;

                    HttpPacketSender.buildHeartbeat(this.roleId);
                    GameState2.getInstance().roleId = this.roleId;
                    PacketBuilder.send0018(this.roleId);

                    GameFlowController.setState(11);
                    break;
                }
                if (key == 22) {
                    GameFlowController.setState(8);
                } else if (key == 0) {
                    // Keys 0 and 2 move left and right with wrap-around. For a real role the
                    // animation is reset and heroFrame is set at once, so the next paint already
                    // shows the new role's first frame.
                    this.cursor = (byte) (this.cursor - 1);
                    if (this.cursor < 0) {
                        this.cursor = this.maxCursor;
                    }
                    if (this.cursor <= lastRole) {
                        int heroIndex = 0;
                        this.frameIndex = (this.actionIndex = 0);
                        if (classTypes[this.cursor] == 1) {
                            if (sexes[this.cursor] == 1) {
                                heroIndex = 0;
                            } else {
                                heroIndex = 1;
                            }
                        } else {
                            if (sexes[this.cursor] == 1) {
                                heroIndex = 2;
                            } else {
                                heroIndex = 3;
                            }
                        }
                        this.heroFrame = this.heroAnims[heroIndex].actions[this.actionIndex][this.frameIndex];
                    }
                } else if (key == 2) {
                    this.cursor = (byte) (this.cursor + 1);
                    if (this.cursor > this.maxCursor) {
                        this.cursor = 0;
                    }
                    if (this.cursor <= lastRole) {
                        int heroIndex = 0;
                        this.frameIndex = (this.actionIndex = 0);
                        if (classTypes[this.cursor] == 1) {
                            if (sexes[this.cursor] == 1) {
                                heroIndex = 0;
                            } else {
                                heroIndex = 1;
                            }
                        } else {
                            if (sexes[this.cursor] == 1) {
                                heroIndex = 2;
                            } else {
                                heroIndex = 3;
                            }
                        }
                        this.heroFrame = this.heroAnims[heroIndex].actions[this.actionIndex][this.frameIndex];
                    }
                }
                break;
            case 10: // 创建角色
                if ((key == 21) || (key == 5)) {

                    // Class and sex come from the cursor: 0 → type 1 sex 1, 1 → type 1 sex 2, 2 →
                    // type 2 sex 1, 3 → type 2 sex 2. The Form is made current, and showNameInput
                    // builds its field only in state 12.
                    GameFlowController.setState(12);
                    this.selectedIndex = this.cursor;
                    if (this.selectedIndex > 1) {
                        this.roleType = 2;
                    } else {
                        this.roleType = 1;
                    }

                    if (this.selectedIndex % 2 == 0) {
                        this.roleSex = 1;
                    } else {
                        this.roleSex = 2;
                    }

                    Tumo2MIDlet.display.setCurrent(this);

                } else if (key == 22) {
                    GameFlowController.setState(9);
                } else if (key == 0) {
                    this.cursor = (byte) (this.cursor - 1);
                    if (this.cursor < 0) {
                        this.cursor = this.maxCursor;
                    }
                    this.frameIndex = (this.actionIndex = 0);
                    // The cursor is the hero index here, so its first frame is taken straight from
                    // that class's animation.
                    this.heroFrame = this.heroAnims[this.cursor].actions[this.actionIndex][this.frameIndex];
                    this.scrollOffset = 0;
                } else if (key == 2) {
                    this.cursor = (byte) (this.cursor + 1);
                    if (this.cursor > this.maxCursor) {
                        this.cursor = 0;
                    }
                    this.frameIndex = (this.actionIndex = 0);
                    this.heroFrame = this.heroAnims[this.cursor].actions[this.actionIndex][this.frameIndex];
                    this.scrollOffset = 0;
                } else if (key == 3) {
                    // Keys 3 and 1 scroll the description by one line, clamped between 0 and the
                    // maxScroll that drawRoleCreate computed.
                    this.scrollOffset = (byte) (this.scrollOffset - 1);
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                        break;
                    }
                } else if (key == 1) {
                    this.scrollOffset = (byte) (this.scrollOffset + 1);
                    if (this.scrollOffset > this.maxScroll) {
                        this.scrollOffset = this.maxScroll;
                        break;
                    }
                }
                break;
            case 15: // 发送短信
                handleSmsKey(key);
                break;
            case 17: // 选择服务器组
                this.maxCursor = (byte) (areaHosts.length - 1);
                if ((key == 21) || (key == 5)) {
                    this.selectedIndex = this.cursor;
                    // The area URL is built like the server URL and applied at once. It is kept in
                    // selectedUrl so entering state 4 can apply it again.
                    this.selectedUrl = new StringBuffer("http://").append(areaHosts[this.selectedIndex]).append(":").append(areaPorts[this.selectedIndex]).toString();
                    PacketBuilder.setServerUrl(this.selectedUrl);
                    GameFlowController.setState(2);
                } else if (key == 22) {
                    GameFlowController.setState(14);
                } else if (key == 3) {
                    this.cursor = (byte) (this.cursor - 1);
                    if (this.cursor < 0) {
                        this.cursor = this.maxCursor;
                        break;
                    }
                } else if (key == 1) {
                    this.cursor = (byte) (this.cursor + 1);
                    if (this.cursor > this.maxCursor) {
                        this.cursor = 0;
                        break;
                    }
                }
        }
    }

    /**
     * 处理发送短信界面的按键
     *
     * @param paramInt
     */
    private void handleSmsKey(int paramInt) {

        // Confirm (21 or 5) sends one message, lowers the count and shows the "sent" box. Back
        // (22) gives up and returns to login. Example with 2 messages: send, box, prompt again,
        // send, box, count 0, back to login.
        if (this.smsStep == 0) {
            if ((paramInt == 21) || (paramInt == 5)) {
                DrawUtil.sendSms();
                this.smsCount = (byte) (this.smsCount - 1);
                UiPanel.showMessageBox("一条短消息发送成功！", (byte) 2);
                this.smsStep = 1;
            } else if (paramInt == 22) {
                GameFlowController.setState(4);
                return;
            }
            return;
        } else if (this.smsStep == 1) {
            // Any confirm or back key dismisses the box. The prompt returns while messages remain;
            // otherwise the login screen opens.
            if ((paramInt == 21) || (paramInt == 5) || (paramInt == 22)) {
                if (this.smsCount > 0)
                    showSmsPrompt();
                else {
                    GameFlowController.setState(4);
                }
                return;
            }

            return;
        } else {
            return;
        }
    }

    /**
     * Removes the field and both commands and nulls them, so createNameForm will build again next
     * time and commandAction can no longer match old commands.
     */
    private void clearNameForm() {
        deleteAll();
        setTitle("");
        this.nameField = null;

        removeCommand(this.okCommand);
        removeCommand(this.backCommand);

        setCommandListener(null);
        setItemStateListener(null);

        this.okCommand = null;
        this.backCommand = null;
    }

    /**
     * MIDP leaves a screen unchanged when asked to remove a command it does not hold, which is the
     * case of clearNameForm when no name form was built (releaseResources on entering the game);
     * MicroEmulator 2.0.4 throws on a null command instead.
     */
    public void removeCommand(Command command) {
        // Lets clearNameForm run when the commands are already null, as when resources are
        // released without a name form having been built.
        if (command != null) {
            super.removeCommand(command);
        }
    }

    /**
     * Called on each tick while automatic login runs. It sends the saved login once, then handles
     * at most one reply per call according to loginStep, chaining login, role list and enter-game
     * requests. Without saved login info it alerts and returns to state 2.
     */
    private void autoLogin() {

        if (DrawUtil.loadLoginInfo()) {

            if (!this.hasSentLogin) {
                PacketBuilder.send0010(accountName, this.defaultPassword);
                this.hasSentLogin = true;
            }

            if (MessageHandler.dispatching) {
                switch (this.loginStep) {

                    case 0:
                        switch (MessageHandler.lastMsgType) {
                            case 0:
                                // A successful login switches to the saved game server and asks
                                // for its role list.
                                PacketBuilder.setServerUrl(this.serverUrl);
                                PacketBuilder.send0014(accountName);
                                this.loginStep = 1;
                                break;
                            case 1:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", this.errorMessage, AlertType.INFO,
                                        4000), GameLoop.display);
                                GameFlowController.setState(2);
                                break;
                            case 2:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "版本错误,请下载新的客户端",
                                        AlertType.INFO, 2000), GameLoop.display);
                                GameFlowController.setState(2);
                                break;
                            case 3:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "输入错误", AlertType.INFO, 2000),
                                        GameLoop.display);
                                GameFlowController.setState(2);
                                break;
                            case 4:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "密码错误", AlertType.INFO, 2000),
                                        GameLoop.display);
                                GameFlowController.setState(2);
                                break;
                            case 5:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "该帐号已被冻结", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(2);
                                break;
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                                this.smsCount = (byte) (MessageHandler.lastMsgType - 15);
                                showSmsPrompt();
                                break;
                            case 7:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "服务器异常", AlertType.INFO, 2000),
                                        GameLoop.display);
                                GameFlowController.setState(2);
                        }

                        break;

                    case 1:
                        switch (MessageHandler.lastMsgType) {
                            case 0:
                                // Once the role list reply succeeds, the saved role is entered
                                // directly, without showing the role list.
                                GameState2.getInstance().roleId = this.roleId;
                                PacketBuilder.send0018(this.roleId);
                                this.loginStep = 2;
                                break;
                            default:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "发生了一个错误", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(2);
                        }

                        break;

                    case 2:

                        switch (MessageHandler.lastMsgType) {
                            case 0:
                                // Entering succeeded: the HTTP connection is enabled for the role
                                // and the login screen's assets are released. Failures go to the
                                // role list so the player can choose by hand.
                                PacketBuilder.setHttpEnabled(true, this.roleId);
                                releaseResources();
                                break;
                            case 5:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "该帐号已登录", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(9);
                                break;
                            case 6:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "服务器已满", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(9);
                                break;
                            case 7:
                                Tumo2MIDlet.display.setCurrent(showAlert("信息", "发生了一个错误", AlertType.INFO,
                                        2000), GameLoop.display);
                                GameFlowController.setState(9);
                                break;
                            default:
                                Tumo2MIDlet.display.setCurrent(showAlert("警告", "未知错误", AlertType.INFO,
                                        2000), GameLoop.display);
                        }


                    // Step 2 falls through into this default, which only ends the switch.
                    default:
                        break;

                }

                // The reply is consumed after each step, so the next step waits for a new reply.
                MessageHandler.lastMsgType = -1;
                MessageHandler.dispatching = false;
            }
        } else {
            Tumo2MIDlet.display.setCurrent(showAlert("信息", "没有可用的登录信息,请登录成功一次后再使用此功能",
                    AlertType.INFO, 2000), GameLoop.display);
            GameFlowController.setState(2);
        }
    }

    /**
     * 显示昵称输入框
     */
    public final void showNameInput() {
        // The form is built only while state 12 is active, so calls from other states do nothing.
        if (GameFlowController.state == 12) {
            createNameForm();
        }
    }

    private void drawLogin(Graphics g) {

        if (this.phoneNumber.length() > 0) {
            // The phone number is drawn with digit glyphs cut from bgImage; the password is drawn
            // with the current font.
            DrawUtil.drawDigits(g, this.phoneNumber, 50, 81, this.phoneNumber.length(), this.bgImage,
                    177, 249, 7, 9, true);
        }

        if (this.password.length() > 0) {
            g.setColor(15727687);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.drawString(this.password, 50, 138, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        // The text cursor is drawn only on even frame counts, which makes it blink.
        if (DrawUtil.frameCount % 2 == 0) {
            if (this.cursor == 0) {
                DrawUtil.drawCursor(g, this.phoneNumber, 50, 81, 2293538);
            } else {
                DrawUtil.drawCursor(g, this.password, 50, 142, 2293538);
            }
        }

        // The three input hints scroll inside a 116x16 strip, started at offsets 0, 35 and 70.
        g.setClip(30, 32, 116, 16);
        DrawUtil.drawScrollText(g, "*号键切换字母/数字输入", 176, 32, 0, 140, 0, 4, 6160538);
        DrawUtil.drawScrollText(g, "右方向键确认字母输入", 176, 32, 0, 140, 35, 4, 6160538);
        DrawUtil.drawScrollText(g, "左方向键为退格键", 176, 32, 0, 140, 70, 4, 6160538);
    }

    private void drawRegister(Graphics g) {
        if (this.phoneNumber.length() > 0) {
            DrawUtil.drawDigits(g, this.phoneNumber, 50, 67, this.phoneNumber.length(), this.bgImage,
                    177, 249, 7, 9, true);
        }

        if (this.password.length() > 0) {
            g.setColor(15727687);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.drawString(this.password, 50, 110, Graphics.TOP | Graphics.LEFT);
        }

        if (this.confirmPassword.length() > 0) {
            g.setColor(15727687);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.drawString(this.confirmPassword, 50, 158, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(16711680);
        g.setClip(30, 172, 116, 16);
        DrawUtil.drawScrollText(g, "*号键切换字母/数字输入", 176, 172, 0, 140, 0, 4, 6160538);
        DrawUtil.drawScrollText(g, "右方向键确认字母输入", 176, 172, 0, 140, 35, 4, 6160538);
        DrawUtil.drawScrollText(g, "左方向键为退格键", 176, 172, 0, 140, 70, 4, 6160538);

        // The paid-registration notice appears only when registration is paid, in its own strip
        // near the top.
        if (ScreenSize.paidRegister) {
            g.setClip(30, 10, 116, 16);
            DrawUtil.drawScrollText(g, "一次注册永久免费，收费6元，并获得两千开天币与一次抽奖机会。", 176, 10, 0,
                    160, 30, 4, 6160538);
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        if (DrawUtil.frameCount % 2 == 0) {
            if (this.cursor == 0) {
                DrawUtil.drawCursor(g, this.phoneNumber, 50, 67, 2293538);
            } else if (this.cursor == 1) {
                DrawUtil.drawCursor(g, this.password, 50, 115, 2293538);
            } else {
                // Any cursor other than 0 and 1 marks the confirmation field.
                DrawUtil.drawCursor(g, this.confirmPassword, 54, 159, 2293538);
            }
        }
    }

    private void drawServerList(Graphics g) {
        // Draws nothing until the server list has arrived.
        if (this.serverNames == null) {
            return;
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        int serverCount = this.serverIds.length;

        for (int i = 0; i < (serverCount > 4 ? 4 : serverCount); i++) {
            byte pageStart;
            // Shows the page of four that holds the cursor: pageStart is the cursor rounded down
            // to a multiple of 4, so cursor 6 shows servers 4-7. Entries past the list end on the
            // last page are skipped.
            if ((pageStart = (byte) (this.cursor >> 2 << 2)) + i < serverCount) {
                g.setColor(16720418);
                // The name is drawn eight times at one-pixel offsets around its position in one
                // colour, giving an outline. The last draw in another colour goes on top. In the
                // expressions without extra parentheses, subtraction binds before the shift, so
                // each one centres the text.
                g.drawString(this.serverNames[(pageStart + i)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1) - 1, 64 + i * 30, Graphics.TOP | Graphics.LEFT);
                g.drawString(this.serverNames[(pageStart + i)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1) - 1, 64 + i * 30 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(this.serverNames[(pageStart + i)],
                        ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1, 64 + i * 30 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(this.serverNames[(pageStart + i)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1) + 1, 64 + i * 30 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(this.serverNames[(pageStart + i)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1) + 1, 64 + i * 30, Graphics.TOP | Graphics.LEFT);
                g.drawString(this.serverNames[(pageStart + i)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1) - 1, 64 + i * 30 - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(this.serverNames[(pageStart + i)],
                        ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1, 64 + i * 30 - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(this.serverNames[(pageStart + i)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1) + 1, 64 + i * 30 - 1, Graphics.TOP | Graphics.LEFT);

                g.setColor(65280);
                g.drawString(this.serverNames[(pageStart + i)],
                        ScreenSize.width - DrawUtil.font.stringWidth(this.serverNames[(pageStart + i)]) >> 1, 64 + i * 30, Graphics.TOP | Graphics.LEFT);
            }

        }

        // The pointer sits beside the cursor's row on the page, 31 pixels apart: cursor 6 gives
        // row 2, y = 132.
        g.drawImage(this.pointerImage, 43, 70 + 31 * (this.cursor % 4), Graphics.TOP | Graphics.LEFT);
    }

    private void drawServerGroups(Graphics g) {
        if (areaNames == null) {
            return;
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        // Same paging and outlined text as drawServerList, over the area arrays.
        int areaCount = areaIds.length;

        for (int j = 0; j < (areaCount > 4 ? 4 : areaCount); j++) {
            byte pageStart;
            if ((pageStart = (byte) (this.cursor >> 2 << 2)) + j < areaCount) {
                g.setColor(16720418);

                g.drawString(areaNames[(pageStart + j)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1) - 1, 64 + j * 30, Graphics.TOP | Graphics.LEFT);
                g.drawString(areaNames[(pageStart + j)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1) - 1, 64 + j * 30 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(areaNames[(pageStart + j)],
                        ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1, 64 + j * 30 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(areaNames[(pageStart + j)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1) + 1, 64 + j * 30 + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(areaNames[(pageStart + j)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1) + 1, 64 + j * 30, Graphics.TOP | Graphics.LEFT);
                g.drawString(areaNames[(pageStart + j)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1) - 1, 64 + j * 30 - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(areaNames[(pageStart + j)],
                        ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1, 64 + j * 30 - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(areaNames[(pageStart + j)],
                        (ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1) + 1, 64 + j * 30 - 1, Graphics.TOP | Graphics.LEFT);

                g.setColor(65280);

                g.drawString(areaNames[(pageStart + j)],
                        ScreenSize.width - DrawUtil.font.stringWidth(areaNames[(pageStart + j)]) >> 1, 64 + j * 30, Graphics.TOP | Graphics.LEFT);
            }

        }

        g.drawImage(this.pointerImage, 43, 70 + 31 * (this.cursor % 4), Graphics.TOP | Graphics.LEFT);
    }

    private void drawRoleSelect(Graphics g) {
        // A cursor within the role arrays shows that role; the slot beyond them shows the empty
        // figure and the create label.
        if (classTypes.length > this.cursor) {

            int heroIndex = 0;

            if (classTypes[this.cursor] == 1) {
                if (sexes[this.cursor] == 1) {
                    heroIndex = 0;
                } else {
                    heroIndex = 1;
                }
            } else {
                if (sexes[this.cursor] == 1) {
                    heroIndex = 2;
                } else {
                    heroIndex = 3;
                }
            }

            drawRole(g, (byte) heroIndex);

            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.setColor(11206434);

            g.drawString(new StringBuffer("等级:").append(roleLevels[this.cursor]).toString(), 24, 118, Graphics.TOP | Graphics.LEFT);

            String className;

            // The class name uses the same class/sex mapping as the hero index, so it matches the
            // figure drawn.
            if (classTypes[this.cursor] == 1) {
                if (sexes[this.cursor] == 1) {
                    className = "剑客";
                } else {
                    className = "法师";
                }
            } else {
                if (sexes[this.cursor] == 1) {
                    className = "魔刀";
                } else
                    className = "祭师";
            }

            g.drawString(new StringBuffer("职业:").append(className).toString(), 24, 133, Graphics.TOP | Graphics.LEFT);
            g.drawString(new StringBuffer("姓名:").append(roleNames[this.cursor]).toString(), 24, 160, Graphics.TOP | Graphics.LEFT);

        } else {
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

            g.drawImage(this.noHeroImage, 77, 70, Graphics.TOP | Graphics.LEFT);
            g.drawString("创建新角色", 28, 160, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawRoleCreate(Graphics g) {
        drawRole(g, this.cursor);

        String[] lines;
        // Wraps the description to 108 pixels. The 36-pixel clip shows two 17-pixel lines, so
        // maxScroll is the line count minus 2: 5 lines give maxScroll 3.
        int lineCount = (lines = DrawUtil.wrapText(this.classDescriptions[this.cursor], DrawUtil.font, 108)).length;

        this.maxScroll = (byte) (lineCount - 2);
        g.setClip(23, 118, 108, 36);
        g.setColor(11206434);

        for (byte i = 0; i < lineCount; i = (byte) (i + 1)) {
            // Lines above the scroll offset get negative positions and the clip hides them.
            g.drawString(lines[i], 24, 118 + (i - this.scrollOffset) * 17, Graphics.TOP | Graphics.LEFT);
        }

    }

    private void drawRole(Graphics g, byte heroIndex) {
        // Returns without drawing if the assets are released, the index is outside the arrays, or
        // heroFrame is not a valid frame.
        if ((this.heroAnims == null) || (this.classImages == null)) {
            return;
        }

        if (!(heroIndex >= 0 & heroIndex < this.heroAnims.length & heroIndex < this.classImages.length)) {
            return;
        }

        AnimationData anim = this.heroAnims[heroIndex];

        if (!(anim != null & this.classImages[heroIndex] != null)) {
            return;
        }

        if (!(this.heroFrame >= 0 & this.heroFrame < anim.frames.length)) {
            return;
        }

        int partCount = anim.frames[this.heroFrame].length;

        for (int j = 0; j < partCount; j++) {
            // A negative module number in a part means the module is drawn mirrored; its absolute
            // value is the module index.
            boolean mirror = anim.frames[this.heroFrame][j][0] < 0;

            short module = (short) Math.abs(anim.frames[this.heroFrame][j][0]);
            // Parts are placed around the point (88, 95).
            short x = (short) (74 + anim.frames[this.heroFrame][j][1] + 14);
            short y = (short) (70 + anim.frames[this.heroFrame][j][2] + 25);

            DrawUtil.drawRegion(g, this.classImages[heroIndex], anim.modules[module][0],
                    anim.modules[module][1], x, y, anim.modules[module][2],
                    anim.modules[module][3], mirror);
        }
    }

    /**
     * Steps the hero's current action one frame every second call, using the shared frameTick.
     * When the action ends, frame 0 of an action chosen by DrawUtil.random(8) follows, and
     * heroFrame is updated each call.
     */
    private void animateRole(byte heroIndex) {

        byte lastFrame = (byte) (this.heroAnims[heroIndex].actions[this.actionIndex].length - 1);

        if (this.frameIndex < lastFrame) {
            if (this.frameTick % 2 >= 1) {
                this.frameIndex = (byte) (this.frameIndex + 1);
                this.frameTick = 0;
            } else {
                this.frameTick = (byte) (this.frameTick + 1);
            }

        } else {
            this.frameIndex = 0;
            this.actionIndex = (byte) DrawUtil.random(8);
        }

        this.heroFrame = this.heroAnims[heroIndex].actions[this.actionIndex][this.frameIndex];
    }

    /**
     * Drops the name form, images and animations once the game is entered and asks the VM to
     * collect them. paintScreen and enterState reload them if these screens are shown again.
     */
    private void releaseResources() {
        clearNameForm();
        this.heroAnims = null;
        this.classImages = null;

        this.bgImage = null;
        this.mainAnim = null;

        System.gc();
    }

}
