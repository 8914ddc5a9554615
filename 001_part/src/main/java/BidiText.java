/*
 * The right-to-left helper StringUtil under the name the text field uses.
 */
public class BidiText extends StringUtil {
}
