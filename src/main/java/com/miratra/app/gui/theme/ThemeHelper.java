/*
 * Static helpers that keep theme state in SWT data slots. Each control can hold a skin class, its
 * saved pre-theme colors and a listener, and the display holds a layered color provider. The apply
 * and restore pairs record a control's first pre-theme color, so one restore undoes any number of
 * applies. Color lookups read the display's provider and, for controls, the control's own
 * provider. getColor falls back to magenta for unknown keys, and setColorTheme adds or removes
 * provider layers through mergeThemes.
 */
package com.miratra.app.gui.theme;

import bravarix.Assertions;
import bravarix.Casts;
import bravarix.StringUtil;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeHelper
{
	private static final String KEY_SKIN_CLASS = "org.eclipse.swt.skin.class";
	private static final String COLOR_THEME = "colorTheme";

	@Nullable
	public static String getSkinClass( final Control control )
	{
		return StringUtil.trimToNull( Casts.castOrNull( control.getData( KEY_SKIN_CLASS ), String.class ) );
	}

	public static void setSkinClass( @Nullable final String skinClassId, @NotNull final Control control )
	{
		// Setting SWT's skin class key makes SWT reskin the control, so the write is skipped when
		// the value getSkinClass already reports is equal.
		if( Objects.equals( skinClassId, getSkinClass( control ) ) )
		{
			return;
		}

		control.setData( KEY_SKIN_CLASS, skinClassId );
	}

	/**
	 * Returns the color saved by applyBackground, or the current background when nothing is saved;
	 * either way this is the control's color before theming.
	 */
	public static Color getBackgroundPrev( @NotNull final Control control )
	{
		Color result = Casts.castOrNull( control.getData( "background.prev" ), Color.class );
		if( result == null )
		{
			result = control.getBackground();
		}
		return result;
	}

	public static Color getForegroundPrev( @NotNull final Control control )
	{
		Color result = Casts.castOrNull( control.getData( "foreground.prev" ), Color.class );
		if( result == null )
		{
			result = control.getForeground();
		}
		return result;
	}

	public static void applyBackground( @NotNull final Color bg, @NotNull final Control control )
	{
		// Only the first apply records the original, so applying themed colors twice and restoring
		// once still gets back to the pre-theme color.
		if( control.getData( "background.prev" ) == null )
		{
			control.setData( "background.prev", control.getBackground() );
		}
		control.setBackground( bg );
	}

	public static void applyForeground( @NotNull final Color fg, @NotNull final Control control )
	{
		if( control.getData( "foreground.prev" ) == null )
		{
			control.setData( "foreground.prev", control.getForeground() );
		}
		control.setForeground( fg );
	}

	public static void restoreBackground( @NotNull final Control control )
	{
		final Color bg = Casts.castOrNull( control.getData( "background.prev" ), Color.class );
		if( bg != null )
		{
			control.setBackground( bg );
			// Clearing the slot lets a later apply record whatever color is in effect at that
			// time.
			control.setData( "background.prev", null );
		}
	}

	public static void restoreForeground( @NotNull final Control control )
	{
		final Color fg = Casts.castOrNull( control.getData( "foreground.prev" ), Color.class );
		if( fg != null )
		{
			control.setForeground( fg );
			control.setData( "foreground.prev", null );
		}
	}

	@NotNull
	public static ColorProvider getColorTheme( @NotNull final Display display )
	{
		// The assertion fails when no theme has been set on this display, so call this only after
		// setColorTheme.
		return Assertions.assertNotNull( Casts.castOrNull( display.getData( COLOR_THEME ), ColorProvider.class ) );
	}

	static void setColorTheme( @NotNull final Display display, @Nullable final ColorProvider colorTheme )
	{
		// Example: setting A and then B stores B layered over A; setting null then leaves A, and a
		// second null leaves no theme.
		display.setData( COLOR_THEME, mergeThemes( colorTheme, display.getData( COLOR_THEME ) ) );
	}

	@Nullable
	public static Color findControlColor( final String key, @NotNull final Control control )
	{
		// Lookup order is the display theme with the control's skin class, then a theme stored on
		// the control itself, then the display theme by plain key. The first non-null color wins,
		// and the skin-specific step is skipped when the control has no skin class.
		final ColorProvider displayColorTheme = Casts.castOrNull( control.getDisplay().getData( COLOR_THEME ), ColorProvider.class );
		if( displayColorTheme != null )
		{
			final String skinClass = getSkinClass( control );
			if( skinClass != null )
			{
				final Color color = displayColorTheme.getColor( key, skinClass, null );
				if( color != null )
				{
					return color;
				}
			}
		}

		final ColorProvider controlColorTheme = Casts.castOrNull( control.getData( COLOR_THEME ), ColorProvider.class );
		if( controlColorTheme != null )
		{
			final Color color = controlColorTheme.getColor( key );
			if( color != null )
			{
				return color;
			}
		}

		if( displayColorTheme != null )
		{
			final Color color = displayColorTheme.getColor( key );
			if( color != null )
			{
				return color;
			}
		}

		return null;
	}

	@Nullable
	public static Color findColor( final String key, @NotNull final Display display )
	{
		return findColor( key, null, null, display );
	}

	@Nullable
	private static Color findColor( final String key, @Nullable final String skinClassId, @Nullable final Color background, @NotNull final Display display )
	{
		final ColorProvider theme = Casts.castOrNull( display.getData( COLOR_THEME ), ColorProvider.class );
		if( theme != null )
		{
			final Color color = theme.getColor( key, skinClassId, background );
			if( color != null )
			{
				return color;
			}
		}

		return null;
	}

	@NotNull
	public static Color getColor( final String key, @NotNull final Display display )
	{
		// Only the display's theme is asked here, so a key that no layer knows reaches the
		// fallback below.
		Color result = findColor( key, display );
		if( result == null )
		{
			// unknown key: report it and fall back to a conspicuous color
			new Throwable().printStackTrace();
			result = display.getSystemColor( SWT.COLOR_MAGENTA );
		}
		return result;
	}

	// a null theme unwraps a previously merged composite to its underlying theme
	@Nullable
	private static ColorProvider mergeThemes( @Nullable final ColorProvider first, final Object data )
	{
		final ColorProvider result;
		final ColorProvider second = Casts.castOrNull( data, ColorProvider.class );
		// When the existing theme is not a composite, the result is first, which is null here, so
		// the slot is cleared; a composite loses just its top layer.
		if( first == null )
		{
			if( second instanceof CompositeColorTheme )
			{
				CompositeColorTheme composite = (CompositeColorTheme)second;
				result = composite.second;
			}
			else
			{
				result = first;
			}
		}
		else
		{
			if( second == null )
			{
				result = first;
			}
			else
			{
				// The new theme goes first so that its colors win over every earlier layer.
				result = new CompositeColorTheme( first, second );
			}
		}
		return result;
	}

	@Nullable
	public static Listener getThemeListener( @NotNull final Control control )
	{
		return Casts.castOrNull( control.getData( "themeListener" ), Listener.class );
	}

	public static void setThemeListener( @NotNull final Control control, @Nullable final Listener listener )
	{
		control.setData( "themeListener", listener );
	}
}
