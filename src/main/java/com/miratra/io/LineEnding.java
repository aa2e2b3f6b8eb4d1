/*
 * Named kinds of line ending, each tied to a LineSeparator or to none. DEFAULT is chosen once,
 * when the class loads, from the platform's separator setting.
 */
package com.miratra.io;

import bravarix.ImageBase;
import bravarix.Settings;

import org.jetbrains.annotations.Nullable;

public final class LineEnding extends ImageBase
{
	public static final LineEnding UNKNOWN = new LineEnding( "Unknown", null );
	public static final LineEnding MAC = new LineEnding( "Mac", LineSeparator.CR );
	public static final LineEnding UNIX = new LineEnding( "Unix", LineSeparator.LF );
	public static final LineEnding WINDOWS = new LineEnding( "Windows", LineSeparator.CRLF );
	public static final LineEnding MIXED = new LineEnding( "Mixed", null );

	public static LineEnding DEFAULT;

	/**
	 * Example: a "\r\n" setting selects WINDOWS, and any separator other than the three known ones
	 * leaves DEFAULT as UNKNOWN.
	 */
	static
	{
		switch( Settings.LINE_SEPARATOR )
		{
			case "\r\n": DEFAULT = WINDOWS; break;
			case "\n": DEFAULT = UNIX; break;
			case "\r": DEFAULT = MAC; break;
			default: DEFAULT = UNKNOWN; break;
		}
	}

	private final LineSeparator separator;

	private LineEnding( final String escapeSequence, @Nullable final LineSeparator separator )
	{
		super( escapeSequence );
		this.separator = separator;
	}

	@Nullable
	public String getSeparatorString()
	{
		// UNKNOWN and MIXED carry no separator, so they yield null.
		return separator != null ? separator.getValue() : null;
	}
}
