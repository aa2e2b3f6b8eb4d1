/*
 * Shared constant ThemeColors for graph drawing, given as RGB triples or built from ThemeColor
 * presets and gray levels.
 */
package bravarix;

public interface GraphPalette {
	ThemeColor lightRed = new ThemeColor(255, 128, 128);
	ThemeColor paleGreen = new ThemeColor(128, 192, 128);
	ThemeColor paleBlue = new ThemeColor(128, 128, 255);
	ThemeColor neutralColor = ThemeColor.ORANGE_LIGHT;
	ThemeColor lightMagenta = new ThemeColor(255, 128, 255);
	ThemeColor darkGray = ThemeColor.gray(64);
	ThemeColor paleGray = ThemeColor.gray(240);
	ThemeColor shadow = ThemeColor.GRAY;
	ThemeColor mediumGray = ThemeColor.gray(192);
}
