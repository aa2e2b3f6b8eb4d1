package bravarix;

import org.jetbrains.annotations.NotNull;

/*
    Extracts the git-svn-id line from a commit message and truncates overly long messages.
 */
public class CommitMessageParser implements CommitMessageParser2 {
    private static final int maxMessageLength = Settings.getInt("log.maxCommitMessageLength", 0, Integer.MAX_VALUE, 64 * 1024);
    public static CommitMessageParser instance = new CommitMessageParser();

    @NotNull @Override
    public IndexPair parseCommitMessageAndMetaData(@NotNull String message) {
        String gitSvnId = null;
        int gitSvnIdIndex = message.indexOf("\ngit-svn-id");

        if (gitSvnIdIndex >= 0) {
            int nextBreak = message.indexOf("\n", gitSvnIdIndex + 1);

            if (nextBreak < 0)
                nextBreak = message.length();

            gitSvnId = message.substring(gitSvnIdIndex + 1, nextBreak);

            // skip the line breaks preceding the git-svn-id line
            int i;
            for (i = gitSvnIdIndex; i >= 0; i--)
                if (message.charAt(i) != '\n')
                    break;

            // keep the text up to but excluding those line breaks
            String result = message.substring(0, i + 1);

            // append the text following the git-svn-id line, if any
            if (nextBreak + 1 < message.length())
                result += message.substring(nextBreak + 1);

            message = result;
        }

        if (message.length() > maxMessageLength)
            message = message.substring(0, maxMessageLength - "...<truncated>".length()) + "...<truncated>";

        return new IndexPair(message, gitSvnId);
    }
}
