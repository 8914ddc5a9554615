// StringUtil under the text field's name
public class BidiText extends StringUtil {
}
