/*
 * One shared form that collects a single line of text for four prompts chosen by the static mode:
 * guild name (0), guild notice (1), member invite (2) and pet rename (3). Callers set mode, plus
 * petName for renames or returnIndex for the others, through the static setters, then call open,
 * which appends the matching field and shows the form. OK passes non-empty text to the matching
 * handler, while empty text raises an alert and keeps the form open. Closing removes all items and
 * hands the display back to GameLoop.display.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class GuildInputForm extends Form implements CommandListener {

    private Command okCommand;
    private Command backCommand;
    /**
     * Stays -1 until setReturnIndex is called; it is written into GameCanvas2.mode on
     * close.
     */
    private static int returnIndex = -1;
    /**
     * Stays -1 until setMode is called; with -1 no field is added and OK does nothing, while Back
     * still closes the form.
     */
    private static int mode = -1;
    private TextField guildNameField;
    private TextField noticeField;
    private TextField inviteField;
    private TextField petNameField;
    private static String petName = "";
    private static GuildInputForm instance;

    private GuildInputForm() {
        super("");
        if (okCommand == null) {
            okCommand = new Command("确定", Command.OK, 1);
            backCommand = new Command("返回", Command.BACK, 1);
        }
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public static GuildInputForm getInstance() {
        if (instance == null) {
            instance = new GuildInputForm();
        }
        return instance;
    }

    /**
     * Any mode outside 0 to 3 appends nothing. The guild fields hold up to 20 characters, while
     * the pet field holds 4 and starts with petName.
     */
    public final void buildInputFields() {
        if (mode == 0) {
            guildNameField = new TextField("帮派名称", "", 20, TextField.ANY);
            append(guildNameField);
        } else if (mode == 1) {
            noticeField = new TextField("输入要修改的帮派公告", "", 20, TextField.ANY);
            append(noticeField);
        } else if (mode == 2) {
            inviteField = new TextField("请输入您要邀请加入帮会的玩家名称", "", 20, TextField.ANY);
            append(inviteField);
        } else if (mode == 3) {
            petNameField = new TextField("请输入宠物的名称", petName, 4, TextField.ANY);
            append(petNameField);
        }
    }

    public static void setReturnIndex(int i) {
        returnIndex = i;
    }

    public final void commandAction(Command c, Displayable d) {
        // Stays false on empty input, so the form stays up.
        boolean canClose = false;
        if (c == okCommand) {
            if (mode == 0) {
                String str = guildNameField.getString();
                if (str.length() == 0) {
                    Alert a = new Alert("提示", "帮派名称不可为空", null, AlertType.ALARM);
                    // Showing the alert with this form as the next screen returns the user to the
                    // form once the alert ends.
                    Tumo2MIDlet.display.setCurrent(a, this);
                    return;
                }
                GameCanvas2.getInstance().guildScreen.requestCreateGuild(str);
                canClose = true;
            } else if (mode == 1) {
                String str = noticeField.getString();
                if (str.length() == 0) {
                    Alert a = new Alert("提示", "公告内容不可为空", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(a, this);
                    return;
                }
                GameCanvas2.getInstance().guildManager.changeNotice(str);
                canClose = true;
            } else if (mode == 2) {
                String str = inviteField.getString();
                if (str.length() == 0) {
                    Alert a = new Alert("提示", "名称不可为空", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(a, this);
                    return;
                }
                GameCanvas2.getInstance().guildManager.inviteMember(str);
                canClose = true;
            } else if (mode == 3) {
                String str = petNameField.getString();
                if (str.length() == 0) {
                    Alert a = new Alert("提示", "名称不可为空", null, AlertType.ALARM);
                    Tumo2MIDlet.display.setCurrent(a, this);
                    return;
                }
                // Both OK and Back in mode 3 call startRename, with true and the text or with
                // false and an empty string, so the pet screen learns the outcome either way.
                PetActionScreen.getInstance().startRename(str, true);
                canClose = true;
            }
        } else if (c == backCommand) {
            if (mode == 3) {
                PetActionScreen.getInstance().startRename("", false);
            }
            canClose = true;
        }
        if (canClose) {
            // Removing every item leaves the form empty, so the next buildInputFields call adds
            // only one field.
            deleteAll();
            // Pet renaming returns to whichever screen started it; the other modes go back to
            // GameCanvas2 state 18 and the saved selection.
            if (mode != 3) {
                GameCanvas2.getInstance().clearScreen(18);
                GameCanvas2.getInstance().mode = returnIndex;
            }
            Tumo2MIDlet.display.setCurrent(GameLoop.display);
            GameLoop.repaintNeeded = true;
        }
    }

    public static void setMode(int i) {
        mode = i;
    }

    public static void setPetName(String str) {
        petName = str;
    }

    public final void open() {
        buildInputFields();
        // Resets GameCanvas.lastAction to -1 before the form takes over the display.
        GameCanvas.lastAction = -1;
        Tumo2MIDlet.display.setCurrent(this);
    }
}
