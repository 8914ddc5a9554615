package app.ui;

import app.midlet.AppMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * CommandListener set on the error alert.
 * Exits the application with {@link AppMidlet#exit()} if the exit command is chosen.
 */
final class ExitCommandListener implements CommandListener {

	public final void commandAction(Command command, Displayable parent) {
		// Other command types are ignored; exit needs AppMidlet.getInstance to be set.
		if (command.getCommandType() == Command.EXIT) {
			AppMidlet.getInstance().exit();
		}
	}

}
