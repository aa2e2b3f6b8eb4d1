/*
 * Keeps a persistent cache of commit graph nodes, each indexed twice: by commit id in one sorted
 * list and, when it has a topological index, by that index in a second sorted list. Nodes with
 * index -1 sit in a separate set instead. New nodes enter through addNodes, which checks a batch
 * against the cache, merges the new ones into both lists and marks the file dirty. readBody
 * rebuilds all state from disk, and writeContent serializes it with parents stored as positions in
 * the id-sorted list. walk and visitAll expose the nodes in topological order and id order.
 */
package bravarix;

import com.miratra.io.BufferedChannelReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitGraphCache extends NodeCacheFile {
	/**
	 * When true, onFileChanged checks every invariant and writeContent cross-checks each mapped
	 * parent position with a binary search; both cost time proportional to the whole graph.
	 */
	static final boolean checksEnabled = DebugFlags.isDebug();
	private static final ObjectIdComparator idComparator = new ObjectIdComparator();
	/**
	 * Nodes whose index is -1; they are in nodesById but never in nodesByTopo, so nodesById.size()
	 * equals the sum of the other two sizes.
	 */
	private final Set unpositionedNodes;
	private SortedKeyList nodesById;
	private SortedIntKeyList nodesByTopo;
	/**
	 * One bit for each topological index held by a positioned node; onFileChanged checks every
	 * node's index against it.
	 */
	private BitSet topoIndexesUsed;
	/**
	 * Largest topological index seen so far; writeContent sizes its index table as this value plus
	 * one.
	 */
	private int maxTopoIndex;

	public CommitGraphCache(Path cacheFolderPath) {
		super(cacheFolderPath, "smartgit-node-cache", 4, "nodes3");
		unpositionedNodes = new HashSet();
		nodesById = createIdList(1000);
		nodesByTopo = createTopoList(1000);
		topoIndexesUsed = new BitSet();
	}

	/**
	 * Rebuilds the cache from a file in format 4 or later. Parent links are stored as id-list
	 * positions, so they are resolved only after readNodes has created every node, because a
	 * parent may sort after its child by id.
	 */
	@Override
	protected ReadResult readBody(int formatVersion, BufferedChannelReader reader, Path bodyPath) throws IOException {
		if (formatVersion < 4) {
			throw new OldFormatException(formatVersion);
		} else {
			Quintuple parsed = readNodes(reader);
			this.nodesById = (SortedKeyList) parsed.first;
			int[] firstParents = (int[]) parsed.second;
			int[] secondParents = (int[]) parsed.third;
			BitSet hasExtraParents = (BitSet) parsed.fourth;
			Map extraParentsByIdIndex = (Map) parsed.fifth;
			this.nodesByTopo = this.readTopoList(this.nodesById, reader);
			this.topoIndexesUsed = new BitSet(this.nodesById.size());
			int count = this.nodesById.size();

			for (int i = 0; i < count; ++i) {
				CommitNode2 node = (CommitNode2) this.nodesById.get(i);
				int nodeTopoIndex = node.getIndex();
				// Index -1 marks an unpositioned node; such nodes get no bit and are kept in the
				// set instead.
				if (nodeTopoIndex >= 0) {
					this.topoIndexesUsed.set(nodeTopoIndex);
				} else {
					this.unpositionedNodes.add(node);
				}

				this.maxTopoIndex = Math.max(nodeTopoIndex, this.maxTopoIndex);
				CommitNode2 firstParent = firstParents[i] >= 0 ? (CommitNode2) this.nodesById.get(firstParents[i]) : null;
				CommitNode2 secondParent = secondParents[i] >= 0 ? (CommitNode2) this.nodesById.get(secondParents[i]) : null;
				// Parents beyond the second come only from the extra-parent map; a node with
				// parents A, B, C has A and B in the two arrays and C in the map.
				int[] extraParents = hasExtraParents.get(i) ? (int[]) extraParentsByIdIndex.get(i) : null;
				node.setParents(firstParent, secondParent, extraParents != null ? Arrays.stream(extraParents).mapToObj(index -> (CommitNode2) this.nodesById.get(index)).toArray(size -> new CommitNode2[size]) : null);
			}

			return new ReadResult(this.nodesById.size() + " entries", false, null);
		}
	}

	/**
	 * Writes the node count, then, per node in id order, its 20-byte id, topological index,
	 * generation, commit time and parent positions, and finally a table from topological index to
	 * id position. With maxTopoIndex 3 and the node at id position 0 holding index 2, the table is
	 * -1, -1, 0, -1; readTopoList later skips the -1 entries.
	 */
	@Override
	protected String writeContent(DataOutputStream stream, Path path) throws IOException {
		int elementCount = this.nodesById.size();
		CommitNode2[] parentBuf = new CommitNode2[1024];
		stream.writeInt(elementCount);
		ObjectIdWriter idWriter = new ObjectIdWriter();
		int[] topoIndex2IdIndex = new int[this.maxTopoIndex + 1];
		Arrays.fill(topoIndex2IdIndex, -1);

		int topoIndex;
		CommitNode2 node;

		// This first pass walks nodes in id order and fills the table, so the second pass can map
		// a positioned parent to its id position without a search.
		for (topoIndex = 0; topoIndex < elementCount; ++topoIndex) {
			node = (CommitNode2) this.nodesById.get(topoIndex);
			int nodeTopoIndex = node.getIndex();
			Assertions.check(nodeTopoIndex >= -1);
			Assertions.check(nodeTopoIndex < Integer.MAX_VALUE);
			Assertions.check(node.hasMissingIndex() == (this.unpositionedNodes.size() > 0 && this.unpositionedNodes.contains(node)));
			if (nodeTopoIndex >= 0) {
				topoIndex2IdIndex[nodeTopoIndex] = topoIndex;
			}
		}

		for (topoIndex = 0; topoIndex < elementCount; ++topoIndex) {
			node = (CommitNode2) this.nodesById.get(topoIndex);
			int commitTopoIndex = node.getIndex();
			idWriter.write(node.getCommit(), stream);
			stream.writeInt(commitTopoIndex);
			stream.writeInt(node.getGeneration());
			long commitTime = node.getCommitTime();
			// The time is stored as a signed 32-bit int, so values from Integer.MAX_VALUE up abort
			// the whole write; CommitInfo.getCommitTime caps overflowing times at 2147483646,
			// which passes.
			if (commitTime >= 2147483647L) {
				throw new IOException("Can't store commit time.");
			}

			stream.writeInt((int) commitTime);
			int parentCount = CommitNode2.copyParentsInto(node, parentBuf);
			// The count is written as a single byte, and readNodes rejects a negative count, so at
			// most 127 parents survive a round trip.
			stream.writeByte(parentCount);

			for (int p = 0; p < parentCount; ++p) {
				CommitNode2 parent = parentBuf[p];
				int parentTopoIndex = parent.getIndex();
				int parentIdIndex;
				// A positioned parent is found in the table built above; an unpositioned one needs
				// a binary search of the id list.
				if (parentTopoIndex >= 0) {
					parentIdIndex = topoIndex2IdIndex[parentTopoIndex];
					if (checksEnabled) {
						Assertions.check(parentIdIndex == this.nodesById.indexOfKey(parent.getCommit()));
					}
				} else {
					parentIdIndex = this.nodesById.indexOfKey(parent.getCommit());
				}

				Assertions.check(parentIdIndex >= 0);
				stream.writeInt(parentIdIndex);
			}
		}

		// The table length comes first so readTopoList knows how many entries follow.
		stream.writeInt(topoIndex2IdIndex.length);
		int[] mapping = topoIndex2IdIndex;
		topoIndex = mapping.length;

		for (int i = 0; i < topoIndex; ++i) {
			int idIndex = mapping[i];
			stream.writeInt(idIndex);
		}

		return elementCount + " entries";
	}

	/**
	 * Runs only when debug checks are on. It verifies that the sizes add up, ids ascend strictly,
	 * indexes in nodesByTopo ascend strictly, each used index is marked and each parent resolves
	 * to a cached node. It also checks that every unpositioned node is in the id list.
	 */
	@Override
	protected final void onFileChanged() {
		if (checksEnabled) {
			Assertions.check(this.nodesById.size() == this.nodesByTopo.size() + this.unpositionedNodes.size());
			Assertions.check(this.nodesById.isConsistent());
			Assertions.check(this.nodesByTopo.isConsistent());
			Set allNodes = new HashSet(Arrays.asList((CommitNode2[]) this.nodesById.toArray(CommitNode2[].class)));
			int count = this.nodesById.size();

			for (int i = 0; i < count; ++i) {
				CommitNode2 node = (CommitNode2) this.nodesById.get(i);
				int nodeTopoIndex = node.getIndex();
				Assertions.check(nodeTopoIndex == -1 || this.topoIndexesUsed.get(nodeTopoIndex));

				try {
					node.forEachParent((parent, index, parentCount) -> {
						Assertions.check(allNodes.contains(Assertions.checkNotNull(this.findNode(parent.getCommit()))));
						return true;
					});
				} catch (DetectionException e) {
					throw new ObjectMissingException(e);
				}

				if (i >= 1) {
					Assertions.check(((CommitNode2) this.nodesById.get(i - 1)).getCommit().compareTo(node.getCommit()) < 0);
				}
			}

			int previous = -1;
			int topoCount = this.nodesByTopo.size();

			for (int position = 0; position < topoCount; ++position) {
				int nodeTopoIndex = ((CommitNode2) this.nodesByTopo.get(position)).getIndex();
				Assertions.check(nodeTopoIndex > previous);
				previous = nodeTopoIndex;
			}

			Assertions.check(allNodes.containsAll(this.unpositionedNodes));
		}
	}

	public int getMaxTopoIndex() {
		return this.maxTopoIndex;
	}

	/**
	 * Binary search by commit id; null when the id is not cached.
	 */
	@Nullable
	public CommitNode2 findNode(CommitRef2 lookupCommitRef) {
		int idIndex = this.nodesById.indexOfKey(lookupCommitRef);
		return idIndex >= 0 ? (CommitNode2) this.nodesById.get(idIndex) : null;
	}

	/**
	 * The index must be non-negative; nodes with index -1 are reachable only through findNode or
	 * getUnpositionedNodes.
	 */
	@Nullable
	public CommitNode2 findNodeByTopo(int commitTopoIndex) {
		Assertions.check(commitTopoIndex >= 0);
		int foundAtTopoIndex = this.nodesByTopo.indexOfKey(commitTopoIndex);
		return foundAtTopoIndex >= 0 ? (CommitNode2) this.nodesByTopo.get(foundAtTopoIndex) : null;
	}

	/**
	 * Read-only view: it reflects later additions, but callers cannot change it.
	 */
	public Set getUnpositionedNodes() {
		return Collections.unmodifiableSet(this.unpositionedNodes);
	}

	/**
	 * Merges a batch into the cache and returns whether any node was new. Duplicates in the batch,
	 * and nodes already cached, must match their counterpart by sameStateAs, or an exception is
	 * thrown. Each new node's parents must be the same instance that is already cached or present
	 * in the batch. For example, a batch A(5), A(5), B(-1) with neither cached keeps A and B, puts
	 * A in both lists, adds B to unpositionedNodes, raises maxTopoIndex to at least 5 and returns
	 * true.
	 */
	public boolean addNodes(List uniqNodeList) {
		Map commitLookup = new HashMap();
		List uniqNodes = new ArrayList(uniqNodeList.size());
		Iterator nodeUniqs = uniqNodeList.iterator();

		while (nodeUniqs.hasNext()) {
			CommitNode2 uniqNode = (CommitNode2) nodeUniqs.next();
			// Map.put returns the earlier node for the same commit, which is how duplicates are
			// found.
			CommitNode2 near = (CommitNode2) commitLookup.put(uniqNode.getCommit(), uniqNode);
			if (near != null) {
				if (!CommitNode2.sameStateAs(uniqNode, near)) {
					throw new ObjectMissingException(uniqNode.getCommit() + "\n" + Arrays.toString(CommitNode2.parentsOf(uniqNode)) + " " + uniqNode.getIndex() + "\n" + Arrays.toString(CommitNode2.parentsOf(near)) + " " + near.getIndex());
				}
			} else {
				uniqNodes.add(uniqNode);
			}
		}

		CommitNode2[] nodesById = new CommitNode2[uniqNodes.size()];
		CommitNode2[] nodesByTopoIndex = new CommitNode2[uniqNodes.size()];
		int idIndex = 0;
		int topoIndex = 0;
		Set usedTopoIndexes = new HashSet();
		Iterator existingById = uniqNodes.iterator();

		while (existingById.hasNext()) {
			CommitNode2 freshNode = (CommitNode2) existingById.next();
			int usedTopoIndex = freshNode.getIndex();
			Assertions.check(usedTopoIndex < Integer.MAX_VALUE);
			// Two batch nodes may not share a non-negative index; set.add returns false on the
			// repeat.
			Assertions.check(usedTopoIndex < 0 || usedTopoIndexes.add(usedTopoIndex));
			CommitRef2 lookupCommitRef = freshNode.getCommit();
			int existingIndex = this.nodesById.indexOfKey(lookupCommitRef);
			int topoPosition = usedTopoIndex >= 0 ? this.nodesByTopo.indexOfKey(usedTopoIndex) : -1;
			// A node must be found in both lists or in neither, so a new commit that claims an
			// index another node already holds fails here.
			if (existingIndex < 0 != topoPosition < 0) {
				throw new MissingMappingException("idPosition < 0 != topoPosition < 0: " + (existingIndex < 0) + "," + (topoPosition < 0), "idPosition=" + existingIndex + ";topoPosition=" + topoPosition + ";id=" + lookupCommitRef);
			}

			if (existingIndex >= 0) {
				CommitNode2 existingNode = (CommitNode2) this.nodesById.get(existingIndex);
				if (!CommitNode2.sameStateAs(freshNode, existingNode)) {
					throw new ObjectMissingException(freshNode.getCommit() + "\n" + Arrays.toString(CommitNode2.parentsOf(freshNode)) + " " + freshNode.getIndex() + "\n" + Arrays.toString(CommitNode2.parentsOf(existingNode)) + " " + existingNode.getIndex());
				}
			} else {
				nodesById[idIndex++] = freshNode;
				if (usedTopoIndex >= 0) {
					nodesByTopoIndex[topoIndex++] = freshNode;
					this.maxTopoIndex = Math.max(usedTopoIndex, this.maxTopoIndex);
				} else {
					this.unpositionedNodes.add(freshNode);
				}

				try {
					freshNode.forEachParent((parent, index, parentCount) -> {
						// The parent must be the very instance that is cached or in the batch, not
						// just an equal one.
						Assertions.check(this.findNode(parent.getCommit()) == parent || commitLookup.get(parent.getCommit()) == parent);
						return true;
					});
				} catch (DetectionException e) {
					throw new ObjectMissingException(e);
				}
			}
		}

		// With nothing new, the file is not marked dirty and no checks run.
		if (idIndex == 0) {
			return false;
		} else {
			this.nodesById.ensureCapacity(Math.max(this.nodesById.size() + idIndex, 1000));
			this.nodesByTopo.ensureCapacity(Math.max(this.nodesByTopo.size() + topoIndex, 1000));
			int i;
			// few additions are inserted one by one, many are appended and then sorted once
			if (idIndex < 100) {
				for (i = 0; i < idIndex; ++i) {
					Assertions.check(this.nodesById.insert(nodesById[i]));
				}

				for (i = 0; i < topoIndex; ++i) {
					Assertions.check(this.nodesByTopo.insert(nodesByTopoIndex[i]));
				}
			} else {
				for (i = 0; i < idIndex; ++i) {
					this.nodesById.append(nodesById[i]);
				}

				this.nodesById.sort();

				for (i = 0; i < topoIndex; ++i) {
					this.nodesByTopo.append(nodesByTopoIndex[i]);
				}

				this.nodesByTopo.sort();
			}

			// Bits are set after both lists are updated; onFileChanged then checks each node's
			// index against them.
			for (i = 0; i < topoIndex; ++i) {
				this.topoIndexesUsed.set(nodesByTopoIndex[i].getIndex());
			}

			this.markDirty();
			// The debug checks run before returning, so a broken invariant surfaces at the call
			// that caused it.
			this.onFileChanged();
			return true;
		}
	}

	public int nodeCount() {
		return this.nodesById.size();
	}

	/**
	 * Visits positioned nodes from the highest topological index down, then unpositioned nodes
	 * sorted by commit id; the visitor stops the walk by returning false.
	 */
	public void walk(@NotNull CommitVisitor consumer) throws DetectionException {
		for (int i = this.nodesByTopo.size() - 1; i >= 0; --i) {
			if (!consumer.consume((CommitNode2) this.nodesByTopo.get(i))) {
				return;
			}
		}

		Iterator sortedNodes = CollectionUtil.sorted(this.unpositionedNodes, Comparator.comparing(CommitNode2::getCommit)).iterator();

		while (sortedNodes.hasNext()) {
			CommitNode2 node = (CommitNode2) sortedNodes.next();
			if (!consumer.consume(node)) {
				return;
			}
		}

	}

	/**
	 * Visits nodes in id order until the predicate returns false.
	 */
	public void visitAll(Predicate<CommitNode2> predicate) {
		int count = this.nodesById.size();

		for (int i = 0; i < count; ++i) {
			if (!predicate.test((CommitNode2) this.nodesById.get(i))) {
				return;
			}
		}

	}

	/**
	 * Reads the index-to-id table that writeContent writes last. Entries come in ascending
	 * topological order, so appending keeps the list sorted without a sort call; -1 gaps are
	 * skipped.
	 */
	private SortedIntKeyList readTopoList(SortedKeyList uniqList, BufferedChannelReader reader) throws IOException {
		int count = reader.readInt();
		SortedIntKeyList topoList = createTopoList(Math.max(count, 1000));

		for (int i = 0; i < count; ++i) {
			int idIndex = reader.readInt();
			if (idIndex >= 0) {
				topoList.append((CommitNode2) uniqList.get(idIndex));
			}
		}

		return topoList;
	}

	/**
	 * Reads and validates every node record. Ids must ascend strictly, index and commit time must
	 * be at least -1, generation must be non-negative, and a node with index -1 may have no
	 * parents. Parent positions are returned unresolved: the first and second go in two arrays
	 * defaulting to -1, any further ones in a map keyed by id position.
	 */
	private static Quintuple readNodes(BufferedChannelReader reader) throws IOException {
		int refCount = reader.readInt();
		SortedKeyList nodesById = createIdList(Math.max(refCount, 1000));
		int[] idIndex2Seq1 = new int[refCount];
		Arrays.fill(idIndex2Seq1, -1);
		int[] idIndex2Seq2 = new int[refCount];
		Arrays.fill(idIndex2Seq2, -1);
		BitSet hasExtraParents = new BitSet(refCount);
		Map extraParentsByIdIndex = new HashMap();

		for (int i = 0; i < refCount; ++i) {
			CommitRef2 id = readNonNullId(reader);
			if (i > 0 && idComparator.compareIds(((CommitNode2) nodesById.get(i - 1)).getCommit(), id) >= 0) {
				throw new IOException("Invalid sort order at '" + id + "'");
			}

			int topoIndex = reader.readInt();
			if (topoIndex < -1) {
				throw new IOException("Invalid topoIndex " + topoIndex + " for " + id);
			}

			int generation = reader.readInt();
			if (generation < 0) {
				throw new IOException("Invalid genNumber " + generation + " for " + id);
			}

			int commitTime = reader.readInt();
			if (commitTime < -1) {
				throw new IOException("Invalid commitTime " + commitTime + " for " + id);
			}

			byte parentCount = reader.readByte();
			if (parentCount < 0) {
				throw new IOException("Invalid parent count '" + parentCount + "' for " + id);
			}

			if (topoIndex == -1 && parentCount > 0) {
				throw new IOException("Invalid parent count '" + parentCount + "' for missing node " + id);
			}

			int[] extraParents = null;

			for (int p = 0; p < parentCount; ++p) {
				if (p == 0) {
					idIndex2Seq1[i] = reader.readInt();
				} else if (p == 1) {
					idIndex2Seq2[i] = reader.readInt();
				} else {
					if (extraParents == null) {
						hasExtraParents.set(i);
						// Allocated on the third parent; a node with five parents gets an array of
						// three.
						extraParents = new int[parentCount - 2];
						extraParentsByIdIndex.put(i, extraParents);
					}

					extraParents[p - 2] = reader.readInt();
				}
			}

			CommitNode2 commitNode = CommitNode2.create(id);
			commitNode.setCommitData(generation, commitTime, topoIndex == -1);
			commitNode.setIndex(topoIndex);
			nodesById.append(commitNode);
		}

		return new Quintuple(nodesById, idIndex2Seq1, idIndex2Seq2, hasExtraParents, extraParentsByIdIndex);
	}

	/**
	 * Reads an id as five ints, the 20 bytes ObjectIdWriter writes.
	 */
	@Nullable
	public static CommitRef2 readId(BufferedChannelReader reader) throws IOException {
		int id1 = reader.readInt();
		int id2 = reader.readInt();
		int id3 = reader.readInt();
		int id4 = reader.readInt();
		int id5 = reader.readInt();
		CommitRef2 base = IdConverter.fromInts(id1, id2, id3, id4, id5);
		return base;
	}

	/**
	 * Same as readId, except that a null id makes the file invalid.
	 */
	@NotNull
	public static CommitRef2 readNonNullId(BufferedChannelReader reader) throws IOException {
		CommitRef2 id = readId(reader);
		if (id == null) {
			throw new IOException("Invalid object ID '" + id + "'");
		} else {
			return id;
		}
	}

	/**
	 * Keyed by commit in natural order, the same order readNodes checks with ObjectIdComparator.
	 */
	@NotNull
	private static SortedKeyList createIdList(int capacity) {
		return new SortedKeyList(capacity, false, (Function<CommitNode2, CommitRef2>) node -> {
			return node.getCommit();
		}, Comparator.naturalOrder());
	}

	/**
	 * Keyed by each node's topological index.
	 */
	@NotNull
	private static SortedIntKeyList createTopoList(int capacity) {
		return new SortedIntKeyList(capacity, true, false, (ToIntFunction<CommitNode2>) node -> {
			return node.getIndex();
		});
	}

}
