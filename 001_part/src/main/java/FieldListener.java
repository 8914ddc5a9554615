public interface FieldListener {
	void updateText();
}
