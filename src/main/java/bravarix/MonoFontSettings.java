/*
 * Monospace editor font family and size, persisted under the "family" and "size" keys when
 * preferences are given. Both the preferences constructor and setFontSize keep the size within 6
 * to 40 through MathUtil.clamp. The family may stay null until applyDefaults picks a platform
 * font; createFont calls applyDefaults before it builds the SWT Font.
 */
package bravarix;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class MonoFontSettings implements DiffSettings {
	private final Preferences settings;
	private String fontFamily; 
	private int fontSize;
	
	public static Set availableFontFamilies(@NotNull Display display) {
		// Scalable fonts of every face; the set drops repeated family names.
		FontData[] fonts = display.getFontList(null, true);
		Set result = new HashSet(fonts.length);
		for (FontData fontData: fonts) {
			result.add(fontData.getName());
		}
		return result;
	}
	
	public MonoFontSettings(Preferences settings_) {
		this.settings = settings_;
		settings_.store("fontFamily", "family");
		settings_.store("fontSize", "size");
		this.fontFamily = settings_.get("family", null);
		// A stored size of 50, for example, comes back as 40.
		this.fontSize = MathUtil.clamp(6, settings_.getInt("size", 10), 40);
	}
	
	/**
	 * Without preferences the setters keep values only in memory; the size stays 0 and the family
	 * null until applyDefaults runs.
	 */
	public MonoFontSettings() {
		settings = null;
	}
	
	@Override @NotNull
	public Font createFont(@NotNull Display display) {
		applyDefaults(display);
		return new Font(display, new FontData(fontFamily, fontSize, SWT.NORMAL));
	}
	
	@NotNull
	public String getFontFamily() {
		return fontFamily;
	}
	
	public void setFontFamily(String fontFamily_) {
		this.fontFamily = fontFamily_;
		if (this.settings != null) {
			this.settings.put("family", fontFamily_);
		}
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	public void setFontSize(int fontSize_) {
		this.fontSize = MathUtil.clamp(6, fontSize_, 40);
		if (this.settings != null)
			this.settings.putInt("size", fontSize);
	}
	
	public void applyDefaults(@NotNull Display display) {
		// A family already set or loaded is kept, so the defaults apply only while none exists.
		if (fontFamily != null) {
			return;
		}
		
		Set families = availableFontFamilies(display);
		String family = null;
		int size = 0;
		
		// Candidates are tried per platform in order. For example, on Windows without Lucida
		// Console but with DejaVu Sans Mono, the result is DejaVu Sans Mono at size 9.
		if (Platform2.isWindows()) {
			if (families.contains("Lucida Console")) {
				family = "Lucida Console";
				size = 9;
			} else if (families.contains("DejaVu Sans Mono")) {
				family = "DejaVu Sans Mono";
				size = 9;
			}
		} else if (Platform2.isMac() && families.contains("Monaco")) {
			family = "Monaco";
			size = 11;
		} else if (Platform2.isLinux()) {
			if (families.contains("Ubuntu Mono")) {
				family = "Ubuntu Mono";
				size = 11;
			} else if (families.contains("Monospace")) {
				family = "Monospace";
				size = 10;
			}
		}
		
		// no preferred monospace font found: fall back to the system font
		if (family == null) {
			FontData fontData = display.getSystemFont().getFontData()[0];
			family = fontData.getName();
			size = fontData.getHeight();
		}
		
		// Going through the setters persists the chosen defaults and clamps the size, so a system
		// font of height 5 becomes 6.
		setFontFamily(family);
		setFontSize(size);
	}
}
