/*
 * Writes a heap dump into the application's config directory through the HotSpot diagnostic MXBean
 * and reports the outcome in a dialog. On success the message names the file and the support
 * contact. A warning appears when the bean cannot be obtained or the operation is unsupported, and
 * an error with the I/O details appears otherwise. The bean proxy is created on first use and
 * shared by all instances.
 */
package bravarix;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.miratra.io.PathUtils;
import com.miratra.sc.application.ApplicationPaths;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Creates a heap dump on Sun JVMs.
 */
public final class HeapDumpAction extends Action {
	
	/**
	 * Volatile so that a proxy created by one thread is seen by the others; concurrent first uses
	 * may each create one.
	 */
	private static volatile HotSpotDiagnosticMXBean diagnosticMxBean;
	
	private final ApplicationPaths application;
	private final ReleaseInfo installation;
	private final DialogListener2 shell;
	
	public HeapDumpAction(ApplicationPaths application, ReleaseInfo installation, DialogListener2 shell) {
		this.application = application;
		this.installation = installation;
		this.shell = shell;
	}
	
	@Override
	protected void doPerform() {
		// Names come out as heap-dump-<build>-<yyMMdd-HHmmss>.hprof. Locale.US keeps the digits
		// independent of the user's locale.
		final String timestamp = new SimpleDateFormat("yyMMdd-HHmmss", Locale.US).format(new Date());
		final Path dumpPath = application.getConfigDir().resolve("heap-dump-" + installation.getBuildNumber() + "-" + timestamp + ".hprof");
		writeHeapDump(dumpPath);
	}
	
	private void writeHeapDump(Path dumpPath) {
		final String convertedPath = PathUtils.absolutePathString(dumpPath);
		
		try {
			// any failure to obtain the MBean is reported as unsupported
			if (diagnosticMxBean == null) {
				try {
					diagnosticMxBean = ManagementFactory.newPlatformMXBeanProxy(
							ManagementFactory.getPlatformMBeanServer(),
							"com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class);
				} catch (Exception e) {
					throw new UnsupportedOperationException(e);
				}
			}
			// Passing true limits the dump to objects that are still reachable.
			diagnosticMxBean.dumpHeap(convertedPath, true);
			TaskFactory.createMessage(
					"scCreateHeapDumpSuccess",
					"Create Heap Dump",
					"Successfully created heap dump.",
					"Please zip the file\n" +
							PathDisplay.toDisplayPath(dumpPath) +
							"\nand send it to " +
							UserIdentity.getSupportContact() +
							" for investigation.", false, shell)
					.open(DialogListener.NONE);
		} catch (UnsupportedOperationException unsupported) {
			// This branch covers both failure to create the proxy and an
			// UnsupportedOperationException from the dump itself.
			TaskFactory.createWarning(
					"scCreateHeapDumpFailureUnsupportedOperation",
					"Create Heap Dump",
					"Could not create the heap dump.",
					"Most likely this Java Virtual Machine does not support this feature.", true, shell)
					.open(DialogListener.NONE);
		} catch (IOException e) {
			TaskFactory.showError(
					"scCreateHeapDumpFailureIO",
					"Create Heap Dump",
					"Could not create the heap dump.",
					"It might be there are permission problems writing to\n" +
							PathDisplay.toDisplayPath(dumpPath) +
							"\n\nDetails: " +
							e.getMessage(), false, shell);
		}
	}
}
