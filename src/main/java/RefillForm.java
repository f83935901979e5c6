/*
 * Asks for one line of text. OK copies it into control.paramsScreen.title and brings paramsScreen
 * back to the display, and any other command is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RefillForm extends Form implements CommandListener {

	public final TextField amountField;
	private fuelControl control;
	private static Command okCommand;

	static {
		// okCommand is static, so every instance shares one Command object, which commandAction
		// compares by identity.
		okCommand = new Command("OK", Command.OK, 1);
	}
	
	public RefillForm(fuelControl gf) {
		super("Заправка");
		control = gf;
		amountField = new TextField("Заправка", "", 15, TextField.ANY);
		append(amountField);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			control.paramsScreen.title = amountField.getString();
			Display.getDisplay(control).setCurrent(control.paramsScreen);
		}
	}
}
