package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a detail panel's header shows below its text: the author for the avatar and the message.
 */
public final class ContentResult {
	@Nullable
	final String name;
	@Nullable
	final String email;
	@Nullable
	final String message;
	@NotNull
	final LinkAction link;

	public ContentResult(@Nullable String name, @Nullable String email, @Nullable String message, @NotNull LinkAction link) {
		this.name = name;
		this.email = email;
		this.message = message;
		this.link = link;
	}
}
