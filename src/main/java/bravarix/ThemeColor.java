/*
 * An immutable RGB colour packed into one int as 0xRRGGBB, with no alpha. Static helpers blend two
 * colours by a weight, scale the channels, or adjust saturation and brightness through HSB. Others
 * store or load the packed int in Preferences, and toColor and toRgb convert to SWT types. equals
 * and hashCode use only the packed int, so colours built by either constructor are equal when
 * their values match.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeColor {

  public static final ThemeColor BLACK = ThemeColor.gray(0);
  public static final ThemeColor NAVY = new ThemeColor(0, 0, 128);
  public static final ThemeColor BLUE = new ThemeColor(0, 0, 255);
  public static final ThemeColor GRAY = ThemeColor.gray(128);
  public static final ThemeColor GRAY_36 = ThemeColor.gray(92);
  public static final ThemeColor GRAY_75 = ThemeColor.gray(192);
  public static final ThemeColor GRAY_88 = ThemeColor.gray(224);
  public static final ThemeColor GREEN = new ThemeColor(0, 128, 0);
  public static final ThemeColor ORANGE_LIGHT = new ThemeColor(248, 169, 99);
  public static final ThemeColor PEACH = new ThemeColor(254, 220, 159);
  public static final ThemeColor ORANGE = new ThemeColor(227, 119, 23);
  public static final ThemeColor RED = new ThemeColor(255, 0, 0);
  public static final ThemeColor DARK_RED = new ThemeColor(192, 0, 0);
  public static final ThemeColor WHITE = new ThemeColor(0xff, 0xff, 0xff);
  public static final ThemeColor YELLOW = new ThemeColor(236, 236, 0);
  public static final ThemeColor OLIVE = new ThemeColor(128, 128, 0);

  private final int value;

  /**
   * Lays color2 over color1, using color2's alpha as its weight: alpha 128 gives a level of
   * 128/255, about 0.502, so each channel lands about halfway.
   */
  public static ThemeColor blend(final Color color1, final Color color2) {
    // color1 must be fully opaque, because its own alpha takes no part in the mix.
    Assertions.isTrue(color1.getAlpha() == 255);
    return ThemeColor.blend(color1, color2, color2.getAlpha() / 255.0);
  }

  public static ThemeColor blend(final Color color1, final Color color2, final double level2) {
    return ThemeColor.interpolate(color1.getRed(), color1.getGreen(), color1.getBlue(), //
        color2.getRed(), color2.getGreen(), color2.getBlue(), level2);
  }

  public static ThemeColor blend(final Color color1, final ThemeColor color2, final double level2) {
    return ThemeColor.interpolate(color1.getRed(), color1.getGreen(), color1.getBlue(), //
        color2.red(), color2.green(), color2.blue(), level2);
  }

  public static ThemeColor blend(
      final ThemeColor color1, final ThemeColor color2, final double level2) {
    return ThemeColor.interpolate(color1.red(), color1.green(), color1.blue(), //
        color2.red(), color2.green(), color2.blue(), level2);
  }

  /**
   * Multiplies each channel by level, truncates, and clamps to 0..255: red 200 at level 1.5 gives
   * 300, clamped to 255, and at level 0.5 gives 100.
   */
  public static ThemeColor scale(final ThemeColor color, final double level) {
    final int r = Math.min(Math.max((int)(color.red() * level), 0), 255);
    final int g = Math.min(Math.max((int)(color.green() * level), 0), 255);
    final int b = Math.min(Math.max((int)(color.blue() * level), 0), 255);
    return new ThemeColor(r, g, b);
  }

  public static @NotNull ThemeColor fromColor(@NotNull final Color color) {
    return new ThemeColor(color.getRed(), color.getGreen(), color.getBlue());
  }

  public static ThemeColor gray(final int value) {
    return new ThemeColor(value, value, value);
  }

  /**
   * Averages the three channels and divides by 256, not 255, so white gives 255/256, about 0.996.
   */
  public static double brightness(final Color color) {
    return MathUtil.clamp(
        0.0, (color.getRed() + color.getGreen() + color.getBlue()) / 3.0 / 256, 1);
  }

  public static int adjustRgb(final RGB rgb, final float saturation, final float brightness) {
    return ThemeColor.adjust(new ThemeColor(ThemeColor.packRgb(rgb)), saturation, brightness).getValue();
  }

  public static ThemeColor adjust(
      final ThemeColor color, final float saturation, final float brightness) {
    // Hue is kept; saturation and brightness are each multiplied by their factor and clamped to
    // 0..1, so brightness 0.7 with a factor of 2 becomes 1.
    final float[] hsb = color.toRgb().getHSB();
    final RGB rgbNew = new RGB(hsb[0], //
        MathUtil.clamp(0, hsb[1] * saturation, 1), //
        MathUtil.clamp(0, hsb[2] * brightness, 1));
    return new ThemeColor(ThemeColor.packRgb(rgbNew));
  }

  public static void store(
      final Preferences prefs, final String key, final @Nullable ThemeColor color) {
    // A null colour removes the key, so a later load returns its default.
    if (color != null) {
      prefs.putInt(key, color.value);
    }
    else {
      prefs.remove(key);
    }
  }

  public static @Nullable ThemeColor load(
      final Preferences prefs, final String key, final @Nullable ThemeColor def) {
    if (!prefs.containsKey(key)) {
      return def;
    }

    final int value = prefs.getInt(key, 0);
    return new ThemeColor(value);
  }

  /**
   * The packed int is stored unmasked; the channel getters read only its low 24 bits, while equals
   * and hashCode compare the whole int.
   */
  public ThemeColor(final int value) {
    this.value = value;
  }

  public ThemeColor(final int red, final int green, final int blue) {
    this.value = ThemeColor.pack(red, green, blue);
  }

  @Override
  public boolean equals(final Object obj) {
    // The class is final, so only another ThemeColor can be equal.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final ThemeColor color = (ThemeColor)obj;
    return this.value == color.value;
  }

  @Override
  public int hashCode() {
    return this.value;
  }

  @Override
  public String toString() {
    return toRgb().toString();
  }

  /**
   * Writes '#' and the packed int padded to six hex digits, so the leading zeros of blue 0x0000ff
   * are kept.
   */
  public void appendHex(StringBuilder sb) {
    sb.append('#');
    StringUtil.appendHexCase(value, 6, true, sb);
  }

  /**
   * Each call creates a new SWT Color.
   */
  public Color toColor() {
    return new Color(red(), green(), blue());
  }

  public RGB toRgb() {
    return new RGB(red(), green(), blue());
  }

  public int getValue() {
    return value;
  }

  private int red() {
    return (this.value >> 16) & 0xff;
  }

  private int green() {
    return (this.value >> 8) & 0xff;
  }

  private int blue() {
    return this.value & 0xff;
  }

  private static ThemeColor interpolate(final int red1, final int green1, final int blue1, //
      final int red2, final int green2, final int blue2, final double level2) {
    // The level is clamped first, so a level outside 0..1 gives one of the two colours instead of
    // extrapolating past them.
    final double useLevel2 = MathUtil.clamp(0, level2, 1);

    final int red = interpolate(red1, red2, useLevel2);
    final int green = interpolate(green1, green2, useLevel2);
    final int blue = interpolate(blue1, blue2, useLevel2);
    return new ThemeColor(red, green, blue);
  }

  /**
   * A linear mix, a·(1−levelB) + b·levelB, then rounded and clamped: a=0 and b=255 at levelB 0.25
   * give 63.75 before rounding.
   */
  private static int interpolate(final int a, final int b, final double levelB) {
    final double levelA = 1.0 - levelB;
    final int c = BitUtils.round(a * levelA + b * levelB);
    return MathUtil.clamp(0, c, 255);
  }

  private static int packRgb(final RGB rgb) {
    return ThemeColor.pack(rgb.red, rgb.green, rgb.blue);
  }

  /**
   * Each channel is masked to 8 bits before shifting, so an out-of-range value such as 256 becomes
   * 0 instead of spilling into the next channel.
   */
  private static int pack(final int red, final int green, final int blue) {
    return ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
  }
}
