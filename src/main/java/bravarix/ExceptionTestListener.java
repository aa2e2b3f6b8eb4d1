/*
 * Report choice for ExceptionTestAction: always selected, with the default file name taken from
 * the action's provider.
 */
package bravarix;

class ExceptionTestListener implements ReportChoice {
	
	final ExceptionTestAction action;
	
	ExceptionTestListener(ExceptionTestAction testAction) {
		action = testAction;
	}
	
	
	@Override
	public boolean isSelected() {
		return true;
	}
	
	@Override
	public String defaultFileName() {
		return action.provider.defaultFileName();
	}
}
