/*
 * Reads one commit-graph file through a read-only memory map. The constructor parses the header
 * and chunk table, loads the 256-entry fanout, checks the base hashes against the files passed as
 * bases, and reads the trailing checksum. findIndex binary-searches the OID lookup table for an
 * id. readCommit decodes that commit's data row and resolves parent positions through the base
 * files when they fall below startIndex. Positions are global across a chain, and this file's rows
 * start at startIndex. Every read moves the shared buffer position and overwrites hashBuffer, so
 * calls on one instance must not overlap.
 */
package bravarix;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import sun.misc.Unsafe;

/** Reader for the Git commit-graph file layout. Meant to be used for single and chained commit-graphs. */
class CommitGraphFile {

    /**
     * Used only by close, to unmap the buffer at once instead of waiting for garbage collection.
     */
    private static final Unsafe UNSAFE;

    static {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (Unsafe) f.get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private final byte[] hashBuffer = new byte[20];
    /**
     * Cumulative counts: entry b holds how many ids in this file have a first byte of at most b,
     * so entry 255 is this file's commit count.
     */
    private final int[] fanout;
    private final CommitRef2 checksum;
    private final int startIndex;
    private final int endIndex;
    private final CommitGraphFile[] baseFiles;

    private RandomAccessFile file;
    private FileChannel channel;
    private MappedByteBuffer buffer;
    private long oidLookupOffset;
    private long commitDataOffset;
    private long extraEdgesOffset;
    private long baseChunkOffset;

    public CommitGraphFile(Path path, CommitGraphFile[] baseFiles) throws IOException {
        this.file = new RandomAccessFile(path.toFile(), "r");
        this.baseFiles = baseFiles;
        this.channel = file.getChannel();

        try {
            // The whole file is mapped, so every chunk is addressed by its absolute offset. A
            // failed map closes the file and channel before rethrowing.
            buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
        } catch (IOException e) {
            close();
            throw e;
        }

        try {

            // CGPH
            int signature = buffer.getInt();
            checkValue(0x43475048, signature);

            // Both bytes must be 1; the second is the hash version, which fixes the 20-byte id
            // size used throughout.
            checkValue(1, (int) buffer.get());
            checkValue(1, (int) buffer.get());

            // The number of chunks.
            byte chunks = buffer.get();

            byte baseGraphFiles = buffer.get();

            long fanoutOffset = 0L;

            // Read chunks
            for (int c = 0; c < chunks + 1; c++) {
                int chunkId = buffer.getInt();
                long chunkOffset = buffer.getLong();

                if (chunkId == 0x4f494446) { // OIDF
                    fanoutOffset = chunkOffset;
                } else if (chunkId == 0x4f49444c) { // OIDL
                    oidLookupOffset = chunkOffset;
                } else if (chunkId == 0x43444154) { // CDAT
                    commitDataOffset = chunkOffset;
                } else if (chunkId == 0x45444745) { // EDGE
                    extraEdgesOffset = chunkOffset;
                } else if (chunkId == 0x42415345) { // BASE
                    baseChunkOffset = chunkOffset;
                } else if (chunkId == 0) { // terminating chunk-ID
                    if (c != chunks) {
                        throw new IOException("Unknown chunk ID 0 in middle of chunks");
                    }
                } else if (chunkId == 0x42494458 // Bloom Filter Index
                        || chunkId == 0x42444154 // Bloom Filter Data
                        || chunkId == 0x47444154 // Generation Data
                        || chunkId == 0x47444f56 // Generation Data Overflow
                ) {
                    // ignore
                } else {
                    // ignore unknown optional chunks
                }
            }

            // Verify

            if (fanoutOffset == 0L) {
                // Offset 0 means the chunk never appeared in the table, because the header
                // occupies offset 0.
                throw new IOException("No 'OID Fanout' chunk found");
            }
            if (oidLookupOffset == 0L) {
                throw new IOException("No 'OID Lookup' chunk found");
            }
            if (commitDataOffset == 0L) {
                throw new IOException("No 'Commit Data' chunk found");
            }
            if (baseGraphFiles > 0 && baseChunkOffset == 0L) {
                throw new IOException("No 'Base' chunk found");
            }

            // Read OID fanout

            buffer.position((int) fanoutOffset);
            fanout = readFanout(buffer);

            if (baseChunkOffset > 0L) {
                buffer.position((int) baseChunkOffset);
                // Each 20-byte entry in the BASE chunk must equal the checksum of the base file at
                // the same index, so baseFiles must be in chain order.
                verifyBaseChecksums(baseChunkOffset, baseGraphFiles);
            }

            // Example: bases holding 100 commits in total and a fanout[255] of 50 give startIndex
            // 100 and endIndex 150.
            startIndex = baseFiles.length > 0 ? baseFiles[baseFiles.length - 1].getCommitCount() : 0;
            endIndex = startIndex + fanout[255];

            byte[] sum = new byte[20];
            buffer.position((int) channel.size() - sum.length);
            buffer.get(sum, 0, sum.length);
            checksum = (CommitRef2) IdConverter.fromRaw(sum);

        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    public int getCommitCount() {
        return startIndex + fanout[255];
    }

    public int findIndex(@NotNull CommitRef2 id) {

        // The first byte selects a fanout bucket and must be 0 to 255, since it indexes the
        // 256-entry array.
        int levelFirst = id.getFirstByte();
        // Rows p up to q-1 of the lookup table hold the ids with this first byte. For example,
        // fanout[0x3f]=10 and fanout[0x40]=14 give rows 10 to 13 for first byte 0x40.
        long p = ((levelFirst > 0) ? fanout[levelFirst - 1] : 0);
        long q = fanout[levelFirst];
        if (q == p) {
            // If the bucket is empty, there is no such commit.
            return -1;
        }

        int levelMax = (int) (q - p);
        int levelIdx = 0;
        // Binary search over [levelIdx, levelMax), relative to p. Each probe reads one 20-byte id
        // at oidLookupOffset + (p + mid) * 20.
        do {
            int mid = (levelIdx + levelMax) >>> 1;
            buffer.position(bufferPosition(oidLookupOffset, p + mid, 20));
            buffer.get(hashBuffer);

            int diff = id.compareTo(hashBuffer, 0);
            if (diff < 0) {
                levelMax = mid;
            } else if (diff == 0) {
                // The result is global: startIndex plus the row within this file, which is the
                // form readCommit expects.
                return startIndex + ((levelFirst > 0) ? fanout[levelFirst - 1] : 0) + mid;
            } else {
                levelIdx = mid + 1;
            }
        } while (levelIdx < levelMax);

        return -1;
    }

    public void readCommit(int commitIndex, CommitGraphEntry entry) throws IOException {

        // Converts the global position back to a row of this file; the caller must pass a position
        // inside this file.
        commitIndex -= startIndex;

        // Each commit data row is 36 bytes: the tree id, two parent positions, and an 8-byte value
        // holding the generation and commit time.
        buffer.position(bufferPosition(commitDataOffset, commitIndex, 20 + 4 + 4 + 8));

        CommitRef2 treeId = readOid();

        int parent1 = buffer.getInt();
        int parent2 = buffer.getInt();
        long commitTime = buffer.getLong();

        // top 30 bits are the "generation"
        int generation = (int) (commitTime >> 34);
        // bottom 34 bits are the "commit date"
        commitTime = (commitTime << 30) >> 30;

        CommitRef2 commitId = readOidAt(commitIndex);

        // The value 0x70000000 gives a null parent. Any other value is a global position, resolved
        // through this file or a base.
        CommitRef2 parent1Id = parent1 != 0x70000000 ? getIdAt(parent1) : null;

        // With the top bit set, parent2 is not a position but an index into the EDGE chunk,
        // counted in 4-byte units.
        boolean extraEdges = (parent2 & 0x80000000) == 0x80000000;

        CommitRef2 parent2Id;
        if (parent2 != 0x70000000 && !extraEdges) {
            Assertions.check(parent2 >= 0);
            parent2Id = getIdAt(parent2);
        } else {
            parent2Id = null;
        }

        // read extra parents?
        List extraParents;
        if (extraEdges) {

            parent2Id = null;

            // The list runs until an entry with the top bit set, whose low 31 bits are the last
            // parent position. For example, entries 5 then 0x80000009 give positions 5 and 9.
            buffer.position(bufferPosition(extraEdgesOffset, parent2 & 0x7fffffff, 4));

            List<Integer> indices = new ArrayList<>();
            boolean more = true;
            while (more) {
                int idx = buffer.getInt();
                if ((idx & 0x80000000) == 0x80000000) {
                    more = false;
                    idx = idx & 0x7fffffff;
                }
                indices.add(idx);
            }

            extraParents = new ArrayList<>(indices.size());
            for (Integer idx : indices) {
                extraParents.add(getIdAt(idx));
            }
        } else {
            extraParents = null;
        }

        entry.populate(commitId, treeId, generation, commitTime, parent1Id, parent2Id, extraParents);
    }

    public void close() {
        // Each resource is released once and then set to null, so close may be called again, and
        // also from the constructor when only some fields are set.
        if (buffer != null) {
            UNSAFE.invokeCleaner(buffer);
            buffer = null;
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                // ignore
            }
            channel = null;
        }

        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                // ignore
            }
            file = null;
        }
    }

