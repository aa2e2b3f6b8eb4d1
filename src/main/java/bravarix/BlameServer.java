/*
 * Coordinates a single running instance through a local socket. startServer opens a server socket,
 * writes its port number to a port file in the config directory and starts a CommandServer.
 * runBlame, sendExit and sendPing read that port file and send a named command with CommandClient.
 * The port file name depends on the platform, and lock files beside it ("prelock", "postlock",
 * then "lock") are taken in that order around writing the port.
 */
package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.PathUtils;
import com.miratra.bravarix.BlameArguments;
import com.miratra.sc.application.ApplicationPaths;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameServer
{
	public static boolean runBlame (@NotNull BlameArguments arguments, @NotNull ApplicationPaths paths)
	{
		try
		{
			int port;
			// A missing or unreadable port file surfaces as IOException here; the stack trace is
			// printed and the call reports false.
			port = readPort (paths);
			return CommandClient.send (port, "blame", BlameArguments.toStrings (arguments));
		}
		catch (IOException ex)
		{
			ex.printStackTrace ();
			return false;
		}
	}

	public static void sendExit (ApplicationPaths paths)
	{
		try
		{
			int port;
			port = readPort (paths);
			// Passes 0 to sendWithTimeout with a single empty-string argument; if reading the port
			// or sending throws IOException, a ping is attempted instead and any failure of the
			// ping is swallowed.
			CommandClient.sendWithTimeout (port, "exit", 0, new String[] { "" });
		}
		catch (IOException ex)
		{
			try
			{
				sendPing (paths);
			}
			catch (Exception ignored)
			{
			}
		}
	}

	public static Path getLockPath (ApplicationPaths paths)
	{
		return getDirectory (paths).resolve ("_lock_");
	}

	@Nullable
	public static CommandServer startServer (@NotNull ApplicationPaths paths, @NotNull ProcessRunner processRunner)
	throws IOException
	{
		Logger logger;
		logger = getLogger ();
		Path portFile;
		portFile = getPortPath (paths);
		ServerSocketChannel channel;
		// openServerSocket returns null when the prelock or postlock cannot be taken or the port
		// file cannot be written, closing the channel first in each case.
		channel = openServerSocket (portFile);
		if (channel == null)
		{
			logger.warn ("Couldn't create socket, probably another process is already running?");
			return null;
		}
		logger.info ("Server is connected to " + channel.socket ().getLocalPort () + ".");
		Path lockFile;
		lockFile = PathUtils.appendToName (portFile, ".lock");
		// The result of tryLock on the ".lock" file is not checked, so the server starts whether
		// or not that lock was obtained.
		new InstanceLock (lockFile).tryLock (false);

		CommandServer server;
		server = new CommandServer (channel, processRunner, logger);
		server.start ();
		return server;
	}

	private static void sendPing (ApplicationPaths paths)
	{
		try
		{
			int port;
			port = readPort (paths);
			CommandClient.send (port, "ping", new String[] { "" });
		}
		catch (IOException ex)
		{
			ex.printStackTrace ();
		}
	}

	private static Path getDirectory (ApplicationPaths paths)
	{
		Path dir;
		dir = paths.getConfigDir ();
		// The config directory is created on demand, and Assertions.isTrue checks that creation
		// succeeded.
		if (!Files.isDirectory (dir))
			Assertions.isTrue (PathUtils.createDirectoriesQuietly (dir));
		return dir;
	}

	private static int readPort (ApplicationPaths paths)
	throws IOException
	{
		try (BufferedReader reader = Files.newBufferedReader (getPortPath (paths)))
		{
			int port;
			// Only the first line is parsed, as a decimal int; openServerSocket writes exactly
			// that one line with println.
			port = Integer.parseInt (reader.readLine ());
			return port;
		}
	}

	private static Path getPortPath (ApplicationPaths paths)
	{
		// On Windows the file name is the user name followed by ".port"; elsewhere it is simply
		// "port".
		if (Platform2.isWindows ())
			return getDirectory (paths).resolve (System.getProperty ("user.name") + ".port");
		else
			return getDirectory (paths).resolve ("port");
	}

	@Nullable
	private static ServerSocketChannel openServerSocket (Path portFile)
	throws IOException
	{
		ServerSocketChannel channel;
	    // 4332 is passed to CommandClient.openServerSocket, but the port written to the file is
	    // the one the bound socket reports.
	    channel = CommandClient.openServerSocket (4332);

	    boolean locked;
	    // The prelock is taken before the port file is written and the postlock after it; failing
	    // either returns null, which startServer treats as another process already running.
	    locked = new InstanceLock (PathUtils.appendToName (portFile, ".prelock")).tryLock (false);
	    if (!locked)
	    {
	    	channel.close ();
	    	return null;
	    }
		try (PrintWriter writer = new PrintWriter (Files.newBufferedWriter (portFile)))
		{
			writer.println (channel.socket ().getLocalPort ());
		}
		catch (IOException ex)
		{
			getLogger ().error (ex.getMessage (), ex);
			channel.close ();
			return null;
		}
	    locked = new InstanceLock (PathUtils.appendToName (portFile, ".postlock")).tryLock (false);
	    if (!locked)
	    {
	    	channel.close ();
	    	return null;
	    }
		return channel;
	}

	private static Logger getLogger ()
	{
		return LoggerFactory.getLogger ("bravarix.server");
	}
}
