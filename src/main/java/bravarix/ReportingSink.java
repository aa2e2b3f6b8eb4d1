/*
 * Renders link text into a NoticeBuilder, sending it through a repository-specific filter when
 * repository settings were given. The filter writes through a ForwardingSink, which reaches the
 * renderer stored in delegate.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReportingSink implements LinkAction {
	private final TextSink forwarder = new ForwardingSink(this);

	private final RepoTextFilter filter;
	CellRenderer2 delegate;

	public ReportingSink(@Nullable RepoConfig repoSettings) {
		// Without settings there is no filter, and execute renders the text directly.
		this.filter = repoSettings != null ? new RepoTextFilter(repoSettings) : null;
	}

	@Override
	public void execute(@NotNull String text, @NotNull NoticeBuilder renderer) {
		// The renderer must be stored before filtering, because the forwarder reads delegate on
		// every write.
		this.delegate = renderer;
		if (filter != null) {
			filter.process(text, forwarder);
		} else {
			RichTextBuilder.renderTo(text, renderer);
		}
	}
}
