/*
 * Adapts TextSink writes onto the renderer that the owning ReportingSink currently holds.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ForwardingSink implements TextSink {
	final ReportingSink owner;

	ForwardingSink(ReportingSink reportingSink) {
		owner = reportingSink;
	}

	@Override
	public void write(@NotNull String str) {
		// The delegate is read on every call, so writes follow whichever renderer the last execute
		// stored.
		owner.delegate.append(str);
	}

	@Override
	public void writePair(@NotNull String str1, @NotNull String str2) {
		owner.delegate.appendLinked(str1, str2);
	}
}
