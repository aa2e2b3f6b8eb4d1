/*
 * Opens a repository's commit-graph data, either the single objects/info/commit-graph file or the
 * chain listed in commit-graphs/commit-graph-chain, and looks up commits across the loaded files.
 * open creates one CommitGraphFile per file in chain order, giving each the earlier files as
 * bases, and XORs their hashes into one checksum. readCommit asks the files in that same order.
 * Closing the instance releases every mapped file.
 */
package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the "optional commit graph".
 */
public class CommitGraph implements AutoCloseable {

    private static final CommitGraph EMPTY = new CommitGraph(new CommitGraphFile[0], BigInteger.ZERO);

    private final CommitGraphFile[] graphs;
    /**
     * XOR of every loaded file's 20-byte hash, each read as a signed integer, so file order does
     * not change it; it is zero for EMPTY.
     */
    private final BigInteger checksum;

    /**
     * Creates an instance.
     *
     * @param gitDir 'root' of the repository
     * @return instance of a commit-graph, if a commit-graph exists, an empty instance if there isn't
     */
    @NotNull
    public static CommitGraph open(Path gitDir) throws IOException {

        Path objectsInfoDir = gitDir.resolve("objects/info");

        if (!Files.isDirectory(objectsInfoDir)) {
            return EMPTY;
        }

        Path singleFile = objectsInfoDir.resolve("commit-graph");
        BigInteger checksum = BigInteger.valueOf(0L);
        // A single file takes precedence, and the chain directory is then not read.
        if (Files.isRegularFile(singleFile)) {
            CommitGraphFile file = new CommitGraphFile(singleFile, new CommitGraphFile[0]);
            checksum = checksum.xor(toBigInteger(file.getChecksum()));
            return new CommitGraph(new CommitGraphFile[] {file}, checksum);
        }

        Path dir = objectsInfoDir.resolve("commit-graphs");
        if (!Files.isDirectory(dir)) {
            return EMPTY;
        }
        Path chainFile = dir.resolve("commit-graph-chain");
        if (!Files.isRegularFile(chainFile)) {
            return EMPTY;
        }

        List files = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(chainFile)) {
            // Each line is one file's hash; reading stops at end of input or at the first empty
            // line.
            for (String line = reader.readLine(); line != null && line.length() != 0; line = reader.readLine()) {

                CommitRef2 commit = (CommitRef2) IdConverter.parseSha(line);
                Path file = dir.resolve("graph-" + line + ".graph");
                if (!Files.isRegularFile(file)) {
                    throw new IOException("Commit-graph file '" + file + "' does not exist.");
                }
                // Passing all files opened so far as bases lets this file resolve parent positions
                // that fall in earlier files.
                CommitGraphFile graphFile =
                        new CommitGraphFile(file, (CommitGraphFile[]) files.toArray(i -> new CommitGraphFile[i]));
                // The chain line must equal the file's trailing checksum. The rejected file is not
                // yet in the list, so it is closed here.
                if (!Objects.equals(graphFile.getChecksum(), commit)) {
                    graphFile.close();
                    throw new IOException(
                            "Commit-graph file '" + file + "' has unexpected checksum '" + commit.getName() + "'");
                }
                files.add(graphFile);
                checksum = checksum.xor(toBigInteger(commit));
            }
        } catch (IOException | RuntimeException e) {
            for (Object f : files) {
                ((CommitGraphFile) f).close();
            }
            throw e;
        }

        return new CommitGraph((CommitGraphFile[]) files.toArray(i -> new CommitGraphFile[i]), checksum);
    }

    private CommitGraph(CommitGraphFile[] graphs, BigInteger checksum) {
        this.graphs = graphs;
        this.checksum = checksum;
    }

    @Override
    public void close() {
        for (CommitGraphFile graph : graphs) {
            graph.close();
        }
    }

    public boolean hasGraph() {
        return graphs.length >= 1;
    }

    public int getCommitCount() {
        // A file's count includes its bases, so the last file gives the chain's total.
        return (graphs.length == 0) ? 0 : graphs[graphs.length - 1].getCommitCount();
    }

    public boolean readCommit(@NotNull CommitRef2 id, @NotNull CommitGraphEntry entry) throws IOException {

        // Returns true after filling entry from the first file that contains the id; on false the
        // entry is left untouched.
        for (CommitGraphFile graph : graphs) {
            int nodePos = graph.findIndex(id);
            if (nodePos >= 0) {
                graph.readCommit(nodePos, entry);

                return true;
            }
        }

        return false;
    }

    public BigInteger getChecksum() {
        return checksum;
    }

    @NotNull
    private static BigInteger toBigInteger(CommitRef2 id) {
        // The raw bytes form a signed two's-complement value, so an id whose first byte is 0x80 or
        // more gives a negative number.
        byte[] bytes = new byte[20];
        id.toObjectId().copyRawTo(bytes, 0);
        return new BigInteger(bytes);
    }
}
