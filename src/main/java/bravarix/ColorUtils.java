package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorUtils {

  public static final ColorUtils BLACK = ColorUtils.gray(0);
  public static final ColorUtils NAVY = new ColorUtils(0, 0, 128);
  public static final ColorUtils BLUE = new ColorUtils(0, 0, 255);
  public static final ColorUtils GRAY = ColorUtils.gray(128);
  public static final ColorUtils GRAY_36 = ColorUtils.gray(92);
  public static final ColorUtils GRAY_75 = ColorUtils.gray(192);
  public static final ColorUtils GRAY_88 = ColorUtils.gray(224);
  public static final ColorUtils GREEN = new ColorUtils(0, 128, 0);
  public static final ColorUtils ORANGE_LIGHT = new ColorUtils(248, 169, 99);
  public static final ColorUtils PEACH = new ColorUtils(254, 220, 159);
  public static final ColorUtils ORANGE = new ColorUtils(227, 119, 23);
  public static final ColorUtils RED = new ColorUtils(255, 0, 0);
  public static final ColorUtils DARK_RED = new ColorUtils(192, 0, 0);
  public static final ColorUtils WHITE = new ColorUtils(0xff, 0xff, 0xff);
  public static final ColorUtils YELLOW = new ColorUtils(236, 236, 0);
  public static final ColorUtils OLIVE = new ColorUtils(128, 128, 0);

  private final int value;

  public static ColorUtils blend(final Color color1, final Color color2) {
    Assertions.isTrue(color1.getAlpha() == 255);
    return ColorUtils.blend(color1, color2, color2.getAlpha() / 255.0);
  }

  public static ColorUtils blend(final Color color1, final Color color2, final double level2) {
    return ColorUtils.interpolate(color1.getRed(), color1.getGreen(), color1.getBlue(), //
        color2.getRed(), color2.getGreen(), color2.getBlue(), level2);
  }

  public static ColorUtils blend(final Color color1, final ColorUtils color2, final double level2) {
    return ColorUtils.interpolate(color1.getRed(), color1.getGreen(), color1.getBlue(), //
        color2.red(), color2.green(), color2.blue(), level2);
  }

  public static ColorUtils blend(
      final ColorUtils color1, final ColorUtils color2, final double level2) {
    return ColorUtils.interpolate(color1.red(), color1.green(), color1.blue(), //
        color2.red(), color2.green(), color2.blue(), level2);
  }

  public static ColorUtils scale(final ColorUtils color, final double level) {
    final int r = Math.min(Math.max((int)(color.red() * level), 0), 255);
    final int g = Math.min(Math.max((int)(color.green() * level), 0), 255);
    final int b = Math.min(Math.max((int)(color.blue() * level), 0), 255);
    return new ColorUtils(r, g, b);
  }

  public static @NotNull ColorUtils fromColor(@NotNull final Color color) {
    return new ColorUtils(color.getRed(), color.getGreen(), color.getBlue());
  }

  public static ColorUtils gray(final int value) {
    return new ColorUtils(value, value, value);
  }

  public static double brightness(final Color color) {
    return MathUtils.clamp(
        0.0, (color.getRed() + color.getGreen() + color.getBlue()) / 3.0 / 256, 1);
  }

  public static int adjustRgb(final RGB rgb, final float saturation, final float brightness) {
    return ColorUtils.packRgb(UiThread.adjust(rgb, saturation, brightness));
  }

  public static ColorUtils adjust(
      final ColorUtils color, final float saturation, final float brightness) {
    final float[] hsb = color.toRgb().getHSB();
    final RGB rgbNew = new RGB(hsb[0], //
        MathUtils.clamp(0, hsb[1] * saturation, 1), //
        MathUtils.clamp(0, hsb[2] * brightness, 1));
    return new ColorUtils(ColorUtils.packRgb(rgbNew));
  }

  public static void store(
      final Preferences prefs, final String key, final @Nullable ColorUtils color) {
    if (color != null) {
      prefs.putInt(key, color.value);
    }
    else {
      prefs.remove(key);
    }
  }

  public static @Nullable ColorUtils load(
      final Preferences prefs, final String key, final @Nullable ColorUtils def) {
    if (!prefs.containsKey(key)) {
      return def;
    }

    final int value = prefs.getInt(key, 0);
    return new ColorUtils(value);
  }

  public ColorUtils(final int value) {
    this.value = value;
  }

  public ColorUtils(final int red, final int green, final int blue) {
    this.value = ColorUtils.pack(red, green, blue);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final ColorUtils color = (ColorUtils)obj;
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

  public void appendHex(StringBuilder sb) {
    sb.append('#');
    StringUtils.appendHexCase(value, 6, true, sb);
  }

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

  private static ColorUtils interpolate(final int red1, final int green1, final int blue1, //
      final int red2, final int green2, final int blue2, final double level2) {
    final double useLevel2 = MathUtils.clamp(0, level2, 1);

    final int red = interpolate(red1, red2, useLevel2);
    final int green = interpolate(green1, green2, useLevel2);
    final int blue = interpolate(blue1, blue2, useLevel2);
    return new ColorUtils(red, green, blue);
  }

  private static int interpolate(final int a, final int b, final double levelB) {
    final double levelA = 1.0 - levelB;
    final int c = BitUtils.round(a * levelA + b * levelB);
    return MathUtils.clamp(0, c, 255);
  }

  private static int packRgb(final RGB rgb) {
    return ColorUtils.pack(rgb.red, rgb.green, rgb.blue);
  }

  private static int pack(final int red, final int green, final int blue) {
    return ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
  }
}
