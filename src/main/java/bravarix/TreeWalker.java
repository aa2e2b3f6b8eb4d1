/*
 * Compares zero or more old trees with a new tree in one recursive walk and reports each path's
 * change to a ChangeListener3. Each id is first turned into a tree id through its commit info, and
 * the trees are added to one walk: old trees first, new tree last. With no old trees, every entry
 * is reported as added. Otherwise, entries are collected per old tree, optionally passed through
 * rename detection for that tree, and then reported with rename and copy statuses applied.
 * listener.checkCancelled is called on each step of the walk.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeWalker
{
	private static final Logger LOG = LoggerFactory.getLogger("smartgit.log.treewalker");

	// Variables
	private final RepositoryHandle repository;
	private final boolean detectRenames;
	private final boolean reportUnchangedFiles;
	private final RenameDetector2 renameDetector;

	public TreeWalker(
			final RepositoryHandle repository,
			final boolean detectRenames,
			final boolean reportUnchangedFiles) throws CommandException
	{
		this.repository = repository;
		this.detectRenames = detectRenames;
		this.reportUnchangedFiles = reportUnchangedFiles;

		// Creating the detector opens the handle's repository, so construction fails with
		// CommandException if the repository cannot be opened.
		renameDetector = RenameDetector2.create(repository.getRepository());
	}

	public boolean walk(
			@NotNull final List oldTrees,
			@NotNull final GitOid newTree,
			@NotNull final ChangeListener3 listener) throws CommandException
	{
		LOG.debug("Walking " + oldTrees + " to " + newTree + " (reportUnchangedFiles=" + reportUnchangedFiles + ")");

		// validateTree either returns true or throws, so an id that has no commit info aborts the
		// walk with CommandException.
		for (final Iterator i = oldTrees.iterator(); i.hasNext(); )
		{
			final GitOid tree = (GitOid) i.next();
			if (!validateTree(tree, repository))
			{
				LOG.warn("Invalid tree '" + tree + "' encountered.");
				return false;
			}
		}
		if (!validateTree(newTree, repository))
		{
			LOG.warn("Invalid tree '" + newTree + "' encountered.");
			return false;
		}

		final PathInterner pathInterner = new PathInterner();
		// Position i in this array is also tree index i in the walk, and entries[i] and
		// renames.get(i) belong to the same old tree.
		final GitOid[] oldTreesArr = (GitOid[]) oldTrees.toArray(new GitOid[0]);
		final TreeWalkFactory treeWalkBuilder = repository.getRepository().newTreeWalk();
		// The returned index is that of the new tree. For example, with two old trees they sit at
		// 0 and 1 and the new tree at 2.
		final int newTreeIndex = setupTreeWalk(
				oldTreesArr,
				newTree,
				reportUnchangedFiles,
				treeWalkBuilder,
				repository);
		final TreeEntryFinder treeEntryFinder = treeWalkBuilder.build();
		// With no old trees, the new tree is the only one in the walk, so index 0 reads its mode
		// and id.
		if (oldTreesArr.length == 0)
		{
			while (treeEntryFinder.advance())
			{
				listener.checkCancelled();

				final RepoPath repoPath = pathInterner.intern(
						treeEntryFinder.getRawPath(),
						treeEntryFinder.getRawPathLength());
				final EntryKind entryKind = EntryKind.fromObjectType(treeEntryFinder.getFileMode(0));
				final GitOid thisTree = treeEntryFinder.getObjectId(0);
				listener.onChange(new ChangeEvent(
						null,
						null,
						newTree,
						thisTree,
						repoPath,
						treeEntryFinder.getRawPath(),
						entryKind,
						ChangeType.added,
						null));
			}
		}
		else
		{
			final ArrayList[] entries = new ArrayList[oldTreesArr.length];
			for (int i = 0; i < oldTreesArr.length; i++)
			{
				entries[i] = new ArrayList();
			}

			// Each walk step yields one path. It is compared against every old tree, so a path can
			// produce one entry in each list.
			while (treeEntryFinder.advance())
			{
				listener.checkCancelled();

				for (int i = 0; i < oldTreesArr.length; i++)
				{
					collectEntry(
							treeEntryFinder,
							i,
							newTreeIndex,
							reportUnchangedFiles,
							entries[i]);
				}
			}

			final List renames;
			// Rename detection runs separately for each old tree, and only on the entries kept by
			// filterInteresting. All entries are still reported afterwards.
			if (detectRenames)
			{
				renames = new ArrayList(oldTreesArr.length);
				for (int i = 0; i < oldTreesArr.length; i++)
				{
					final RenameMap renameMap = renameDetector.detectRenames(
							filterInteresting(entries[i]),
							listener);
					renames.add(renameMap);
				}
			}
			else
			{
				renames = null;
			}

			for (int i = 0; i < oldTreesArr.length; i++)
			{
				for (final Iterator j = entries[i].iterator(); j.hasNext(); )
				{
					final ChangedEntry entry = (ChangedEntry) j.next();
					// renames is null when rename detection is off, and reportEntry then skips all
					// rename handling.
					final RenameMap renameMap = renames != null ? (RenameMap) renames.get(i) : null;
					reportEntry(
							entry,
							listener,
							oldTreesArr[i],
							entry.parentObjectId,
							newTree,
							entry.thisObjectId,
							renameMap,
							reportUnchangedFiles,
							pathInterner);
				}
			}
		}

		return true;
	}

	/**
	 * Keeps only entries whose old and new modes are both regular, executable or missing. Any
	 * other file type is left out of rename detection.
	 */
	private static List filterInteresting(final List entries)
	{
		final List interesting = new ArrayList();

		for (final Iterator i = entries.iterator(); i.hasNext(); )
		{
			final ChangedEntry changedEntry = (ChangedEntry) i.next();

			if (isSupportedType(changedEntry.thisRawMode))
			{
				if (isSupportedType(changedEntry.parentRawMode))
				{
					interesting.add(changedEntry);
				}
			}
		}

		return interesting;
	}

	private static boolean isSupportedType(@NotNull final FileType fileType)
	{
		return fileType == FileType.REGULAR_FILE || fileType == FileType.EXECUTABLE_FILE || fileType == FileType.MISSING;
	}

	private static boolean validateTree(
			@NotNull final GitOid treeId,
			@NotNull final RepositoryHandle repository)
			throws CommandException
	{
		peelToTree(treeId, repository);
		return true;
	}

	/**
	 * Without reportUnchangedFiles, the walk is given filterAnyDiff, and collectEntry still drops
	 * entries that are unchanged against a particular old tree.
	 */
	private static int setupTreeWalk(
			@NotNull final GitOid[] oldTrees,
			@NotNull final GitOid newTree,
			final boolean reportUnchangedFiles,
			@NotNull final TreeWalkFactory treeWalkBuilder,
			@NotNull final RepositoryHandle repository) throws CommandException
	{
		treeWalkBuilder.setRecursive(true);

		if (!reportUnchangedFiles)
		{
			treeWalkBuilder.filterAnyDiff();
		}

		for (final GitOid oldTree : oldTrees)
		{
			addTree(oldTree, treeWalkBuilder, repository);
		}
		addTree(newTree, treeWalkBuilder, repository);

		return treeWalkBuilder.treeCount() - 1;
	}

	private static void addTree(
			@NotNull final GitOid treeId,
			@NotNull final TreeWalkFactory treeWalkBuilder,
			@NotNull final RepositoryHandle repository) throws CommandException
	{
		final GitOid treeIdPeeled = peelToTree(treeId, repository);
		treeWalkBuilder.addTree(treeIdPeeled);
	}

	/**
	 * The id is resolved through its commit info, and the commit's tree id is what gets walked. An
	 * id without commit info makes requireInfo the point of failure.
	 */
	@NotNull
	private static GitOid peelToTree(
			final GitOid treeId,
			final RepositoryHandle repository)
			throws CommandException
	{
		final CommitInfoLoader commitInfoLoader = repository.getIndex();
		final CommitInfo commitInfo = CommitInfoLoader.requireInfo(
				commitInfoLoader,
				treeId);
		final GitOid treeIdPeeled = commitInfo.getTreeId();
		return treeIdPeeled;
	}

	/**
	 * Classifies one path between old tree parentIndex and the new tree mainIndex. The checks run
	 * in order: missing in old means added, missing in new means deleted, a different id means
	 * modified, and the same id with a different mode means typeChanged.
	 */
	private static void collectEntry(
			final TreeEntryFinder treeEntryFinder,
			final int parentIndex,
			final int mainIndex,
			final boolean reportUnchangedFiles,
			final List entries)
	{
		final FileType parentRawMode = treeEntryFinder.getFileMode(parentIndex);
		final FileType thisRawMode = treeEntryFinder.getFileMode(mainIndex);
		final GitOid objectId = treeEntryFinder.getObjectId(parentIndex);
		final GitOid mainObjectId = treeEntryFinder.getObjectId(mainIndex);

		ChangeType statusType = ChangeType.unchanged;
		ChangeKind oldInfoChangeKind = null;
		// Only added and deleted entries get an old-info kind and id: the new object for an add,
		// the parent object for a delete.
		GitOid oldInfoObjectId = null;

		if (parentRawMode == FileType.MISSING && thisRawMode != FileType.MISSING)
		{
			statusType = ChangeType.added;
			oldInfoChangeKind = ChangeKind.ADD;
			oldInfoObjectId = treeEntryFinder.getObjectId(mainIndex);
		}
		else if (parentRawMode != FileType.MISSING && thisRawMode == FileType.MISSING)
		{
			statusType = ChangeType.deleted;
			oldInfoChangeKind = ChangeKind.DELETE;
			oldInfoObjectId = treeEntryFinder.getObjectId(parentIndex);
		}
		else if (!treeEntryFinder.idEqual(parentIndex, mainIndex))
		{
			statusType = ChangeType.modified;
		}
		else if (parentRawMode != thisRawMode)
		{
			statusType = ChangeType.typeChanged;
		}

		if (statusType != ChangeType.unchanged || reportUnchangedFiles)
		{
			// A deleted path takes its mode from the old tree, so its EntryKind reflects what was
			// removed rather than MISSING.
			FileType rawMode = treeEntryFinder.getFileMode(mainIndex);
			if (rawMode == FileType.MISSING)
			{
				rawMode = treeEntryFinder.getFileMode(parentIndex);
			}

			entries.add(new ChangedEntry(
					treeEntryFinder.getPathString(),
					oldInfoObjectId,
					oldInfoChangeKind,
					treeEntryFinder.getRawPath(),
					statusType,
					parentRawMode,
					objectId,
					thisRawMode,
					mainObjectId,
					rawMode));
		}
	}

	/**
	 * Turns a collected entry into a ChangeEvent. Unchanged entries are reported only when
	 * reportUnchangedFiles is set. oldTree and objectId may be replaced when the path takes part
	 * in a rename.
	 */
	private static void reportEntry(
			final ChangedEntry entry,
			final ChangeListener3 changeListener,
			@Nullable GitOid oldTree,
			@Nullable GitOid objectId,
			@NotNull GitOid newTree,
			@Nullable GitOid mainObjectId,
			@Nullable final RenameMap renameMap,
			final boolean reportUnchangedFiles,
			final PathInterner pathInterner) throws CommandException
	{
		final FileType parentRawMode = entry.parentRawMode;
		final FileType thisRawMode = entry.thisRawMode;
		ChangeType statusType = entry.statusType;
		final RepoPath path = pathInterner.intern(entry.rawPath, entry.rawPath.length);
		final CopyRenamePair renameInformation;
		if (statusType != ChangeType.unchanged)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("  Path " + path + ": " + statusType);
			}

			// A path can be both a rename source and a rename target, so both lookups are done.
			final CopyRenamePair renameByOldPath = renameMap != null ? renameMap.getByOldPath(path) : null;
			renameInformation = renameMap != null ? renameMap.getByNewPath(path) : null;
			if (renameByOldPath != null)
			{
				LOG.debug("   rename by old path: " + renameByOldPath);

				// For a real rename, the deletion at the old path is suppressed, because the move
				// is reported at the new path. If the old path still exists with another mode, it
				// is reported as a fresh add without an old tree.
				if (!renameByOldPath.isCopy())
				{
					if (statusType == ChangeType.deleted)
					{
						return;
					}

					if (parentRawMode != thisRawMode)
					{
						statusType = ChangeType.added;
						oldTree = null;
					}
					else
					{
						LOG.warn("Strange renamed detected (" +
								"path=" + path + ";" +
								"statusType=" + statusType + ";" +
								"parentRawMode=" + parentRawMode + ";" +
								"thisRawMode=" + thisRawMode + ";" +
								"renameByOldPath=" + renameByOldPath + ";" +
								"renameInformation=" + renameInformation + ")");
					}
				}
			}

			if (renameInformation != null)
			{
				LOG.debug("   rename by new path: " + renameInformation);

				// A copy becomes copied. A rename with score 100 becomes renamed, and any lower
				// score, such as 87, becomes renamedModified. The old object id then comes from
				// the rename source.
				statusType = renameInformation.isCopy() ? ChangeType.copied : (renameInformation.getScore() == 100 ? ChangeType.renamed : ChangeType.renamedModified);
				objectId = renameInformation.getSourceId();
			}
		}
		else if (reportUnchangedFiles)
		{
			renameInformation = null;
		}
		else
		{
			return;
		}

		final EntryKind entryKind = EntryKind.fromObjectType(entry.rawMode);
		changeListener.onChange(new ChangeEvent(
				oldTree,
				objectId,
				newTree,
				mainObjectId,
				path,
				entry.rawPath,
				entryKind,
				statusType,
				renameInformation));
	}
}
