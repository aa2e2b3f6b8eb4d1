/*
 * Holds the editor's colors: eleven named ColorPreference entries backed by one Preferences
 * object, plus a map from TokenStyle to ThemeColor loaded from keys of the form "color-" plus the
 * token's name. The constructor passes two key pairs to settings_.store and removes "no-code"
 * before it loads the token colors. applyDarkDefaults and applyLightDefaults overwrite every
 * ColorPreference but add only the token colors the map lacks, so token colors loaded or set
 * earlier survive. Every token color added goes through setColor, which also persists it.
 */
package bravarix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColorScheme {

	private final Preferences settings;
	private final ColorPreference foregroundText;
	private final ColorPreference foregroundGutter;
	private final ColorPreference foregroundWhitespace;
	private final ColorPreference foregroundTrailingWhitespace;
	private final ColorPreference backgroundEditable;
	private final ColorPreference backgroundReadOnly;
	private final ColorPreference backgroundGutter;
	private final ColorPreference backgroundComment;
	private final ColorPreference backgroundCurrentLine;
	private final ColorPreference backgroundCompactSeparator;
	private final ColorPreference foregroundCompactSeparator;
	private boolean highlightCurrentLine;
	/**
	 * Filled by the constructor and by setColor; the apply methods treat a token with no entry
	 * here as not yet set.
	 */
	private final Map colorMap = new HashMap();
	
	protected ColorScheme(Preferences settings_) {
		this.settings = settings_;
		this.foregroundText = new ColorPreference(settings_, "foregroundText");
		this.foregroundGutter = new ColorPreference(settings_, "foregroundGutter");
		this.foregroundWhitespace = new ColorPreference(settings_, "foregroundWhitespace");
		this.foregroundTrailingWhitespace = new ColorPreference(settings_, "foregroundTrailingWhitespace");
		this.backgroundEditable = new ColorPreference(settings_, "backgroundEditable");
		this.backgroundReadOnly = new ColorPreference(settings_, "backgroundReadOnly");
		this.backgroundGutter = new ColorPreference(settings_, "backgroundGutter");
		this.backgroundComment = new ColorPreference(settings_, "backgroundComment");
		this.backgroundCurrentLine = new ColorPreference(settings_, "backgroundCurrentLine");
		this.backgroundCompactSeparator = new ColorPreference(settings_, "backgroundCompactSeparator");
		this.foregroundCompactSeparator = new ColorPreference(settings_, "foregroundCompactSeparator");
		// Read once here; nothing in this class changes it afterwards, so isHighlightCurrentLine
		// reports the value stored at construction.
		this.highlightCurrentLine = settings_.getBoolean("highlightCurrentLine", false);
		settings_.store("declaration", "pragma");
		settings_.store("source", "identifier");
		settings_.remove("no-code");
		
		Iterator i = TokenStyle.all.iterator();
		
		while (i.hasNext()) {
			TokenStyle token = (TokenStyle)i.next();
			// The fallback is the map's current entry, which is null during construction because
			// the map starts empty; a null result leaves the token out of the map.
			ThemeColor color = ThemeColor.load(settings_, "color-" + token.getName(), (ThemeColor)this.colorMap.get(token));
			
			if (color != null) {
				this.colorMap.put(token, color);
			}
		}
	}
	
	@NotNull
	public ThemeColor getForegroundText() {
		return this.foregroundText.get();
	}
	
	@NotNull
	public ThemeColor getForegroundGutter() {
		return this.foregroundGutter.get();
	}
	
	@NotNull
	public ThemeColor getForegroundWhitespace() {
		return this.foregroundWhitespace.get();
	}
	
	@NotNull
	public ThemeColor getForegroundTrailingWhitespace() {
		return this.foregroundTrailingWhitespace.get();
	}
	
	@NotNull
	public ThemeColor getBackgroundEditable() {
		return this.backgroundEditable.get();
	}
	
	@NotNull
	public ThemeColor getBackgroundReadOnly() {
		return this.backgroundReadOnly.get();
	}
	
	@NotNull
	public ThemeColor getBackgroundGutter() {
		return this.backgroundGutter.get();
	}
	
	@NotNull
	public ThemeColor getBackgroundCurrentLine() {
		return this.backgroundCurrentLine.get();
	}
	
	public boolean isHighlightCurrentLine() {
		return this.highlightCurrentLine;
	}
	
	@NotNull
	public ThemeColor getColor(TokenStyle token) {
		// A token with no stored color yields BLACK rather than null, for example one whose
		// "color-" key was missing at construction and that no apply method has filled yet.
		ThemeColor color = (ThemeColor)this.colorMap.get(token);
		return color != null?color:ThemeColor.BLACK;
	}
	
	public void setColor(TokenStyle token, ThemeColor color) {
		this.colorMap.put(token, color);
		
		// Without preferences the change lives only in the map. With them it is written under the
		// same "color-" key the constructor reads, so it is loaded again next time.
		if (this.settings != null) {
			ThemeColor.store(this.settings, "color-" + token.getName(), color);
		}
	}
	
	/**
	 * Colors for a dark background. The ColorPreferences are always replaced, while token colors
	 * only fill gaps, with IDENTIFIER as the one exception.
	 */
	public void applyDarkDefaults() {
		this.setStyle(this.foregroundText, ThemeColor.gray(192));
		this.setStyle(this.foregroundGutter, ThemeColor.gray(192));
		this.setStyle(this.foregroundWhitespace, ThemeColor.gray(128));
		this.setStyle(this.foregroundTrailingWhitespace, new ThemeColor(192, 160, 192));
		this.setStyle(this.backgroundEditable, new ThemeColor(48, 47, 43));
		this.setStyle(this.backgroundReadOnly, new ThemeColor(48, 47, 43));
		this.setStyle(this.backgroundGutter, new ThemeColor(73, 70, 63));
		this.setStyle(this.backgroundCurrentLine, new ThemeColor(115, 115, 89));
		this.setStyle(this.backgroundComment, new ThemeColor(111, 99, 87));
		this.setStyle(this.backgroundCompactSeparator, ThemeColor.gray(60));
		this.setStyle(this.foregroundCompactSeparator, ThemeColor.gray(120));
		this.setIfAbsent(TokenStyle.ANNOTATION, new ThemeColor(199, 199, 141));
		this.setIfAbsent(TokenStyle.ATTRIB_NAME, new ThemeColor(141, 199, 199));
		this.setIfAbsent(TokenStyle.ATTRIB_VALUE, new ThemeColor(191, 159, 223));
		this.setIfAbsent(TokenStyle.COMMENT, ThemeColor.gray(128));
		this.setIfAbsent(TokenStyle.PRAGMA, new ThemeColor(211, 190, 169));
		this.setIfAbsent(TokenStyle.INVALID, new ThemeColor(255, 127, 127));
		this.setIfAbsent(TokenStyle.KEYWORD, new ThemeColor(163, 199, 163));
		this.setIfAbsent(TokenStyle.LITERAL, new ThemeColor(170, 170, 213));
		this.setIfAbsent(TokenStyle.PLAIN_TEXT, ThemeColor.gray(191));
		this.setIfAbsent(TokenStyle.PUNCTUATION, new ThemeColor(191, 170, 149));
		// IDENTIFIER is also replaced while it still holds BLACK, for example the value
		// applyLightDefaults stores for an absent IDENTIFIER, which would otherwise stay black
		// under dark defaults.
		this.setIfUnchanged(TokenStyle.IDENTIFIER, ThemeColor.gray(192), ThemeColor.BLACK);
		this.setIfAbsent(TokenStyle.STRING, new ThemeColor(213, 170, 213));
		this.setIfAbsent(TokenStyle.TAG, new ThemeColor(156, 199, 141));
		this.setIfAbsent(TokenStyle.TYPE, new ThemeColor(175, 175, 207));
	}
	
	/**
	 * Light counterpart of applyDarkDefaults. Token gaps are filled by applyTheme with no syntax
	 * theme, so each absent token gets the hard-coded color listed there.
	 */
	public void applyLightDefaults() {
		this.setStyle(this.foregroundText, ThemeColor.BLACK);
		this.setStyle(this.foregroundGutter, ThemeColor.gray(150));
		this.setStyle(this.foregroundWhitespace, ThemeColor.gray(192));
		this.setStyle(this.foregroundTrailingWhitespace, new ThemeColor(192, 160, 192));
		this.setStyle(this.backgroundEditable, ThemeColor.gray(255));
		this.setStyle(this.backgroundReadOnly, ThemeColor.gray(246));
		this.setStyle(this.backgroundGutter, new ThemeColor(248, 248, 245));
		this.setStyle(this.backgroundCurrentLine, new ThemeColor(246, 246, 172));
		this.setStyle(this.backgroundComment, new ThemeColor(246, 235, 227));
		this.setStyle(this.backgroundCompactSeparator, ThemeColor.gray(230));
		this.setStyle(this.foregroundCompactSeparator, ThemeColor.gray(160));
		this.applyTheme((SyntaxSettings)null);
	}
	
	/**
	 * Fills each absent token color, taking it from syntaxTheme when one is given, with the listed
	 * color as that theme's fallback.
	 */
	private void applyTheme(@Nullable SyntaxSettings syntaxTheme) {
		this.setWithTheme(TokenStyle.ANNOTATION, new ThemeColor(176, 116, 0), syntaxTheme);
		this.setWithTheme(TokenStyle.ATTRIB_NAME, ThemeColor.BLUE, syntaxTheme);
		this.setWithTheme(TokenStyle.ATTRIB_VALUE, ThemeColor.GREEN, syntaxTheme);
		this.setWithTheme(TokenStyle.COMMENT, ThemeColor.GRAY, syntaxTheme);
		this.setWithTheme(TokenStyle.PRAGMA, new ThemeColor(130, 110, 0), syntaxTheme);
		this.setWithTheme(TokenStyle.INVALID, new ThemeColor(255, 63, 63), syntaxTheme);
		this.setWithTheme(TokenStyle.KEYWORD, ThemeColor.GREEN, syntaxTheme);
		this.setWithTheme(TokenStyle.LITERAL, ThemeColor.BLUE, syntaxTheme);
		this.setWithTheme(TokenStyle.PLAIN_TEXT, ThemeColor.BLACK, syntaxTheme);
		this.setWithTheme(TokenStyle.PUNCTUATION, new ThemeColor(255, 40, 0), syntaxTheme);
		this.setWithTheme(TokenStyle.IDENTIFIER, ThemeColor.BLACK, syntaxTheme);
		this.setWithTheme(TokenStyle.STRING, new ThemeColor(192, 0, 192), syntaxTheme);
		this.setWithTheme(TokenStyle.TAG, ThemeColor.NAVY, syntaxTheme);
		this.setWithTheme(TokenStyle.TYPE, new ThemeColor(64, 128, 128), syntaxTheme);
	}
	
	/**
	 * Overwrites the preference unconditionally, unlike the token helpers below, which respect
	 * existing map entries.
	 */
	protected final void setStyle(@NotNull ColorPreference pref, @NotNull ThemeColor color) {
		pref.set(color);
	}
	
	private void setIfAbsent(TokenStyle token, ThemeColor color) {
		// Only a missing entry counts as absent; a stored BLACK is left alone here.
		if (this.colorMap.get(token) == null) {
			this.setColor(token, color);
		}
	}
	
	/**
	 * Replaces the token's color when it is absent or still equals defaultColor; any other stored
	 * color is kept.
	 */
	private void setIfUnchanged(TokenStyle token, ThemeColor newColor, ThemeColor defaultColor) {
		ThemeColor oldColor = (ThemeColor)this.colorMap.get(token);
		
		if (oldColor == null || defaultColor.equals(oldColor)) {
			this.setColor(token, newColor);
		}
	}
	
	private void setWithTheme(TokenStyle token, ThemeColor defaultColor, @Nullable SyntaxSettings syntaxTheme) {
		// An existing entry wins, so neither the theme nor the default overrides a loaded or
		// earlier-set color.
		if (this.colorMap.get(token) != null) {
			return;
		}
		
		ThemeColor themeColor;
		
		if (syntaxTheme != null) {
			themeColor = syntaxTheme.getColor(token, defaultColor);

		} else {
			themeColor = defaultColor;
		}
		
		this.setColor(token, themeColor);
	}
}
