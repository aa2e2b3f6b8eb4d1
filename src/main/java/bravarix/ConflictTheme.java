/*
 * Extends the diff color scheme with five configurable background colors, for conflicts, a lighter
 * conflict shade, ignored lines and the left and right sides. Each is stored in the given
 * preferences under its own key. The dark and light default methods first apply the parent's
 * defaults and then set these five. Because of that order, the left and right colors copy the
 * removed and added colors the parent has just set. The no-argument constructor builds the theme
 * on a fresh root config section.
 */
package bravarix;

public final class ConflictTheme extends DiffColorScheme2 {
    private final ColorPreference conflictBackground;
    private final ColorPreference conflictBackgroundLight;
    private final ColorPreference ignoredBackground;
    private final ColorPreference leftBackground;
    private final ColorPreference rightBackground;

    public ConflictTheme() {
        this(ConfigSection.createRoot());
    }

    public ConflictTheme(Preferences config) {
        super(config);
        this.conflictBackground = new ColorPreference(config, "backgroundConflict");
        this.conflictBackgroundLight = new ColorPreference(config, "backgroundConflictLight");
        this.ignoredBackground = new ColorPreference(config, "backgroundIgnored");
        this.leftBackground = new ColorPreference(config, "backgroundLeft");
        this.rightBackground = new ColorPreference(config, "backgroundRight");
    }

    @Override
    public void applyDarkDefaults() {
        super.applyDarkDefaults();
        this.setStyle(this.conflictBackground, new ThemeColor(0x80, 0x30, 0x00));
        // The lighter conflict shade is not stored as a fixed value; it is computed by blending
        // the dark conflict color with the dark gray-brown at factor 0.75.
        this.setStyle(this.conflictBackgroundLight, ThemeColor.blend(new ThemeColor(0x80, 0x30, 0x00), new ThemeColor(0x30, 0x2F, 0x2B), 0.75));
        this.setStyle(this.ignoredBackground, ThemeColor.blend(new ThemeColor(0x30, 0x2F, 0x2B), ThemeColor.GRAY, 0.3));
        // Runs after super.applyDarkDefaults, so getRemovedColor and getAddedColor return the dark
        // values set there; moving these lines above the super call would copy whatever those
        // colors held before.
        this.setStyle(this.leftBackground, this.getRemovedColor());
        this.setStyle(this.rightBackground, this.getAddedColor());
    }

    @Override
    public void applyLightDefaults() {
        super.applyLightDefaults();
        this.setStyle(this.conflictBackground, new ThemeColor(0xFF, 0xAA, 0xAA));
        // In the light theme the lighter conflict shade blends the pink conflict color with white
        // at factor 0.67, while ignored lines take a preset gray instead of a blend.
        this.setStyle(this.conflictBackgroundLight, ThemeColor.blend(new ThemeColor(0xFF, 0xAA, 0xAA), ThemeColor.WHITE, 0.67));
        this.setStyle(this.ignoredBackground, ThemeColor.GRAY_88);
        this.setStyle(this.leftBackground, this.getRemovedColor());
        this.setStyle(this.rightBackground, this.getAddedColor());
    }

    public ThemeColor getIgnoredColor() {
        return this.ignoredBackground.getValue();
    }

    public ThemeColor getLeftColor() {
        return this.leftBackground.getValue();
    }

    public ThemeColor getRightColor() {
        return this.rightBackground.getValue();
    }
}
