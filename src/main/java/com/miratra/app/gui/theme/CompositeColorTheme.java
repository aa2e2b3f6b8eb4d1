/*
 * Layers two color providers so that both lookup methods ask the first one and fall back to the
 * second; null comes back only when neither knows the key.
 */
package com.miratra.app.gui.theme;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CompositeColorTheme implements ColorProvider
{
	private final ColorProvider first;
	/**
	 * Package-visible so that ThemeHelper can strip the top layer off a merged theme and keep the
	 * layer underneath.
	 */
	final ColorProvider second;

	protected CompositeColorTheme( @NotNull final ColorProvider first, @NotNull final ColorProvider second )
	{
		this.first = first;
		this.second = second;
	}

	@Override
	@Nullable
	public Color getColor( final String key )
	{
		final Color color = first.getColor( key );
		if( color != null )
		{
			return color;
		}
		return second.getColor( key );
	}

	@Nullable
	@Override
	public Color getColor( final String key, @Nullable final String skinClassId, @Nullable final Color background )
	{
		final Color color = first.getColor( key, skinClassId, background );
		if( color != null )
		{
			return color;
		}
		return second.getColor( key, skinClassId, background );
	}
}
