/*
 * Lets the user type up to 55 characters of free text. OK copies it into
 * owner.settingsScreen.regulation and shows settingsScreen again, and other commands are ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SecondaryTextForm extends Form implements CommandListener {

    private fuelControl owner;
    /**
     * The field is public and is never cleared here, so its text stays between showings of the
     * form.
     */
    public final TextField inputField = new TextField("Регламент", "", 55, TextField.ANY);
    private static Command okCommand = new Command("OK", Command.OK, 1);


    public SecondaryTextForm(fuelControl myOwner) {
        super("Регламент");
        owner = myOwner;
        this.append(inputField);
        this.addCommand(okCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            owner.settingsScreen.regulation = this.inputField.getString();
            Display.getDisplay(owner).setCurrent(owner.settingsScreen);
        }
    }
}
