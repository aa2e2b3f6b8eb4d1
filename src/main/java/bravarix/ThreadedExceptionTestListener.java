/*
 * Report choice for ThreadedExceptionTest: always selected, with the default file name taken from
 * the test's provider.
 */
package bravarix;

class ThreadedExceptionTestListener implements ReportChoice {
	
	final ThreadedExceptionTest test;
	
	ThreadedExceptionTestListener(ThreadedExceptionTest exceptionTest) {
		test = exceptionTest;
	}
	
	
	@Override
	public boolean isSelected() {
		return true;
	}
	
	@Override
	public String defaultFileName() {
		return test.provider.defaultFileName();
	}
}
