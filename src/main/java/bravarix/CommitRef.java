/*
 * Value type for a Git ref name, split up once in the constructor into short name, remote name,
 * name without remote and leaf name. Factories build full names from branch or remote parts, and
 * fromName reuses the shared HEAD instance. Equality and hashing use the full and short names, and
 * the is-methods classify refs by prefix.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitRef implements NamedItem {
   public static final CommitRef HEAD = new CommitRef("HEAD");
   public static final CommitRef STASH = new CommitRef("refs/stash");
   @NotNull
   private final String fullName;
   @NotNull
   private final String shortName;
   @NotNull
   private final String nameWithoutRemote;
   @NotNull
   private final String leafName;
   @Nullable
   private final String remoteName;

   @NotNull
   public static CommitRef fromName(@NotNull String name) {
      // Returns the shared HEAD constant for "HEAD"; every other name gets a new instance.
      return "HEAD".equals(name) ? HEAD : new CommitRef(name);
   }

   @NotNull
   public static CommitRef branch(@NotNull String name) {
      return new CommitRef("refs/heads/" + name);
   }

   @NotNull
   public static CommitRef remote(@NotNull String remoteName, @NotNull String branchName) {
      return new CommitRef("refs/remotes/" + remoteName + "/" + branchName);
   }

   public static boolean isMeta(@NotNull CommitRef ref) {
      return ref.fullName.startsWith("refs/meta/");
   }

   @Override
   @NotNull
   public String getName() {
      return this.fullName;
   }

   private CommitRef(@NotNull String fullName) {
      this.fullName = fullName;
      // Strips the most specific known prefix, checking refs/heads/, refs/remotes/ and refs/tags/
      // before the generic refs/; a name without refs/, such as HEAD, keeps its full text as short
      // name.
      String remotePrefix = "";
      if (fullName.startsWith("refs/heads/")) {
         remotePrefix = "refs/heads/";
      } else if (fullName.startsWith("refs/remotes/")) {
         remotePrefix = "refs/remotes/";
      } else if (fullName.startsWith("refs/tags/")) {
         remotePrefix = "refs/tags/";
      } else if (fullName.startsWith("refs/")) {
         remotePrefix = "refs/";
      }

      this.shortName = fullName.substring(remotePrefix.length());
      String tempRemoteName = null;
      // The first segment of a remote ref's short name is its remote:
      // refs/remotes/origin/feature/x gives remote origin, short name origin/feature/x, name
      // without remote feature/x and leaf x. refs/remotes/git-svn has no slash after its first
      // segment, so it gets no remote name.
      if (this.fullName.startsWith("refs/remotes/")) {
         int slashIndex = this.shortName.indexOf("/");
         if (slashIndex > 0) {
            tempRemoteName = this.shortName.substring(0, slashIndex);
            remotePrefix = remotePrefix + tempRemoteName + "/";
         }
      }

      this.remoteName = tempRemoteName;
      this.nameWithoutRemote = fullName.substring(remotePrefix.length());
      // The leaf is the text after the last slash of the full name, or the whole name when it has
      // no slash.
      int lastIndex = fullName.lastIndexOf("/");
      this.leafName = lastIndex >= 0 ? fullName.substring(lastIndex + 1) : fullName;
   }

   @Override
   public int hashCode() {
      return 31 * this.fullName.hashCode() + this.shortName.hashCode();
   }

   @Override
   public boolean equals(@Nullable Object obj) {
      if (obj != null && obj.getClass() == this.getClass()) {
         CommitRef other = (CommitRef)obj;
         return this.fullName.equals(other.fullName) && this.shortName.equals(other.shortName);
      } else {
         return false;
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CgCommitRef");
      builder.append("[").append(this.fullName).append(']');
      return builder.toString();
   }

   @NotNull
   public String getShortName() {
      return this.shortName;
   }

   @NotNull
   public String getRefName() {
      return this.fullName;
   }

   @NotNull
   public String getNameWithoutRemote() {
      return this.nameWithoutRemote;
   }

   public boolean isBranch() {
      return this.fullName.startsWith("refs/heads/");
   }

   /**
    * With includeGitSvn, the git-svn ref counts as remote even though it has no remote name.
    */
   public boolean isRemote(boolean includeGitSvn) {
      if (includeGitSvn && this.isGitSvn()) {
         return true;
      } else {
         return this.remoteName != null;
      }
   }

   public boolean isGitSvn() {
      return this.fullName.equals("refs/remotes/git-svn");
   }

   public boolean isTag() {
      return this.fullName.startsWith("refs/tags/");
   }

}
