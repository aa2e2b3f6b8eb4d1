/*
 * A report choice that can also tell whether the stack-trace choice is unset.
 */
package bravarix;

public interface CrashReportSettings extends MutableReportChoice {
	boolean isSendStacktracesUnset();
}
