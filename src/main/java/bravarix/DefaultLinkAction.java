/*
 * Fallback link action that appends the link name as plain text to the notice.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class DefaultLinkAction implements LinkAction {
	@Override
	public void execute(@NotNull String name, @NotNull NoticeBuilder builder) {
		builder.append(name);
	}
}
