/*
 * Action that routes bug reports to a listener that always selects reporting and turns debugging
 * off. It then throws a TestException whose message is the current time in milliseconds.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class ExceptionTestAction extends Action {
	
	@NotNull
	final ReportChoice provider;
	
	public ExceptionTestAction(@NotNull ReportChoice bugReportProvider) {
		super();
		provider = bugReportProvider;
		setUpdatePolicy(UpdatePolicy.off);
	}
	
	@Override
	protected void doPerform() {
		BugFileWriter.setEnvironment(new ExceptionTestListener(this));
		BugFileWriter.setDebugging(false);
		throw new TestException(String.valueOf(System.currentTimeMillis()));
	}
}