    @NotNull
    public CommitRef2 getChecksum() {
        return checksum;
    }

    private CommitRef2 getIdAt(int position) throws IOException {
        // Reads the id from whichever file owns the global position, at that file's local row.
        CommitGraphFile graphFile = fileForIndex(position);
        return graphFile.readOidAt(position - graphFile.startIndex);
    }

    private CommitRef2 readOidAt(int commitIndex) {
        buffer.position(bufferPosition(oidLookupOffset, commitIndex, 20));

        buffer.get(hashBuffer);

        return (CommitRef2) IdConverter.fromRaw(hashBuffer);
    }

    private void verifyBaseChecksums(long baseChunkOffset, byte baseFileCount) throws IOException {

        for (int i = 0; i < baseFileCount; i++) {
            buffer.position(bufferPosition(baseChunkOffset, i, 20));

            buffer.get(hashBuffer);
            CommitRef2 id = (CommitRef2) IdConverter.fromRaw(hashBuffer);

            if (!Objects.equals(id, baseFiles[i].checksum)) {
                throw new IOException("Inconsistent commit-graph base-file hashes");
            }
        }
    }

    private void checkValue(int expected, int actual) throws IOException {
        if (expected != actual) {
            throw new IOException("Invalid value=" + actual + ", expected=" + expected);
        }
    }

    private CommitRef2 readOid() {
        buffer.get(hashBuffer);
        return (CommitRef2) IdConverter.fromRaw(hashBuffer);
    }

    private int bufferPosition(long offset, long index, int size) {
        // Computed as a long so that overflow is detected. ByteBuffer positions are int, so any
        // position above Integer.MAX_VALUE throws.
        long l = offset + index * size;
        if (l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Buffer position " + l + " is too large for JGit.");
        }
        return (int) l;
    }

    private CommitGraphFile fileForIndex(int index) throws IOException {
        // Any position from startIndex upward is treated as this file's; lower ones are searched
        // in the bases' [startIndex, endIndex) ranges.
        if (index >= startIndex) {
            return this;
        }
        for (CommitGraphFile baseFile : baseFiles) {
            if (baseFile.startIndex <= index && index < baseFile.endIndex) {
                return baseFile;
            }
        }
        throw new IOException("Index " + index + " is too large.");
    }

    private static int[] readFanout(MappedByteBuffer buffer) {
        int[] fanout = new int[0x100];
        for (int i = 0; i < fanout.length; i++) {
            fanout[i] = buffer.getInt();
        }
        return fanout;
    }
}
