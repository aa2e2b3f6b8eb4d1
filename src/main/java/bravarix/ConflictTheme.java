package bravarix;

public final class ConflictTheme extends DiffColorScheme2 {
    private final ColorPreference conflictBackground;
    private final ColorPreference conflictBackgroundLight;

    public ConflictTheme() {
        this(ConfigSection.createRoot());
    }

    public ConflictTheme(Preferences config) {
        super(config);
        this.conflictBackground = new ColorPreference(config, "backgroundConflict");
        this.conflictBackgroundLight = new ColorPreference(config, "backgroundConflictLight");
    }

    @Override
    public void applyDarkDefaults() {
        super.applyDarkDefaults();
        this.setStyle(this.conflictBackground, new ThemeColor(0x80, 0x30, 0x00));
        this.setStyle(this.conflictBackgroundLight, ThemeColor.blend(new ThemeColor(0x80, 0x30, 0x00), new ThemeColor(0x30, 0x2F, 0x2B), 0.75));
    }

    @Override
    public void applyLightDefaults() {
        super.applyLightDefaults();
        this.setStyle(this.conflictBackground, new ThemeColor(0xFF, 0xAA, 0xAA));
        this.setStyle(this.conflictBackgroundLight, ThemeColor.blend(new ThemeColor(0xFF, 0xAA, 0xAA), ThemeColor.WHITE, 0.67));
    }
}
