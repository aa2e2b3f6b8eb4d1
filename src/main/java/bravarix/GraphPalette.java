package bravarix;

public interface GraphPalette {
	ColorUtils lightRed = new ColorUtils(255, 128, 128);
	ColorUtils paleGreen = new ColorUtils(128, 192, 128);
	ColorUtils paleBlue = new ColorUtils(128, 128, 255);
	ColorUtils neutralColor = ColorUtils.ORANGE_LIGHT;
	ColorUtils lightMagenta = new ColorUtils(255, 128, 255);
	ColorUtils darkGray = ColorUtils.gray(64);
	ColorUtils paleGray = ColorUtils.gray(240);
	ColorUtils shadow = ColorUtils.GRAY;
	ColorUtils mediumGray = ColorUtils.gray(192);
}
