package bravarix;

/**
 * The texts of the font settings panel.
 */
final class FontSettingsTexts {
  private FontSettingsTexts() {
  }

  static String fontLabel() {
    return "Font:";
  }

  static String sizeLabel() {
    return "Size:";
  }

  static String previewLabel() {
    return "Preview:";
  }

  static String numberText() {
    return "whole number";
  }
}
