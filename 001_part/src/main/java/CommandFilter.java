import javax.microedition.lcdui.Command;

/*
 * Decides which commands a list screen keeps from its owner: true swallows
 * the command.
 */
public class CommandFilter {
	public boolean accepts(Command command) {
		return command == null;
	}
}
