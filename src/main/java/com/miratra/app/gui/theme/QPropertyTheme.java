/*
 * Skins SWT widgets from a flat key/value table by mapping each widget kind to a key prefix, such
 * as "table" or "text", and looking up "<prefix>.foreground" and "<prefix>.background". Every
 * lookup goes through resolveAlias, which tries a platform-suffixed key before the plain key and
 * follows values that name other keys. parseColor then reads the result as a hex color, inherit,
 * default, or a nested derive or blend expression. A widget's skin class picks a "key#skin"
 * variant first, "own" leaves the widget alone, and "inherit" returns the caller's fallback, which
 * is usually the parent's color. While the theme is disabled, the apply helpers restore saved
 * colors instead, and on Windows attach and skinShell also set dark-mode options through Display
 * data and native window handles.
 */
package com.miratra.app.gui.theme;

import com.sun.jna.platform.win32.VerRsrc.VS_FIXEDFILEINFO;
import com.sun.jna.platform.win32.VersionUtil;
import com.sun.jna.Library;
import com.sun.jna.ptr.IntByReference;

import bravarix.CustomToolBar;
import bravarix.DockTabFolder;
import bravarix.GroupPanel;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.Platform2;
import bravarix.ScaleUtil;
import bravarix.StringUtil;
import bravarix.ThemeColor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QPropertyTheme extends SkinTheme implements ColorProvider {
    static final Logger log = LoggerFactory.getLogger("theme.property");

    /**
     * Source of raw values; the public constructor wraps a Properties object, so a missing key
     * yields null.
     */
    private final Function<String, String> lookup;
    /**
     * Appended to keys so that per-platform values override plain ones; for example,
     * "menus.dark_win" is tried before "menus.dark".
     */
    private final String platformSuffix;

    /**
     * Reflective access to Control.handle. It stays null unless the dark-menu flag is true,
     * Windows 10 or newer is running and the build check accepted the version; while it is null,
     * skinShell never touches native handles.
     */
    private final Field handleField;
    /**
     * Set as a side effect of isDarkModeSupported, so it is non-null only when that check
     * succeeded; skinShell needs both this and handleField.
     */
    private WindowDarkMode darkModeFlag;

    public QPropertyTheme(@NotNull Properties aProperties) {
        this(of(aProperties));
    }

    private static Function<String, String> of(@NotNull Properties aProperties) {
        return aKey -> aProperties.getProperty(aKey);
    }

    private QPropertyTheme(@NotNull Function<String, String> aLookup) {
        super();
        lookup = aLookup;
        // Must be assigned before isFlagSet below, which appends it to every key it reads: Mac
        // gives "_osx", Windows gives "_win", and anything else gives "_linux".
        platformSuffix = "_" + (Platform2.isMac() ? "osx" : Platform2.isWindows() ? "win" : "linux");

        Field temp = null;
        // isDarkModeSupported runs only after both cheaper checks pass, and it also records
        // darkModeFlag.
        if (isFlagSet("menus.dark") && Platform2.isWindows10OrNewer()) {
            if (isDarkModeSupported()) {
                try {
                    temp = Control.class.getDeclaredField("handle");
                    temp.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    log.warn("Failed to obtain handle field", e);
                }
            }
        }
        handleField = temp;
    }

    @Override
    public void attach(@NotNull Display aDisplay) {
        super.attach(aDisplay);

        // Registers this theme as the display's color theme; detach sets it back to null.
        ThemeHelper.setColorTheme(aDisplay, this);

        if (Platform2.isWindows()) {
            // One flag drives all the win32 options below. A true "scrollbars.dark" turns on the
            // dark explorer theme, fixed dark menu-bar colors and WS_BORDER on the listed widget
            // kinds, while false sets those colors to null.
            boolean isDarkTheme = isFlagSet("scrollbars.dark");
            aDisplay.setData("org.eclipse.swt.internal.win32.useDarkModeExplorerTheme", isDarkTheme);
            aDisplay.setData("org.eclipse.swt.internal.win32.menuBarForegroundColor", isDarkTheme ? new Color(0xD0, 0xD0, 0xD0) : null);
            aDisplay.setData("org.eclipse.swt.internal.win32.menuBarBackgroundColor", isDarkTheme ? new Color(0x30, 0x30, 0x30) : null);
            aDisplay.setData("org.eclipse.swt.internal.win32.menuBarBorderColor", isDarkTheme ? new Color(0x50, 0x50, 0x50) : null);
            aDisplay.setData("org.eclipse.swt.internal.win32.Canvas.use_WS_BORDER", isDarkTheme);
            aDisplay.setData("org.eclipse.swt.internal.win32.Combo.useDarkTheme", isDarkTheme);
            aDisplay.setData("org.eclipse.swt.internal.win32.List.use_WS_BORDER", isDarkTheme);
            aDisplay.setData("org.eclipse.swt.internal.win32.Table.use_WS_BORDER", isDarkTheme);
            aDisplay.setData("org.eclipse.swt.internal.win32.Text.use_WS_BORDER", isDarkTheme);
            aDisplay.setData("org.eclipse.swt.internal.win32.Tree.use_WS_BORDER", isDarkTheme);

            // Unlike the disabled label color below, this is stored even when the key is missing,
            // in which case the header line color becomes null.
            aDisplay.setData("org.eclipse.swt.internal.win32.Table.headerLineColor", getColor("table.header.separator"));

            // The disabled label color is stored only when the key resolves; otherwise any earlier
            // value stays in place.
            Color disabledForeground = getColor("label.foreground.disabled");
            if (disabledForeground != null) {
                aDisplay.setData("org.eclipse.swt.internal.win32.Label.disabledForegroundColor", disabledForeground);
            }
        }
    }

    @Override
    public void detach() {
        ThemeHelper.setColorTheme(display, null);

        super.detach();
    }

    @Override
    protected void skinPanel(@NotNull DockTabFolder aFolder) {
        applyControl(aFolder, "dockTabFolder");

        // While disabled, the tab colors are cleared to null rather than restored from saved
        // values.
        if (disabled) {
            aFolder.setInactiveColor(null);
            aFolder.setActiveColor(null);
        } else {
            String skinClass = ThemeHelper.getSkinClass(aFolder);

            // The parent colors are used only when the skin class or the resolved value is
            // "inherit"; if neither key resolves, the folder gets null.
            Color active = getColor("dockTabFolder.selection.foreground", skinClass, getParentComposite(aFolder).getForeground());
            Color passive = getColor("dockTabFolder.selection.background", skinClass, getParentComposite(aFolder).getBackground());
            aFolder.setInactiveColor(passive);
            aFolder.setActiveColor(active);
        }
    }

    @Override
    protected void skinTabFolder(@NotNull TabFolder aTabFolder) {
        String skinClass = ThemeHelper.getSkinClass(aTabFolder);
        // The tab folder foreground is not applied on Mac; the background is applied on every
        // platform.
        if (!Platform2.isMac()) {
            applyForeground(aTabFolder, "tabFolder", skinClass);
        }
        applyBackground(aTabFolder, "tabFolder", skinClass);
    }

    @Override
    protected void skinGroup(@NotNull GroupPanel aGroup) {
        // Groups reuse the tabFolder keys, so they take the tab folder colors.
        applyControl(aGroup, "tabFolder");
    }

    @Override
    protected void skinTable(@NotNull Table aTable) {
        String skinClass = ThemeHelper.getSkinClass(aTable);
        // The header resets are wrapped so that an error there is logged instead of stopping the
        // skinning.
        if (disabled) {
            ThemeHelper.restoreForeground(aTable);
            ThemeHelper.restoreBackground(aTable);
            try {
                aTable.setHeaderBackground(null);
                aTable.setHeaderForeground(null);
            } catch (Throwable aThrowable) {
                log.error(aThrowable);
            }
            return;
        }
        // A table marked "own" keeps all of its colors, including its header colors.
        if (Objects.equals(skinClass, "own")) {
            return;
        }

        Composite parent = getParentComposite(aTable);
        // A control without a parent composite falls back to the system widget colors.
        Color parentBackground = parent != null ? parent.getBackground() : systemColor(SWT.COLOR_WIDGET_BACKGROUND);
        Color background = getColor("table.background", skinClass, parentBackground);
        if (background != null) {
            ThemeHelper.applyBackground(background, aTable);
        }
        Color parentForeground = parent != null ? parent.getForeground() : systemColor(SWT.COLOR_WIDGET_FOREGROUND);
        Color foreground = getColor("table.foreground", skinClass, parentForeground);
        if (foreground != null) {
            ThemeHelper.applyForeground(foreground, aTable);
        }

        Color headerBackground = getColor("table.header.background", skinClass, parentBackground);
        Color headerForeground = getColor("table.header.foreground", skinClass, parentForeground);

        // On GTK, the table background is also pushed through widget CSS on the treeview node;
        // with no background, an empty string is stored under the same data key.
        if (Platform2.isLinux()) {
            StringBuilder css = new StringBuilder();
            if (background != null) {
                css.append("treeview {").append('\n');
                css.append("background-color: #").append(toHex(background)).append(';').append('\n');
                css.append("}").append('\n');
            }

            aTable.setData("org.eclipse.swt.internal.gtk.css", css.toString());
        }

        try {
            if (headerBackground != null) {
                aTable.setHeaderBackground(headerBackground);
            }
            if (headerForeground != null) {
                aTable.setHeaderForeground(headerForeground);
            }
        } catch (Throwable aThrowable) {
            log.error(aThrowable);
        }
    }

    @Override
    protected void skinTree(@NotNull Tree aTree) {
        applyControl(aTree, "tree");

        applyTreeCss(aTree);

    }

    @Override
    protected void skinCombo(@NotNull Combo aCombo) {
        // Read-only combos use the "combo" keys except on Linux, where they are left untouched;
        // editable combos always use "comboEditable".
        if ((aCombo.getStyle() & SWT.READ_ONLY) != 0) {
            if (!Platform2.isLinux()) {
                applyControl(aCombo, "combo");
            }
        } else {
            applyControl(aCombo, "comboEditable");
        }
    }

    @Override
    protected void skinToolBar(@NotNull ToolBar aToolBar) {
    }

    @Override
    protected void skinCustomTable(@NotNull CustomToolBar aTable) {
        applyControl(aTable, "toolBar");

        Color backgroundSelectedColor = null;
        Color backgroundHoverColor = null;

        // Selection and hover backgrounds are reset to null while disabled; otherwise they are
        // read from the plain keys only, with no skin class and no parent fallback.
        if (!disabled) {
            backgroundSelectedColor = getColor("toolBar.background.selected", null, null);
            backgroundHoverColor = getColor("toolBar.background.hover", null, null);
        }
        aTable.setSelectedBackground(backgroundSelectedColor);
        aTable.setHoverBackground(backgroundHoverColor);
    }

    @Override
    protected void skinStyledText(@NotNull StyledText aStyledText) {
        applyControl(aStyledText, "styledText");

        // Controls marked "no-selection" still get their foreground and background, but keep their
        // selection colors and get no focus listener.
        if (Objects.equals(ThemeHelper.getSkinClass(aStyledText), "no-selection")) {
            return;
        }

        // The listener is stored on the widget, so repeated skinning reuses it instead of adding a
        // second pair of focus listeners.
        Listener themeListener = ThemeHelper.getThemeListener(aStyledText);

        if (disabled) {
            if (themeListener != null) {
                aStyledText.removeListener(SWT.FocusIn, themeListener);
                aStyledText.removeListener(SWT.FocusOut, themeListener);
                ThemeHelper.setThemeListener(aStyledText, null);
            }
        } else {
            if (themeListener == null) {
                // Focus changes switch between the focused and unfocused selection color keys
                // supplied by ScaleUtil.
                themeListener = aEvent -> {
                    if (aEvent.type == SWT.FocusIn) {
                        applySelectionColors(aStyledText, true);
                    } else if (aEvent.type == SWT.FocusOut) {
                        applySelectionColors(aStyledText, false);
                    }
                };
                aStyledText.addListener(SWT.FocusIn, themeListener);
                aStyledText.addListener(SWT.FocusOut, themeListener);
                ThemeHelper.setThemeListener(aStyledText, themeListener);
            }
            // Applied immediately so the selection colors match the current focus state before any
            // focus event arrives.
            applySelectionColors(aStyledText, aStyledText.isFocusControl());
        }
    }

    @Override
    protected void skinComposite(@NotNull Composite aComposite) {
        String skinClass = ThemeHelper.getSkinClass(aComposite);
        // An unskinned composite inside a parent with a background mode set inherits that
        // background and copies the parent's foreground, skipping the "composite" keys entirely.
        if (skinClass == null) {
            Composite parent = aComposite.getParent();
            if (parent.getBackgroundMode() != 0) {
                aComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
                aComposite.setForeground(parent.getForeground());
                return;
            }
        }
        applyControlState(aComposite, "composite", skinClass);
    }

    @Override
    protected void skinShell(@NotNull Shell shell) {
        applyControl(shell, "shell");
        // Only shells with a title-bar trim style bit are considered, and only a Long handle is
        // passed on; any other handle type and any access failure are skipped.
        if ((shell.getStyle() & SWT.SHELL_TRIM) != 0) {
            if (handleField != null && darkModeFlag != null) {
                try {
                    Object value = handleField.get(shell);
                    if (value instanceof Long) {
                        darkModeFlag.applyToWindow((Long) value);
                    }
                } catch (IllegalAccessException ignored) {
                    // ignored
                }
            }
        }
    }

    @Override
    protected void skinText(@NotNull Control aText) {
        applyControl(aText, "text");
    }

    @Override
    protected void skinCheck(@NotNull Control aCheck) {
        applyControl(aCheck, "checkbox");
    }

    @Override
    protected void skinRadio(@NotNull Control aRadio) {
        applyControl(aRadio, "radiobutton");
    }

    @Override
    protected void skinButton(@NotNull Control aButton) {
        applyControl(aButton, "button");
    }

    @Override
    protected void skinSash(@NotNull Control aSash) {
        applyControl(aSash, "sash");
    }

    @Override
    protected void skinLink(@NotNull Control aLink) {
        applyControl(aLink, "link");
    }

    @Override
    protected void skinControl(@NotNull Control aControl) {
        // Controls without a more specific handler use the "label" keys.
        applyControl(aControl, "label");
    }

    @Override
    protected void skinScale(@NotNull Control aScale) {
        applyControl(aScale, "scale");
    }

    @Override
    protected void skinSkinnable(@NotNull Skinnable aSkinnable) {
        // Skinnable widgets receive this theme and apply it themselves.
        aSkinnable.applyTheme(this);
    }

    @Override
    @Nullable
    public Color getColor(String aKey) {
        // Single-key lookup with no skin class; because no default is given, an "inherit" value
        // yields null here.
        String value = resolveAlias(aKey);
        return value != null ? parseColor(value, null) : null;
    }

    @Override
    @Nullable
    public Color getColor(String aKey, @Nullable String aSkin, @Nullable Color aDefault) {
        String skinClass = aSkin;
        // An "inherit" skin class returns the caller's default directly; without a default, it
        // behaves as if there were no skin class.
        if (Objects.equals(skinClass, "inherit")) {
            if (aDefault != null) {
                return aDefault;
            }
            skinClass = null;
        }

        // Example: key "table.background" with skin "dark" on Windows tries
        // "table.background#dark_win", then "table.background#dark", then "table.background_win",
        // then "table.background".
        if (skinClass != null) {
            String skinKey = aKey + '#' + skinClass;
            String value = resolveAlias(skinKey);
            if (value != null) {
                return parseColor(value, aDefault);
            }
        }

        String value = resolveAlias(aKey);
        // When no key resolves, the result is null even if a default was given; the default only
        // comes into play through an "inherit" value.
        return value != null ? parseColor(value, aDefault) : null;
    }

    private void applySelectionColors(StyledText aStyledText, boolean aFocus) {
        aStyledText.setSelectionBackground(getColor(ScaleUtil.selectionBackgroundKey(aFocus)));
        aStyledText.setSelectionForeground(getColor(ScaleUtil.selectionForegroundKey(aFocus)));
    }

    private void applyControl(Control aControl, String aClass) {
        String skinClass = ThemeHelper.getSkinClass(aControl);
        applyControlState(aControl, aClass, skinClass);
    }

    private void applyControlState(Control aControl, String aClass, @Nullable String aSkinClass) {
        applyForeground(aControl, aClass, aSkinClass);
        applyBackground(aControl, aClass, aSkinClass);
    }

    private void applyBackground(Control aControl, String aClass, @Nullable String aSkinClass) {
    	if (disabled) {
			ThemeHelper.restoreBackground(aControl);
			return;
    	}
    	// Any "own" skin class leaves the control untouched once the disabled case has been
    	// handled.
    	if (Objects.equals(aSkinClass, "own")) {
    		return;
    	}

        Composite parent = getParentComposite(aControl);
        Color parentBackground = parent != null ? parent.getBackground() : systemColor(SWT.COLOR_WIDGET_BACKGROUND);
        Color background = getColor(aClass + ".background", aSkinClass, parentBackground);
        if (background != null) {
            ThemeHelper.applyBackground(background, aControl);
        } else if (aSkinClass == null) {
            aControl.setBackground(null);
        }
    }

    private void applyForeground(Control aControl, String aClass, @Nullable String aSkinClass) {
        if (disabled) {
			ThemeHelper.restoreForeground(aControl);
			return;
        }
    	if (Objects.equals(aSkinClass, "own")) {
    		return;
    	}

        Composite parent = getParentComposite(aControl);
        Color parentForeground = parent != null ? parent.getForeground() : systemColor(SWT.COLOR_WIDGET_FOREGROUND);
        Color foreground = getColor(aClass + ".foreground", aSkinClass, parentForeground);
        if (foreground != null) {
            ThemeHelper.applyForeground(foreground, aControl);

            // On GTK, the caret follows the text color through widget CSS: single-line texts use
            // the entry node, multi-line texts use the textview node, and combos use the combobox
            // node.
            if (Platform2.isLinux()) {
                if ("text".equals(aClass)) {
                    if ((aControl.getStyle() & SWT.SINGLE) != 0) {
                        aControl.setData("org.eclipse.swt.internal.gtk.css", "entry { caret-color: #" + toHex(foreground) + "; }");
                    } else {
                        aControl.setData("org.eclipse.swt.internal.gtk.css", "textview { caret-color: #" + toHex(foreground) + "; }");
                    }
                } else if ("combo".equals(aClass)) {
                    aControl.setData("org.eclipse.swt.internal.gtk.css", "combobox { caret-color: #" + toHex(foreground) + "; }");
                }
            }
        } else if (aSkinClass == null) {
            aControl.setForeground(null);
        }
    }

    @NotNull
    private String toHex(Color aRgb) {
        // Packs the three channels into 24 bits; for example, (0x30, 0x30, 0x30) becomes 0x303030,
        // which is then formatted as six hex digits.
        int rgb = ((aRgb.getRed() << 16) + (aRgb.getGreen() << 8) + (aRgb.getBlue()));

        return StringUtil.toHex(rgb, 6);
    }

    @Nullable
    private Color parseColor(String aSpec, @Nullable Color aDefault) {
        // Allows five levels of nested derive and blend references before parsing gives up.
        return parseColor(aSpec, aDefault, 5);
    }

    @Nullable
    private Color parseColor(String aSpec, @Nullable Color aDefault, int aMaxDepth) {
        // The digits are parsed as unsigned hex, so specs of up to eight digits fit; non-hex text
        // is logged and yields null.
        if (aSpec.startsWith("#")) {
            try {
                int rgb = Integer.parseUnsignedInt(aSpec.substring(1), 16);
                return colorFor(rgb);
            } catch (NumberFormatException aExc) {
                log.error("Could not parse color " + aSpec, aExc);
                return null;
            }
        } else if (aSpec.equals("inherit")) {
            return aDefault;
        } else if (aSpec.equals("default")) {
            return null;
        } else if (aSpec.startsWith("derive(") && aSpec.endsWith(")")) {
            if (aMaxDepth == 0) {
                log.error("Max depth exceeded " + aSpec);
                return null;
            }
            String inner = aSpec.substring("derive(".length(), aSpec.length() - ")".length());
            List parts = StringUtil.splitKeepDelims(inner, ",", false);
            // Exactly three comma-separated parts are required; any other count is logged and
            // yields null.
            if (parts.size() != 3) {
                log.error("Could not parse color " + aSpec);
                return null;
            }
            Color source = resolveColor(((String) parts.get(0)).trim(), aDefault, aMaxDepth - 1);
            if (source == null) {
                log.error("Null-value could not be handled " + aSpec);
                return null;
            }
            try {
                float hFactor = Float.parseFloat(((String) parts.get(1)).trim());
                float lFactor = Float.parseFloat(((String) parts.get(2)).trim());
                return deriveColor(source, hFactor, lFactor);
            } catch (NumberFormatException aExc) {
                log.error("Could not parse color " + aSpec);
                return null;
			}
        } else if (aSpec.startsWith("blend(") && aSpec.endsWith(")")) {
			if (aMaxDepth == 0) {
				log.error("Max depth exceeded " + aSpec);
				return null;
			}
        	String inner = aSpec.substring("blend(".length(), aSpec.length() - ")".length());
        	List parts = StringUtil.splitKeepDelims(inner, ",", false);
            if (parts.size() != 3) {
                log.error("Could not parse color " + aSpec);
                return null;
            }
            Color color1 = resolveColor(((String) parts.get(0)).trim(), aDefault, aMaxDepth - 1);
            if (color1 == null) {
                log.error("Null-value 1 could not be handled " + aSpec);
                return null;
            }
            Color color2 = resolveColor(((String) parts.get(1)).trim(), aDefault, aMaxDepth - 1);
            if (color2 == null) {
                log.error("Null-value 2 could not be handled " + aSpec);
                return null;
            }
            try {
                float blend = Float.parseFloat(((String) parts.get(2)).trim());
                return blendColors(color1, color2, blend);
            } catch (NumberFormatException aExc) {
                log.error("Could not parse color " + aSpec);
                return null;
			}
		}
        // Any other text, including a bare key name, is not resolved here and yields null.
        log.info("Could not parse color " + aSpec);
        return null;
    }

    @Nullable
    private Color resolveColor(String aKey, @Nullable Color aDefault, int aMaxDepth) {
        // An argument that names a key is replaced by its resolved value; otherwise it is parsed
        // as written, so literals like "#303030" work inside derive and blend.
        String alias = resolveAlias(aKey);
        if (alias != null) {
            aKey = alias;
        }
        return parseColor(aKey, aDefault, aMaxDepth);
    }

    private Color blendColors(Color aLeft, Color aRight, float aFactor) {
        return colorFor(ThemeColor.blend(aLeft, aRight, aFactor).getValue());
    }

    private Color deriveColor(Color aSource, float aHFactor, float aLFactor) {
        return colorFor(ThemeColor.adjustRgb(aSource.getRGB(), aHFactor, aLFactor));
    }

    @Nullable
    private String resolveAlias(String aKey) {
        String param = aKey;
        String value = null;
        // Follows a chain of at most five lookups and returns the last value found. For example,
        // if "a" maps to "b" and "b" maps to "#fff", the third lookup finds nothing for "#fff", so
        // "#fff" is returned.
        for (int i = 0; i < 5; i++) {
            // At every hop, the platform-suffixed key takes precedence over the plain key.
            String newValue = lookup.apply(param + platformSuffix);
            if (newValue == null) {
            	newValue = lookup.apply(param);
            }
            if (newValue == null) {
                break;
            }
            value = newValue;
            param = newValue;
        }
        return value;
    }

    private Composite getParentComposite(Control aControl) {
        while (true) {
            Composite parent = aControl.getParent();
            // TabFolder ancestors are skipped, so tab page contents take their colors from the
            // folder's own parent; the result is null for a control without a parent.
            if (!(parent instanceof TabFolder)) {
                return parent;
            }
            aControl = parent;
        }
    }

    private boolean isFlagSet(String aKey) {
        String value = lookup.apply(aKey + platformSuffix);
        if (value == null) {
            value = lookup.apply(aKey);
        }
        // Only the exact string "true" counts; any other value, or a missing key, gives false.
        return "true".equals(value);
    }

    private boolean isDarkModeSupported() {
        try {
            // The Windows version is read from the file version resource of comdlg32.dll.
            VS_FIXEDFILEINFO info = VersionUtil.getFileVersionInfo("comdlg32.dll");
            // The high file-version word must be 10.0; the build number is taken from the high
            // half of the low word.
            if (info.dwFileVersionMS.intValue() != 0xA_0000) {
                return false;
            }
            var version = info.dwFileVersionLS.getHigh().intValue();
            // Builds 17763 to 18362 and 19041 to 20236 are accepted with different WindowDarkMode
            // arguments; every other build, and any exception, reports no support and leaves
            // darkModeFlag null.
            if (17763 <= version && version <= 18362) {
                darkModeFlag = new WindowDarkMode(19);
                return true;
            } else if (19041 <= version && version <= 20236) {
                darkModeFlag = new WindowDarkMode(20);
                return true;
            }
            return false;
        } catch (Exception aExc) {
            log.error(aExc);
            return false;
        }
    }

    /**
     * JNA mapping of DwmSetWindowAttribute, which takes a window handle, an attribute id, a
     * pointer to the value and the value's size in bytes.
     */
    interface Dwmapi extends Library {
        int DwmSetWindowAttribute(long hwnd, int attribute, IntByReference value, int size);
    }
}
