/*
 * Action run for a link name that writes into a NoticeBuilder; DEFAULT only appends the name.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface LinkAction {
	public LinkAction DEFAULT = new DefaultLinkAction();

	public void execute(@NotNull String name, @NotNull NoticeBuilder builder);
}
