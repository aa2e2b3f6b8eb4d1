/*
 * A fixed set of line-separator strings as shared instances, looked up from a string and written
 * to a Writer.
 */
package com.miratra.io;

import bravarix.ActionException;
import bravarix.Settings;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public final class LineSeparator
{
	public static final LineSeparator CR = new LineSeparator( "\r" );
	public static final LineSeparator CRLF = new LineSeparator( "\r\n" );
	public static final LineSeparator LF = new LineSeparator( "\n" );
	/**
	 * Must stay after the three constants above: static fields initialize in order, and fromString
	 * reads their values. An unsupported platform separator makes class loading fail.
	 */
	public static final LineSeparator SYSTEM = fromString( Settings.LINE_SEPARATOR );

	@NotNull
	public static LineSeparator fromString( @NotNull final String s )
	{
		if( CR.value.equals( s ) )
		{
			return CR;
		}
		if( CRLF.value.equals( s ) )
		{
			return CRLF;
		}
		if( LF.value.equals( s ) )
		{
			return LF;
		}
		throw new ActionException( "unsupported line separator: " + s );
	}


	private final String value;

	private LineSeparator( final String value )
	{
		this.value = value;
	}

	String getValue()
	{
		return value;
	}

	public void write( @NotNull final Writer writer ) throws IOException
	{
		writer.write( value );
	}
}
