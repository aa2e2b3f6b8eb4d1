/*
 * Action that routes bug reports to a listener that always selects reporting and turns debugging
 * off. It then starts ten threads, each throwing a wrapped test exception.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class ThreadedExceptionTest extends Action {
	
	@NotNull
	final ReportChoice provider;
	
	public ThreadedExceptionTest(@NotNull ReportChoice bugReportProvider) {
		super();
		provider = bugReportProvider;
		setUpdatePolicy(UpdatePolicy.off);
	}
	
	@Override
	protected void doPerform() {
		BugFileWriter.setEnvironment(new ThreadedExceptionTestListener(this));
		BugFileWriter.setDebugging(false);
		for (int i = 0; i < 10; i++) {
			new ThrowingThread(this).start();
		}
	}
}
