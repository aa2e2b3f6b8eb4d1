package bravarix;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The texts of files at commits, each read once while one population runs.
 */
public final class BlobCache {

	private final boolean failOnMissing;
	private final Map<KeyedValue, KeyBindingPair> texts = new HashMap<>();

	/**
	 * @param failOnMissing a file that its commit doesn't hold is an error rather than null
	 */
	public BlobCache( boolean failOnMissing ) {
		this.failOnMissing = failOnMissing;
	}

	/**
	 * @return the file's text at the key's commit, or null if the commit has no such file
	 */
	@Nullable
	public static KeyBindingPair load( @NotNull KeyedValue key, @NotNull RepositoryHandle repo, @NotNull BlobCache cache ) throws CommandException, IOException {
		synchronized (cache.texts) {
			if (cache.texts.containsKey(key)) {
				return cache.texts.get(key);
			}
		}
		Repository2 repository = repo.getRepository();
		GitOid treeId = repository.getCommitInfo(key.getKey()).getTreeId();
		StreamConsumer reader = stream -> {
			try {
				return new RawText(stream.readAllBytes());
			} catch (IOException e) {
				throw new CommandException(e);
			}
		};
		Object text = cache.failOnMissing
				? Repository2.readFileOrFail(key.getTarget(), treeId, repository, reader)
				: Repository2.readFile(key.getTarget(), treeId, repository, reader);
		KeyBindingPair pair = text != null ? new KeyBindingPair(key, text) : null;
		synchronized (cache.texts) {
			cache.texts.put(key, pair);
		}
		return pair;
	}
}
