/*
 * Opens the desktop mail composer. It builds an xdg-email command line from the recipient and the
 * optional subject, body and attachment, logs it and starts it as a child process.
 */
package com.miratra.io;

import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.ProcessRunner;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmailLauncher
{
	private static final Logger LOG = LoggerFactory.getLogger( "q.linux.commands" );

	public static void sendEmail( @NotNull final String to, @Nullable final String subject, @Nullable final String body, @Nullable final Path attachment, @NotNull final ProcessRunner runner ) throws IOException
	{
		final List commandLine = new ArrayList();

		commandLine.add( "xdg-email" );
		// Null or empty fields are left out, so a flag is never passed without its value.
		if( subject != null && subject.length() > 0 )
		{
			commandLine.add( "--subject" );
			commandLine.add( subject );
		}
		if( body != null && body.length() > 0 )
		{
			commandLine.add( "--body" );
			commandLine.add( body );
		}
		if( attachment != null && attachment.toString().length() > 0 )
		{
			commandLine.add( "--attach" );
			commandLine.add( PathUtils.absolutePathString( attachment ) );
		}
		// The recipient goes last, after all the options.
		commandLine.add( to );

		runCommand( commandLine, runner );
	}

	private static void runCommand( @NotNull final List commandLine, @NotNull final ProcessRunner runner ) throws IOException
	{
		LOG.debug( describeCommand( commandLine ) );
		final ProcessBuilder processBuilder = new ProcessBuilder( commandLine );
		processBuilder.redirectError( ProcessBuilder.Redirect.INHERIT );
		processBuilder.redirectOutput( ProcessBuilder.Redirect.INHERIT );
		// The process is started but not waited for, and its output and errors go to this JVM's
		// own streams. start throws IOException if the program cannot be run.
		processBuilder.start();
	}

	private static String describeCommand( final List commandLine )
	{
		final StringBuilder result = new StringBuilder();
		result.append( "executing " );
		boolean firstWord = false;
		// Each word after the first goes on its own indented line, e.g. "executing xdg-email\n
		// --subject\n  Hi\n  a@b".
		for( final String word : (List<String>)commandLine )
		{
			if( firstWord )
				result.append( "\n  " );
			result.append( word );
			firstWord = true;
		}

		return result.toString();
	}
}
