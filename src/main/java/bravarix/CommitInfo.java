/*
 * Holds the immutable data of one commit: ids, author and committer, generation, message with a
 * shortened summary, metadata, signature and parents. create replaces a missing tree id with the
 * empty-tree id, and the constructor removes duplicate parents. When author and committer are
 * equal, both fields share one identity object. Static helpers convert a JGit commit time and
 * derive a display name.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitInfo {
	public static final Logger LOG = LoggerFactory.getLogger("smartgit.repository");
	public static final PersonIdent UNKNOWN_PERSON = new PersonIdent("?", "?");
	private static final GitOid EMPTY_TREE_ID = IdConverter.wrapNullable(Constants.EMPTY_TREE_ID);
	private final GitOid id;
	private final GitOid treeId;
	private final PersonIdentity author;
	private final PersonIdentity committer;
	private final int generation;
	private final String message;
	private final String normalizedMessage;
	private final String metaData;
	@Nullable
	private final GpgSignature gpgSignature;
	private final List<GitOid> parents;

	/**
	 * Returns the parents without duplicates, keeping first occurrences in order. Zero or one
	 * parent, or two distinct ones, skip the scan; [A, A] becomes [A] and [A, B, A] becomes [A,
	 * B]. Any removal is logged at debug level.
	 */
	public static List<GitOid> uniqueParents(GitOid id, List<GitOid> parents) {
		if (parents.size() >= 2 && (parents.size() != 2 || Objects.equals(parents.get(0), parents.get(1)))) {
			List<GitOid> result = new ArrayList<>();
			for (GitOid next : parents) {
				if (!result.contains(next)) {
					result.add(next);
				}
			}
			if (result.size() != parents.size()) {
				LOG.debug("Duplicate parents removed for commit " + id + ": " + parents);
			}
			return toParentList(result);
		} else {
			return toParentList(parents);
		}
	}


	/**
	 * Falls back to the email when the author has no name; returns null when there is no author.
	 */
	@Nullable
	public static String getAuthorDisplayName(CommitInfo commit) {
		if (commit.author == null) {
			return null;
		} else {
			String name = commit.author.getName();
			return name != null ? name : commit.author.getEmail();
		}
	}

	/**
	 * The only way to build an instance; a null tree id is logged and replaced by the empty-tree
	 * id.
	 */
	public static CommitInfo create(@NotNull GitOid id,
																	@Nullable GitOid treeId,
																	@Nullable PersonIdent author,
																	@Nullable PersonIdent committer,
																	int generation,
																	@NotNull String message,
																	@Nullable String metaData,
																	@Nullable GpgSignature gpgSignature,
																	@NotNull List<GitOid> parents) {
		if (treeId == null) {
			LOG.debug("Commit '" + id + "' has no treeId");
			treeId = EMPTY_TREE_ID;
		}

		return new CommitInfo(id, treeId, author, committer, generation, message, metaData, gpgSignature, parents);
	}

	/**
	 * JGit returns the commit time as an int. A negative value is treated as an overflow and
	 * replaced with 2147483646, one below Integer.MAX_VALUE, which the node cache can still store.
	 */
	public static int getCommitTime(@NotNull RevCommit commit) {
		int commitTime = commit.getCommitTime();
		if (commitTime >= 0) {
			return commitTime;
		} else {
			LOG.debug("Commit '" + commit.name() + "' has too large commit time, resetting to maximum value");
			return 2147483646;
		}
	}

	private CommitInfo(@NotNull GitOid id,
										 @NotNull GitOid treeId,
										 @Nullable PersonIdent author,
										 @Nullable PersonIdent committer,
										 int generation,
										 @NotNull String message,
										 @Nullable String metaData,
										 @Nullable GpgSignature gpgSignature,
										 @NotNull List<GitOid> parents) {
		super();
		this.id = id;
		this.treeId = treeId;
		this.author = PersonIdentity.ofNullable(author);
		// When author and committer are equal, the committer field reuses the author object.
		this.committer = Objects.equals(author, committer) ? this.author : PersonIdentity.ofNullable(committer);
		this.generation = generation;
		this.message = message;
		this.metaData = metaData;
		this.gpgSignature = gpgSignature;
		this.parents = uniqueParents(id, parents);
		// The summary is computed once here, so getNormalizedMessage only returns a field.
		this.normalizedMessage = CommitMessages.shortenSummary(message);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("CgCommit");
		result.append("[id=").append(this.id);
		result.append(", parents=").append(parents);
		result.append(", commitMessage='").append(this.message).append('\'');
		result.append(", metaData='").append(this.metaData).append('\'');
		result.append(", gpgSignature=").append(this.gpgSignature);
		result.append(", committer=").append(this.committer);
		result.append(", author=").append(this.author);
		result.append(", treeId=").append(this.treeId);
		result.append(']');
		return result.toString();
	}

	/**
	 * Compares every field except normalizedMessage, which is derived from message.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o.getClass() == this.getClass()) {
			CommitInfo that = (CommitInfo)o;
			return this.id.equals(that.id)
					&& this.treeId.equals(that.treeId)
					&& Objects.equals(this.author, that.author)
					&& Objects.equals(this.committer, that.committer)
					&& Objects.equals(this.generation, that.generation)
					&& Objects.equals(this.message, that.message)
					&& Objects.equals(this.metaData, that.metaData)
					&& Objects.equals(this.gpgSignature, that.gpgSignature)
					&& this.parents.equals(that.parents);
		} else {
			return false;
		}
	}

	/**
	 * XOR of the field hashes, with 0 for null fields; it uses the same fields as equals.
	 */
	@Override
	public int hashCode() {
		return this.id.hashCode()
				^ this.treeId.hashCode()
				^ (this.author != null ? this.author.hashCode() : 0)
				^ (this.committer != null ? this.committer.hashCode() : 0)
				^ this.message.hashCode()
				^ this.generation
				^ (this.metaData != null ? this.metaData.hashCode() : 0)
				^ (this.gpgSignature != null ? this.gpgSignature.hashCode() : 0)
				^ this.parents.hashCode();
	}

	@NotNull
	public GitOid getId() {
		GitOid result = this.id;
		return result;
	}


	@NotNull
	public GitOid getTreeId() {
		GitOid result = this.treeId;
		return result;
	}

	@Nullable
	public String getAuthorName() {
		return this.author != null ? this.author.getName() : null;
	}

	@Nullable
	public String getAuthorEmail() {
		return this.author != null ? this.author.getEmail()  : null;
	}

	@Nullable
	public Date getAuthorDate() {
		return this.author != null ? this.author.getWhen() : null;
	}

	@Nullable
	public Date getCommitterDate() {
		return this.committer != null ? this.committer.getWhen() : null;
	}

	@NotNull
	public String getMessage() {
		String result = this.message;
		return result;
	}

	@NotNull
	public String getNormalizedMessage() {
		String result = this.normalizedMessage;
		return result;
	}

	@NotNull
	public List<GitOid> getParents() {
		List result = this.parents;
		return result;
	}

	@Nullable
	public PersonIdentity getAuthorIdent() {
		return this.author;
	}

	public int getParentCount() {
		return this.parents.size();
	}

	/**
	 * Wraps the list read-only; empty and single-element lists get the compact Collections forms.
	 */
	@NotNull
	private static List<GitOid> toParentList(List<GitOid> parents) {
		List result;
		if (parents.size() == 0) {
			result = Collections.emptyList();
			return result;
		} else if (parents.size() == 1) {
			result = Collections.singletonList(parents.get(0));
			return result;
		} else {
			result = Collections.unmodifiableList(parents);
			return result;
		}
	}

}
