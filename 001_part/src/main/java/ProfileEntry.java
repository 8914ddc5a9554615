class ProfileEntry {
    private int code;
    private String name;
    private String value;
    private final ProfileStore store;

    public ProfileEntry(ProfileStore profileStore, String name, String codeText, String value) {
        this.store = profileStore;
        this.name = name;
        this.code = AppConfig.parseInt(codeText);
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final int getCode() {
        return code;
    }

    static final String readValue(ProfileEntry entry) {
        return entry.value;
    }

    static final int readCode(ProfileEntry entry) {
        return entry.code;
    }

    static final String readName(ProfileEntry entry) {
        return entry.name;
    }
}
