/*
 * Holds nine diff background color preferences: modified, added and removed, each in a regular,
 * light and CS variant, under fixed config keys. The dark and light default methods write all nine
 * after the superclass defaults. Light defaults come from three static colors that
 * setDefaultColors replaces, so it must run before applyLightDefaults to affect it.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class DiffColorScheme2 extends ColorScheme {
  
  /**
   * These static colors are shared by every instance and are used only by applyLightDefaults.
   */
  private static ThemeColor modifiedColor = new ThemeColor(255, 200, 200);
  
  private static ThemeColor addedColor = new ThemeColor(190, 240, 190);
  
  private static ThemeColor removedColor = new ThemeColor(200, 200, 255);

  private final ColorPreference modifiedKey;
  private final ColorPreference modifiedLightKey;

  private final ColorPreference addedKey;
  private final ColorPreference addedLightKey;

  private final ColorPreference removedKey;
  private final ColorPreference removedLightKey;
  
  private final ColorPreference modifiedCsKey;

  private final ColorPreference addedCsKey;

  private final ColorPreference removedCsKey;
  
  /**
   * The parameter order is modified, added, removed, which differs from the assignment order
   * below. Only later applyLightDefaults calls see the new colors.
   */
  public static void setDefaultColors(ThemeColor modified, ThemeColor added, ThemeColor removed) {
    addedColor = added;
    removedColor = removed;
    modifiedColor = modified;
  }
  
  public DiffColorScheme2() {
    // The no-argument constructor stores its preferences in a newly created root config section.
    this(ConfigSection.createRoot());
  }
  
  protected DiffColorScheme2(Preferences config) {
    super(config);

    modifiedKey = new ColorPreference(config, "backgroundModified");
    modifiedLightKey = new ColorPreference(config, "backgroundModifiedLight");
    addedKey = new ColorPreference(config, "backgroundAdded");
    addedLightKey = new ColorPreference(config, "backgroundAddedLight");
    removedKey = new ColorPreference(config, "backgroundRemoved");
    removedLightKey = new ColorPreference(config, "backgroundRemovedLight");
    
    modifiedCsKey = new ColorPreference(config, "backgroundModifiedCS");
    addedCsKey = new ColorPreference(config, "backgroundAddedCS");
    removedCsKey = new ColorPreference(config, "backgroundRemovedCS");
  }

  @Override
  public void applyDarkDefaults() {
    super.applyDarkDefaults();

    // The background color is used only to derive the three light variants below.
    ThemeColor bgColor = new ThemeColor(0x302F2B);
    int lightModColor = 0x662828;
    int lightAddColor = 0x286638;
    int lightDelColor = 0x284766;

    setStyle(modifiedKey, new ThemeColor(lightModColor));
    // The light variant blends the background with the base color at a weight of 0.2.
    setStyle(modifiedLightKey, ThemeColor.blend(bgColor, new ThemeColor(lightModColor), 0.2));
    // The CS variant is the base color passed through ThemeColor.adjust with factors 0.8 and 1.5.
    setStyle(modifiedCsKey, ThemeColor.adjust(new ThemeColor(lightModColor), 0.8f, 1.5f));

    setStyle(addedKey, new ThemeColor(lightAddColor));
    setStyle(addedLightKey, ThemeColor.blend(bgColor, new ThemeColor(lightAddColor), 0.2));
    setStyle(addedCsKey, ThemeColor.adjust(new ThemeColor(lightAddColor), 0.8f, 1.5f));

    setStyle(removedKey, new ThemeColor(lightDelColor));
    setStyle(removedLightKey, ThemeColor.blend(bgColor, new ThemeColor(lightDelColor), 0.2));
    setStyle(removedCsKey, ThemeColor.adjust(new ThemeColor(lightDelColor), 0.8f, 1.5f));
  }

  @Override
  public void applyLightDefaults() {
    super.applyLightDefaults();
    
    // Regular:
    setStyle(modifiedKey, modifiedColor);
    // In the light theme, the light variant blends the base color with white at 0.67, and the CS
    // variant equals the base color.
    setStyle(modifiedLightKey, ThemeColor.blend(modifiedColor, ThemeColor.WHITE, 0.67));
    setStyle(modifiedCsKey, modifiedColor);

    setStyle(addedKey, addedColor);
    setStyle(addedLightKey, ThemeColor.blend(addedColor, ThemeColor.WHITE, 0.67));
    setStyle(addedCsKey, addedColor);

    setStyle(removedKey, removedColor);
    setStyle(removedLightKey, ThemeColor.blend(removedColor, ThemeColor.WHITE, 0.67));
    setStyle(removedCsKey, removedColor);
  }
  
  /**
   * Each getter reads its preference on every call rather than caching the value.
   */
  @NotNull
  public ThemeColor getModifiedColor() {
    return modifiedKey.getValue();
  }
  
  @NotNull
  public ThemeColor getModifiedLightColor() {
    return modifiedLightKey.getValue();
  }

  @NotNull
  public ThemeColor getAddedColor() {
    return addedKey.getValue();
  }

  @NotNull
  public ThemeColor getAddedLightColor() {
    return addedLightKey.getValue();
  }
  
  @NotNull
  public ThemeColor getRemovedColor() {
    return removedKey.getValue();
  }
  
  @NotNull
  public ThemeColor getRemovedLightColor() {
    return removedLightKey.getValue();
  }
  
  @NotNull
  public ThemeColor getModifiedCsColor() {
    return modifiedCsKey.getValue();
  }

  @NotNull
  public ThemeColor getAddedCsColor() {
    return addedCsKey.getValue();
  }

  @NotNull
  public ThemeColor getRemovedCsColor() {
    return removedCsKey.getValue();
  }
}
