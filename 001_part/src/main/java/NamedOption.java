public class NamedOption {
    public final String name;

    public NamedOption(String name) {
        this.name = name;
    }
}
