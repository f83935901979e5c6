/*
 * Shows a form with one text field of up to 15 characters for typing a refuel title. OK is the
 * only command: it stores the text in midlet.paramsScreen.title and shows paramsScreen, so nothing
 * else leaves this form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EntryTitleForm extends Form implements CommandListener {

    private fuelControl midlet;
    public final TextField input;
    private static Command okCommand = new Command("OK", Command.OK, 1);

    public EntryTitleForm(final fuelControl midlet) {
        super("Заправка");
        input = new TextField("Заправка", "", 15, TextField.ANY);
        this.midlet = midlet;
        append(input);
        addCommand(okCommand);
        setCommandListener(this);
    }

    
    public final void commandAction(final Command c, final Displayable s) {
        // An identity comparison is enough here because okCommand is the one shared static
        // instance.
        if (c == okCommand) {
            midlet.paramsScreen.title = input.getString();
            Display.getDisplay(midlet).setCurrent(midlet.paramsScreen);
        }
    }
}
