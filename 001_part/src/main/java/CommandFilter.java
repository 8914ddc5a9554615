import javax.microedition.lcdui.Command;

// true swallows an owner's command
public class CommandFilter {
	public boolean accepts(Command command) {
		return command == null;
	}
}
