/*
 * Told when the text of a text field changes.
 */
public interface FieldListener {
	void updateText();
}
