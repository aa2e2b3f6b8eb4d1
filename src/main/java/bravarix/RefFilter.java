/*
 * Resolves what a ref points at: a ref with no object id gives null, otherwise the id goes through
 * the repository's parseAny and peel and is wrapped.
 */
package bravarix;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefFilter {
	@Nullable
	public static GitOid resolveRef(@NotNull Repository2 repository, @NotNull Ref ref) throws IOException {
		ObjectId id = ref.getObjectId();
		if (id == null)
			return null;
		return IdConverter.wrapNullable(repository.peel(repository.parseAny(id)));
	}
}
