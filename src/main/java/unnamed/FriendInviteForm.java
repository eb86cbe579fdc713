/*
 * Shows a form where the player types a friend's mobile number and sends an invitation with
 * DrawUtil.sendInvite. The constructor only adds the OK and Back commands, so buildForm must be
 * called afterwards to append the number field and text and make the form current. Both commands
 * end in closeForm, which empties the form and gives the display back to GameLoop.display. Because
 * the form is emptied each time, the next buildForm starts with no leftover items.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FriendInviteForm extends Form implements CommandListener {
    private Command okCommand;
    private Command backCommand;
    public TextField phoneField;
    public StringItem inviteText;

    /**
     * The title is empty, and this form is its own command listener, so commandAction receives
     * both commands.
     */
    public FriendInviteForm() {
        super("");
        if (okCommand == null) {
            okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
            backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
        }
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void buildForm() {
        // Constraint 3 is TextField.PHONENUMBER in MIDP, and the field accepts at most 11
        // characters.
        phoneField = new TextField("\u624b\u673a\u53f7\u7801", "", 11, 3);
        inviteText = new StringItem("",
                "\u9080\u597d\u53cb\u5171\u805a\u5f00\u5929\u8fce\u76db\u4e16\uff0c\u8350\u597d\u53cb\u5206\u4eab\u559c\u60a6\u5fc3\u60c5\u3002\u586b\u5199\u670b\u53cb\u7684\u624b\u673a\u53f7\u7801\uff0c\u5979\uff08\u4ed6\uff09\u5c31\u4f1a\u6536\u5230\u300a\u5f00\u5929Q\u4f20\u300b\u63a8\u8350\u4fe1\u606f\uff0c\u4e0e\u60a8\u4e00\u8d77\u9a70\u9a8b\u5f00\u5929\u3002");
        append(phoneField);
        append(inviteText);
        Tumo2MIDlet.display.setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String string;
            // Only input of exactly 11 characters goes on. Anything shorter shows an alarm alert
            // that returns to this form when dismissed, and the typed text stays in the field.
            if ((string = phoneField.getString()).length() != 11) {
                Alert alert = new Alert("\u63d0\u793a", "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\uff01", null, AlertType.ALARM);
                Tumo2MIDlet.display.setCurrent(alert, this);
                return;
            }
            DrawUtil.sendInvite(string, "");
            closeForm();
            return;
        }
        if (command == backCommand) {
            closeForm();
        }
    }

    /**
     * deleteAll removes both items, so a later buildForm does not append a second copy. The
     * repaint flag makes the game view redraw once it is current again.
     */
    private void closeForm() {
        deleteAll();
        MainMenu.getInstance().state = 0;
        Tumo2MIDlet.display.setCurrent(GameLoop.display);
        GameLoop.repaintNeeded = true;
    }
}
