// An option shown by its name, such as a language choice.
public class NamedOption {
    public final String name;

    public NamedOption(String name) {
        this.name = name;
    }
}
