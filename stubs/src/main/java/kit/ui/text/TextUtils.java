/* Stand-in for the UI toolkit's TextUtils: a gauge level as text ("0.5"). */
package kit.ui.text;

public class TextUtils {

    public static String toText(float level) {
        return String.valueOf(level);
    }
}
