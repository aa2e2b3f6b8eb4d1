/*
 * Background thread whose work at once throws a checked WrappedTestException. Its cause is a
 * RuntimeException that in turn wraps an InternalError, making a three-level cause chain.
 */
package bravarix;

class ThrowingThread extends BackgroundThread {
	
	final ThreadedExceptionTest test;
	
	ThrowingThread(ThreadedExceptionTest exceptionTest) {
		test = exceptionTest;
	}
	
	@Override
	protected void work() throws WrappedTestException {
		throw new WrappedTestException(new RuntimeException(
				"runtime-exception-message",
				new InternalError("internal-error-message")));
	}
}
