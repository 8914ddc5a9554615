// The characters a key of a text field cycles through
public class KeyMap {
	public final int key;
	public final int count;
	private final String chars;
	// 1 lower case, 0 upper case, -1 as written
	private final int caseMode;

	public KeyMap(TextField owner, int keyCode, String chars, int caseMode) {
		this.key = keyCode;
		this.chars = chars;
		this.count = chars.length();
		this.caseMode = caseMode;
	}

	// One-based
	public String textAt(int index) {
		String text = chars.substring(index - 1, index);
		return caseMode == 1 ? text.toLowerCase() : caseMode == 0 ? text.toUpperCase() : text;
	}
}
