class MixedArabicHebrewOption extends NamedOption
{
    private MixedArabicHebrewOption() {
        super("Mixed Arabic/Hebrew");
    }
}
