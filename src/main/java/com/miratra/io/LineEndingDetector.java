/*
 * A pass-through Reader that sorts out the line endings in the characters read through it. Each
 * character becomes a Token fed to a small state machine. The machine holds back a pending
 * carriage return and sets flags for lone CR, CR LF and lone LF. getLineEnding feeds the end token
 * and maps the flags to a LineEnding. All reading must come before getLineEnding, since any
 * character processed after it throws.
 */
package com.miratra.io;

import bravarix.ActionException;
import bravarix.Assertions;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.jetbrains.annotations.NotNull;

public final class LineEndingDetector extends FilterReader
{
	private DetectorState state;
	private boolean sawLoneCr;
	private boolean sawCrLf;
	private boolean sawLf;

	private int lineCount;
	private int lineLength;

	@NotNull
	public static LineEnding detect( @NotNull final String s )
	{
		final LineEndingDetector reader = new LineEndingDetector( new StringReader( s ) );
		try
		{
			// Drains the whole string; the loop body is empty because each read does the detection
			// itself.
			while( reader.read() != -1 )
			{
			}
			return reader.getLineEnding();
		}
		catch( final IOException e )
		{
			throw new ActionException( e );
		}
	}

	public LineEndingDetector( @NotNull final Reader reader )
	{
		super( reader );
		state = DetectorState.MAIN;
	}

	@Override
	public int read() throws IOException
	{
		final int next = super.read();
		if( next != -1 )
		{
			consumeChar( (char)next );
		}
		return next;
	}

	@Override
	public int read( final char[] buffer, final int offset, final int length ) throws IOException
	{
		final int read = super.read( buffer, offset, length );
		for( int i = 0; i < read; i++ )
		{
			// Only the characters actually read are scanned, starting at offset, and a -1 result
			// skips the loop.
			consumeChar( buffer[ i + offset ] );
		}
		return read;
	}

	@NotNull
	public LineEnding getLineEnding()
	{
		if( !isFinished() )
		{
			// Finishing feeds EOF, which settles a trailing carriage return as a lone one; later
			// calls skip this step.
			finish();
		}

		if( sawCrLf && !sawLf && !sawLoneCr )
		{
			return LineEnding.WINDOWS;
		}
		if( sawLf && !sawCrLf && !sawLoneCr )
		{
			return LineEnding.UNIX;
		}
		if( sawLoneCr && !sawLf && !sawCrLf )
		{
			return LineEnding.MAC;
		}
		// No flags set, as for empty input or input without any line break, means UNKNOWN.
		if( !sawCrLf && !sawLf && !sawLoneCr )
		{
			return LineEnding.UNKNOWN;
		}
		// Any mix of kinds gives MIXED; e.g. "a\r\nb\rc" sets both the CR LF flag and the lone CR
		// flag.
		return LineEnding.MIXED;
	}

	private void consumeChar( final char nextChar )
	{
		switch( nextChar )
		{
			case '\r':
				processToken( Token.CR );
				break;
			case '\n':
				processToken( Token.LF );
				break;
			default:
				processToken( Token.SYMBOL );
				lineLength++;
				break;
		}
	}

	private void finish()
	{
		processToken( Token.EOF );
		Assertions.assertTrue( isFinished() );
	}

	private boolean isFinished()
	{
		return state == DetectorState.FINISHED;
	}

	private void processToken( final Token nextToken )
	{
		switch( state )
		{
			case MAIN:
				processInMain( nextToken );
				break;
			case RECEIVED_CR:
				processAfterCr( nextToken );
				break;
			case FINISHED:
				throw new ActionException( "Line-ending detection is already finished, can't process new symbols" );
		}
	}

	private void processInMain( final Token nextToken )
	{
		switch( nextToken )
		{
			case EOF:
				state = DetectorState.FINISHED;
				break;
			case LF:
				sawLf = true;
				endLine();
				break;
			case CR:
				// A CR cannot be classified until the next token shows whether an LF follows it.
				state = DetectorState.RECEIVED_CR;
				break;
			case SYMBOL:
				break;
		}
	}

	private void processAfterCr( final Token nextToken )
	{
		switch( nextToken )
		{
			case EOF:
				sawLoneCr = true;
				endLine();
				state = DetectorState.FINISHED;
				break;
			case SYMBOL:
				sawLoneCr = true;
				endLine();
				state = DetectorState.MAIN;
				break;
			case LF:
				sawCrLf = true;
				endLine();
				state = DetectorState.MAIN;
				break;
			// A second CR settles the first as a lone one and keeps waiting on the new one.
			case CR:
				sawLoneCr = true;
				endLine();
				break;
		}
	}

	private void endLine()
	{
		lineCount++;
		lineLength = 0;
	}
}
