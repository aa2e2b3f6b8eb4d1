/*
 * Mirrors a model of parent/child nodes onto an SWT Tree widget and keeps the two in step. Three
 * pieces of shared state must agree at all times: the node-to-item map, the set of expanded nodes,
 * and the cached list of selected nodes. These are checked by verifyState when item checking is
 * on. With lazy items, a collapsed parent that has children holds one placeholder item with no
 * node data, and the real child items are created only when it expands. A single widget listener
 * sends measure, paint, selection, expand, collapse, mouse, menu and dispose events to the handler
 * methods. The model listener is attached to the root in setRoot, and the runnables run after each
 * selection change unless the tree is suspended.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the model-change and paint behaviour. Every public entry point expects a root
 * to be set through setRoot before items are requested.
 */
public abstract class NodeTree implements ArchiveInfo {
    /**
     * When true, onPaint moves event.x to the item's left bounds before painting. It defaults to
     * true only on Linux.
     */
    private static final boolean paintFixX = Settings.getBoolean("tree.paint.fixX", Platform2.isLinux());
    /**
     * Read once when the class loads. The constructor ORs it with its own flag, so either one
     * turns on SWT.FULL_SELECTION.
     */
    public static final boolean fullSelection = new @QPropDescB(key = "tree.forceFullSelection", def = true, desc = "Defines whether the tree views throughout the program should use \"full selection\" style. \"Full selection\" means that when an item on a tree is selected, the selection box will fill the entire width of the tree, rather than only the item's width.") ForceFullSelectionOption().getValue();
    private static final boolean scrollOnReveal = new @QPropDescB(key = "ui.tree.scrollHorizontallyOnReveal", def = false, desc = "This option defines whether the tree control will also scroll horizontally if a tree node should be revealed programmatically.") HorizontalScrollOnRevealOption().getValue();
    /**
     * When true, items are created only for expanded parents. Collapsed parents that have children
     * carry a single data-less placeholder item.
     */
    private static final boolean lazyItems = Settings.getBoolean("tree.lazy", true);
    /**
     * Turns on verifyState's consistency checks. By default it follows the debug flag.
     */
    private static final boolean checkItems = Settings.getBoolean("tree.check", DebugFlags.debug);
    private static final Logger log = LoggerFactory.getLogger("q.tree");

    /**
     * Run in insertion order by runRunnables after selection changes, but not while the tree is
     * suspended.
     */
    private final List runnables = new ArrayList(3);
    /**
     * Listeners told about expand and collapse through fireNodeExpanded and fireNodeCollapsed.
     */
    private final List observers = new ArrayList(3);
    private final List pendingNodes = new ArrayList(3);
    /**
     * Invariant: this holds exactly the nodes whose items are expanded. Every ancestor of such a
     * node, apart from a hidden root, is also in the set.
     */
    private final Set expandedNodes = new HashSet();
    /**
     * Maps a node to the item that shows it. An entry leaves when its item is disposed (through
     * disposeListener) or through unmapNode, and the whole map is cleared in refresh.
     */
    private final Map nodeToItem = new HashMap();
    private final NodeListener nodeListener;
    /**
     * Added once per item in mapItem. On disposal it drops the item's map entry and asserts that
     * the entry pointed to this same item.
     */
    private final Listener disposeListener = (Listener) event -> {
        final TreeItem item = (TreeItem) event.widget;
        final TreeNode node = this.getNode(item);
        Assertions.assertTrue(item == (TreeItem)NodeTree.this.nodeToItem.remove(node));
    };
    protected final Tree tree;
    private Runnable updateCallback;
    private TreeEventListener paintHandler;
    @NotNull
    private List selection;
    private Listener userListener;
    /**
     * When present and available, handleDoubleClick ignores the double click.
     */
    private Condition doubleClickGuard;
    /**
     * While positive, runnables, the update callback and verifyState are skipped, and removeChild
     * leaves a now-childless parent expanded.
     */
    private int suspendDepth;
    private Listener selectionListener;
    /**
     * When false, the root has no item, and its children become the top-level items.
     */
    private boolean rootVisible;
    protected boolean interactive;
    private MenuPopulator popupMenu;
    /**
     * When true, expanding or collapsing an item notifies the paint handler for that item again.
     */
    private boolean itemListening;
    /**
     * When true, syncSelection notifies the paint handler for each selected item and redraws the
     * whole tree.
     */
    private boolean redrawOnSelect;
    /**
     * While set, SWT.Expand events are dropped before any bookkeeping.
     */
    private boolean ignoreExpand;
    /**
     * Counts nested programmatic expand and collapse steps. The widget's expanded flag and
     * expandedNodes change at different moments, so while this count is nonzero isExpanded skips
     * its mismatch check.
     */
    private int expandDepth;

    /**
     * Builds the widget style, registers one dispatching listener for nine event types, and binds
     * the keyboard shortcuts. For example, with single false and both full-selection flags false,
     * the style is SWT.MULTI, plus SWT.BORDER unless the parent opts out.
     */
    protected NodeTree(@NotNull final Composite parent, final boolean single, final boolean fullSelection, @Nullable final Point preferredSize) {
        this.selection = Collections.emptyList();
        this.rootVisible = true;
        int style = single ? SWT.SINGLE : SWT.MULTI;
        if (NodeTree.fullSelection || fullSelection) {
            style |= SWT.FULL_SELECTION;
        }
        // This is an identity test against Boolean.FALSE. A missing value, or any other value,
        // still adds the border.
        if (parent.getData("miratra.border") != Boolean.FALSE) {
            style |= SWT.BORDER;
        }
        this.tree = new Tree(parent, style);
        if (preferredSize != null) {
            LayoutUtil.setPreferredSize(this.tree, preferredSize);
        }
        if (Platform2.isWindows()) {
            this.tree.setFont(parent.getDisplay().getSystemFont());
        }
        // Measure and paint events go to the paint handler. Expand and collapse events update the
        // shared state, so every widget-driven expansion passes through expandItem or
        // collapseItem.
        final Listener listener = event -> {
            if (event.type == SWT.MeasureItem) {
                this.onMeasure(event);
                return;
            }
            else {
                // Erase adjustments need no further handling and end at the final return.
                if (event.type == SWT.EraseItem) {
                    if (Platform2.isLinux()) {
                        ScaleUtil.removeForegroundDetail(event);
                    }
                    ScaleUtil.adjustEraseEvent(event);
                }
                else if (event.type == SWT.PaintItem) {
                    this.onPaint(event);
                }
                else if (event.type == SWT.Selection) {
                    this.syncSelection();
                    return;
                }
                else if (event.type == SWT.Expand) {
                    if (this.ignoreExpand) {
                        return;
                    }
                    // SWT sends Expand before it marks the item expanded. expandItem therefore
                    // also sets the expanded flag itself.
                    final TreeItem item = (TreeItem)event.item;
                    this.expandItem(this.getNodeOrThrow(item), item);
                    return;
                }
                else if (event.type == SWT.Collapse) {
                    final TreeItem item = (TreeItem)event.item;
                    this.collapseItem(this.getNodeOrThrow(item), item);
                    return;
                }
                else if (event.type == SWT.MouseDown) {
                    this.onMouseDown(event);
                    return;
                }
                else if (event.type == SWT.MenuDetect) {
                    // The selection listener runs first and can veto by clearing event.doit. The
                    // selection is then synced so the popup sees the current nodes. Clearing doit
                    // at the end stops the platform's own menu.
                    ScaleUtil.adjustMenuDetectEvent(event);
                    if (this.selectionListener != null) {
                        this.selectionListener.handleEvent(event);
                        if (!event.doit) {
                            return;
                        }
                    }
                    this.syncSelection();
                    if (this.popupMenu != null) {
                        PopupMenus.showPopupAt(this.popupMenu, new Point(event.x, event.y), this.tree);
                    }
                    event.doit = false;
                    return;
                }
                else if (event.type == SWT.Dispose) {
                    // Removes the model listener from the root, so the model holds no callback
                    // into a disposed widget.
                    this.detachNodeListener();
                    if (this.paintHandler != null) {
                        this.paintHandler.onTreeChanged(this);
                    }
                }
                return;
            }
        };
        this.tree.addListener(SWT.MeasureItem, listener);
        this.tree.addListener(SWT.EraseItem, listener);
        this.tree.addListener(SWT.PaintItem, listener);
        this.tree.addListener(SWT.Selection, listener);
        this.tree.addListener(SWT.Expand, listener);
        this.tree.addListener(SWT.Collapse, listener);
        this.tree.addListener(SWT.MouseDown, listener);
        this.tree.addListener(SWT.MenuDetect, listener);
        this.tree.addListener(SWT.Dispose, listener);
        // Select-all is bound only when multiple selection is possible.
        if (!single) {
            KeyBindings.addShortcut(new SelectAllAction(this), Descriptor.of(SWT.MOD1, 65), this.tree);
        }
        // On Linux, plain arrow keys are routed to the expand and collapse actions.
        if (Platform2.isLinux()) {
            KeyBindings.addShortcut(new ExpandKeyAction(this), Descriptor.of(0, SWT.ARROW_RIGHT), this.tree);
            KeyBindings.addShortcut(new CollapseKeyAction(this), Descriptor.of(0, SWT.ARROW_LEFT), this.tree);
        }
        KeyBindings.addShortcut(new ExpandAction(this), Descriptor.of(SWT.MOD1, SWT.ARROW_RIGHT), this.tree);
        KeyBindings.addShortcut(new ToggleAction(this), Descriptor.of(SWT.MOD1, SWT.ARROW_LEFT), this.tree);
        // Created last, but it is attached to a root only in setRoot.
        this.nodeListener = new TreeModelChangeHandler(this);
    }

    @Override
    public final boolean isDisposed() {
        // True only once the widget exists and has been disposed.
        return this.tree != null && this.tree.isDisposed();
    }

    /**
     * Handles a user expansion. It records the node, renews the paint handler's view of the item
     * if asked, and in lazy mode swaps the placeholder for real child items. Observers hear about
     * it only after expandDepth is back to its outer value.
     */
    protected void expandItem(@NotNull final TreeNode node, @NotNull final TreeItem item) {
        // The add runs as the call's argument, so the set is updated whatever the assertion does.
        // A node that is already recorded as expanded trips it.
        Assertions.assertTrue(this.expandedNodes.add(node));
        if (this.itemListening) {
            this.notifyItem(node, item);
        }
        ++this.expandDepth;
        try {
            if (lazyItems) {
                this.removeDummyItem(item);
                this.createChildItems(node, item);
            }
            // Makes sure the widget flag matches the set even when the event comes before SWT
            // changes the flag.
            if (!item.getExpanded()) {
                item.setExpanded(true);
                Assertions.assertTrue(item.getExpanded());
            }
        }
        finally {
            --this.expandDepth;
        }
        this.fireNodeExpanded(node);
    }

    /**
     * Handles a user collapse. It forgets the node and every expanded descendant, and drops
     * selected nodes in the subtree without reselecting the node. In lazy mode it throws away the
     * child items and puts back a single placeholder.
     */
    protected void collapseItem(@NotNull final TreeNode node, @NotNull final TreeItem item) {
        Assertions.assertTrue(this.expandedNodes.remove(node));
        this.collapseDescendants(node);
        this.deselectSubtree(node, false);
        if (this.itemListening) {
            this.notifyItem(node, item);
        }
        if (lazyItems) {
            ++this.expandDepth;
            try {
                // Disposing the child items fires their dispose listeners, which remove their map
                // entries.
                this.refreshChildren(node, item);
            }
            finally {
                --this.expandDepth;
            }
        }
        this.fireNodeCollapsed(node);
    }

    protected final boolean isSuspended() {
        return this.suspendDepth > 0;
    }

    protected void setPaintHandler(@NotNull final TreeEventListener handler) {
        this.paintHandler = handler;
    }

    /**
     * May be set only once. A second call trips the assertion.
     */
    public final void setUserListener(final Listener userListener) {
        Assertions.assertTrue(this.userListener == null);
        this.userListener = userListener;
    }

    public final void addRunnable(@NotNull final Runnable runnable) {
        this.runnables.add(runnable);
    }

    @NotNull
    public final Tree getTree() {
        final Tree tree = this.tree;
        return tree;
    }

    /**
     * The order matters. The listener is detached while getRoot still returns the old root,
     * because the new root becomes the tree data only afterwards. Items are then rebuilt, the
     * selection is cleared, and the update callback runs.
     */
    public void setRoot(@Nullable final TreeNode root) {
        this.detachNodeListener();
        if (root != null) {
            root.addListener(this.nodeListener);
        }
        this.tree.setData(root);
        this.refresh();
        this.setSelection(Collections.emptyList());
        this.runUpdates();
    }

    /**
     * Only a real change rebuilds the items. Because refresh clears expandedNodes, every node
     * comes back collapsed.
     */
    public void setRootVisible(final boolean rootVisible) {
        if (this.rootVisible == rootVisible) {
            return;
        }
        this.rootVisible = rootVisible;
        this.refresh();
    }

    /**
     * The root is stored as the Tree widget's data. This must be called on the UI thread.
     */
    @Nullable
    public final TreeNode getRoot() {
        UiThread.assertUiThread();
        return (TreeNode)this.tree.getData();
    }

    @NotNull
    public final TreeNode requireRoot() {
        final TreeNode root = (TreeNode)Assertions.assertNotNull(this.getRoot());
        return root;
    }

    /**
     * Rebuilds all items from the root with drawing turned off. Because the map and the expanded
     * set are cleared, the new items all start collapsed. syncSelection then reads the now-empty
     * widget selection and runs the runnables.
     */
    public final void refresh() {
        this.setRedrawing(false);
        try {
            this.tree.removeAll();
            this.nodeToItem.clear();
            this.expandedNodes.clear();
            final TreeNode root = this.getRoot();
            if (root != null) {
                if (this.rootVisible) {
                    this.createItem(root, null, 0);
                }
                else {
                    this.createChildItems(root, null);
                }
            }
            this.syncSelection();
        }
        finally {
            this.setRedrawing(true);
        }
    }

    @Nullable
    public final TreeNode getSelectedNode() {
        // Null unless exactly one node is selected. getItemOrThrow then checks that the node still
        // has a live item.
        if (this.selection.size() != 1) {
            return null;
        }
        final TreeNode node = (TreeNode)this.selection.get(0);
        this.getItemOrThrow(node);
        return node;
    }

    @NotNull
    public final List getSelectedNodes() {
        // Returns a copy, so callers cannot change the cached selection. Each node must still map
        // to an item, or an ActionException is thrown.
        final List selection = new ArrayList(this.selection);
        for (final TreeNode node : (List<TreeNode>) selection) {
            this.getItemOrThrow(node);
        }
        return selection;
    }

    public final void setSelectedNode(@Nullable TreeNode node) {
        // A hidden root has no item, so selecting it is treated as clearing the selection.
        if (node != null && this.isHiddenRoot(node)) {
            node = null;
        }
        if (node == null) {
            // The early returns keep the runnables from running when nothing changes.
            if (this.tree.getSelectionCount() == 0) {
                return;
            }
            this.tree.deselectAll();
            this.setSelection(Collections.emptyList());
            this.runRunnables();
        }
        else {
            if (this.tree.getSelectionCount() == 1) {
                final TreeItem[] selection = this.tree.getSelection();
                Assertions.assertTrue(selection.length == 1);
                if (this.getNode(selection[0]) == node) {
                    return;
                }
            }
            // Expanding the ancestors first means that in lazy mode the item exists, or can be
            // found by index, when ensureItem looks for it.
            this.expandParents(node);
            this.tree.setSelection(this.ensureItem(node));
            final List nodes = new ArrayList(1);
            nodes.add(node);
            this.setSelection(nodes);
            this.runRunnables();
        }
    }

    /**
     * Selects the given nodes in iteration order. With no root this is a no-op. A hidden root is
     * removed from a copy, so the caller's collection stays as it was.
     */
    public final void setSelectedNodes(@Nullable Collection nodes) {
        final TreeNode root = this.getRoot();
        if (root == null) {
            return;
        }
        if (nodes != null && !this.rootVisible && nodes.contains(root)) {
            nodes = new ArrayList(nodes);
            nodes.remove(root);
        }
        if (nodes == null || nodes.isEmpty()) {
            if (this.tree.getSelectionCount() == 0) {
                return;
            }
            this.tree.deselectAll();
            this.setSelection(Collections.emptyList());
        }
        else {
            // The test ignores order. For example, a selection of [A, B] and the argument {B, A},
            // with two widget items selected, returns without any change.
            if (this.tree.getSelectionCount() == nodes.size() && this.selection.containsAll(nodes) && nodes.containsAll(this.selection)) {
                return;
            }
            final TreeItem[] selection = new TreeItem[nodes.size()];
            final Iterator iterator = nodes.iterator();
            int i = 0;
            for (int length = selection.length; i < length; ++i) {
                final TreeNode node = (TreeNode) iterator.next();
                // A node outside the tree is logged and the call returns before the widget
                // selection is set. Parents already expanded for earlier nodes stay expanded.
                if (!this.isInTree(node)) {
                    NodeTree.log.error("Node " + DebugFlags.describe(node) + " is not within tree structure (root = " + DebugFlags.describe(root) + ")");
                    return;
                }
                // Without lazy items every item already exists, so no expansion is needed.
                if (lazyItems) {
                    this.expandParents(node);
                }
                selection[i] = this.ensureItem(node);
            }
            this.tree.setSelection(selection);
            this.setSelection(new ArrayList(nodes));
        }
        this.runRunnables();
    }

    /**
     * A hidden root counts as expanded, and a node with no item counts as collapsed. Outside a
     * programmatic step, a widget flag that disagrees with expandedNodes throws, naming the state
     * the set expects.
     */
    public final boolean isExpanded(@NotNull final TreeNode node) {
        if (this.isHiddenRoot(node)) {
            return true;
        }
        final TreeItem item = this.findItem(node);
        if (item == null) {
            return false;
        }
        final boolean contains = this.expandedNodes.contains(node);
        if (this.expandDepth == 0 && item.getExpanded() != contains) {
            final String o = DebugFlags.describe(node);
            if (contains) {
                throw new ActionException("should be expanded: " + o);
            }
            throw new ActionException("should be collapsed: " + o);
        }
        else {
            return contains;
        }
    }

    /**
     * Expanding a leaf does nothing. Expanding a node first expands its ancestors, top-down,
     * stopping below a hidden root. For example, with root R visible and path R>A>B, expanding B
     * expands R, then A, then B. Collapsing leaves the ancestors alone.
     */
    public final void expandNode(@NotNull final TreeNode node, final boolean expand) {
        if (this.isHiddenRoot(node)) {
            return;
        }
        if (expand) {
            if (node.getChildCount() == 0) {
                return;
            }
            final TreeNode parent = node.getParent();
            if (parent != null && !this.isHiddenRoot(parent)) {
                this.expandNode(parent, true);
            }
        }
        this.setNodeExpanded(node, expand);
        this.onExpandChanged(node, expand);
    }

    /**
     * Changes expansion without firing observers. The expand branch creates the item if needed and
     * returns early for an already expanded node or a leaf. The collapse branch also moves the
     * selection from hidden descendants onto the node. The state is checked before and after.
     */
    protected final void setNodeExpanded(@NotNull final TreeNode node, final boolean b) {
        this.verifyState();
        if (this.isHiddenRoot(node)) {
            return;
        }
        if (b) {
            final TreeItem ensureItem = this.ensureItem(node);
            if (ensureItem.getExpanded()) {
                Assertions.assertTrue(this.expandedNodes.contains(node));
                return;
            }
            if (node.getChildCount() == 0) {
                return;
            }
            ++this.expandDepth;
            try {
                Assertions.assertTrue(this.expandedNodes.add(node));
                if (lazyItems) {
                    this.removeDummyItem(ensureItem);
                    this.createChildItems(node, ensureItem);
                }
                ensureItem.setExpanded(true);
            }
            finally {
                --this.expandDepth;
            }
            this.verifyState();
        }
        else {
            final TreeItem item = this.findItem(node);
            if (item != null) {
                ++this.expandDepth;
                try {
                    if (!item.getExpanded()) {
                        Assertions.assertTrue(!this.expandedNodes.contains(node));
                        return;
                    }
                    // This must run while the subtree is still known. Passing true selects the
                    // collapsing node's item whenever one of its selected descendants is dropped.
                    this.deselectSubtree(node, true);
                    item.setExpanded(false);
                    Assertions.assertTrue(this.expandedNodes.remove(node));
                    if (lazyItems) {
                        this.refreshChildren(node, item);
                    }
                    // In lazy mode the descendant items are already gone, so this only clears
                    // their entries from the set.
                    this.collapseDescendants(node);
                }
                finally {
                    --this.expandDepth;
                }
            }
            else {
                // A node without an item cannot be expanded or selected. These assertions check
                // that rule.
                Assertions.assertTrue(!this.expandedNodes.contains(node));
                Assertions.assertTrue(!this.selection.contains(node));
            }
            this.verifyState();
        }
    }

    /**
     * Hook called after each expandNode, with the requested state. It does nothing here.
     */
    protected void onExpandChanged(@NotNull final TreeNode treeNode, final boolean b) {
    }

    /**
     * Expands a subtree depth-first, firing observers for each node it opens. Child items are
     * created before the recursion, so ensureItem finds each child by index. Leaves return at
     * once.
     */
    protected void expandRecursively(@NotNull final TreeNode node) {
        final List children = node.getChildren();
        if (children.isEmpty()) {
            return;
        }
        this.verifyState();
        final TreeItem ensureItem = this.ensureItem(node);
        if (ensureItem.getExpanded()) {
            Assertions.assertTrue(this.expandedNodes.contains(node));
        }
        else {
            ++this.expandDepth;
            try {
                Assertions.assertTrue(this.expandedNodes.add(node));
                if (lazyItems) {
                    this.removeDummyItem(ensureItem);
                    this.createChildItems(node, ensureItem);
                }
                ensureItem.setExpanded(true);
            }
            finally {
                --this.expandDepth;
            }
            this.fireNodeExpanded(node);
        }
        final Iterator<TreeNode> iterator = children.iterator();
        while (iterator.hasNext()) {
            this.expandRecursively(iterator.next());
        }
    }

    protected final void fireNodeExpanded(@NotNull final TreeNode node) {
        for (final TreeNodeListener treeNodeListener : (List<TreeNodeListener>) this.observers) {
            treeNodeListener.onExpand(node);
        }
    }

    /**
     * Returns null over empty space or over a placeholder item. Otherwise it returns the node
     * together with its item's bounds.
     */
    @Nullable
    public IndexPair getNodeAt(@NotNull final Point point) {
        final TreeItem item = this.tree.getItem(point);
        if (item == null) {
            return null;
        }
        final TreeNode node = this.getNode(item);
        if (node == null) {
            return null;
        }
        return new IndexPair(node, item.getBounds());
    }

    /**
     * Pre-order walk that visits only the children of expanded items. Parents therefore come
     * before their descendants, which collapseSelected relies on.
     */
    @NotNull
    public List getExpandedNodes() {
        final ArrayList list = new ArrayList();
        this.collectExpanded(this.tree.getItems(), list);
        return list;
    }

    /**
     * Shows a node the model has just inserted at index n under its parent. Under a hidden root it
     * becomes a top-level item. If the parent has no item, lazy mode has nothing to create yet;
     * without lazy items this throws.
     */
    protected void insertChild(@NotNull final TreeNode node, final int n) {
        this.verifyState();
        final TreeNode treeNode = (TreeNode)Assertions.assertNotNull(node.getParent());
        TreeItem item;
        if (this.isHiddenRoot(treeNode)) {
            item = null;
        }
        else {
            item = this.findItem(treeNode);
            if (item == null) {
                if (lazyItems) {
                    this.verifyState();
                    return;
                }
                throw new ActionException();
            }
        }
        this.createItem(node, item, n);
        this.verifyState();
    }

    /**
     * The first argument is the parent and the second is the removed child. If the child has no
     * item, in lazy mode a parent left without children loses its placeholder. Otherwise the
     * child's expansion state is cleared, the item is disposed, and the mappings are dropped.
     */
    protected void removeChild(@NotNull final TreeNode treeNode, @NotNull final TreeNode treeNode2) {
        final TreeItem item = this.findItem(treeNode2);
        if (item == null) {
            Assertions.assertTrue(!this.expandedNodes.contains(treeNode2));
            if (lazyItems && treeNode.getChildCount() == 0) {
                final TreeItem item2 = this.findItem(treeNode);
                if (item2 != null) {
                    this.removeDummyItem(item2);
                }
            }
            this.verifyState();
            return;
        }
        if (this.expandedNodes.remove(treeNode2)) {
            this.collapseDescendants(treeNode2);
        }
        // A parent left with no children is collapsed in the widget too, unless the tree is
        // suspended.
        if (!this.isSuspended() && treeNode.getChildCount() == 0 && this.expandedNodes.remove(treeNode)) {
            this.getItemOrThrow(treeNode).setExpanded(false);
        }
        // On Linux, a selected child is taken out of a copy of the selection. That copy is
        // re-applied after disposal through setSelectedNodes, which also runs the runnables.
        if (Platform2.isLinux() && this.selection.contains(treeNode2)) {
            final ArrayList list = new ArrayList(this.selection);
            list.remove(treeNode2);
            item.dispose();
            this.setSelectedNodes((Collection)list);
        }
        else {
            item.dispose();
        }
        // If the dispose listener has already removed the entry, removeMapping returns false and
        // the descent into descendants stops here.
        this.unmapNode(treeNode2);
        this.verifyState();
    }

    /**
     * Null for placeholder items, and for items not yet bound to a node.
     */
    @Nullable
    public final TreeNode getNode(@NotNull final TreeItem treeItem) {
        return (TreeNode)treeItem.getData();
    }

    public final void setRedrawing(final boolean redraw) {
        this.tree.setRedraw(redraw);
    }

    /**
     * Rebuilds the cached selection from the widget in widget order. A selected item without node
     * data throws through getNodeOrThrow. Runnables run at the end, unless the tree is suspended.
     */
    public void syncSelection() {
        final TreeItem[] selection = this.tree.getSelection();
        final List list = new ArrayList(selection.length);
        for (final TreeItem treeItem : selection) {
            final TreeNode nodeOrThrow = this.getNodeOrThrow(treeItem);
            if (this.redrawOnSelect) {
                this.notifyItem(nodeOrThrow, treeItem);
            }
            list.add(nodeOrThrow);
        }
        this.setSelection(list);
        if (this.redrawOnSelect) {
            this.tree.redraw();
        }
        this.runRunnables();
    }

    /**
     * Expands the whole subtree under each selected node, with drawing turned off.
     */
    final void expandAll() {
        final List selectedNodes = this.getSelectedNodes();
        this.tree.setRedraw(false);
        try {
            for (final TreeNode node : (List<TreeNode>) selectedNodes) {
                this.expandRecursively(node);
            }
        }
        finally {
            this.tree.setRedraw(true);
        }
    }

    /**
     * Collapses every expanded node except the ancestors of selected nodes. For example, if
     * expanded is [A, A1, B] and the only selected node has ancestors {A1, A}, only B is
     * collapsed. The list is reversed so that deeper nodes are handled before their ancestors.
     */
    final void collapseSelected() {
        final List expandedNodes = this.getExpandedNodes();
        final HashSet ancestors = new HashSet();
        final Iterator<TreeNode> iter = this.getSelectedNodes().iterator();
        while (iter.hasNext()) {
            ancestors.addAll(iter.next().getAncestors());
        }
        final Iterator iterator2 = expandedNodes.iterator();
        while (iterator2.hasNext()) {
            if (ancestors.contains(iterator2.next())) {
                iterator2.remove();
            }
        }
        Collections.reverse(expandedNodes);
        this.tree.setRedraw(false);
        try {
            for (final TreeNode node : (List<TreeNode>) expandedNodes) {
                this.expandNode(node, false);
            }
        }
        finally {
            this.tree.setRedraw(true);
        }
    }

    private void fireNodeCollapsed(@NotNull final TreeNode node) {
        for (final TreeNodeListener treeNodeListener : (List<TreeNodeListener>) this.observers) {
            treeNodeListener.onCollapse(node);
        }
    }

    /**
     * Skipped while suspended. Otherwise the optional update callback runs.
     */
    final void runUpdates() {
        if (this.isSuspended()) {
            return;
        }
        if (this.updateCallback != null) {
            this.updateCallback.run();
        }
    }

    @NotNull
    private TreeItem getItemOrThrow(@NotNull final TreeNode node) {
        final TreeItem item = this.findItem(node);
        if (item == null) {
            throw new ActionException();
        }
        final TreeItem treeItem = (TreeItem)Assertions.assertNotNull(item);
        return treeItem;
    }

    /**
     * A mapped item must be live and must point back to the same node. Either failure throws, so a
     * stale map shows up as an error instead of a wrong result.
     */
    @Nullable
    private TreeItem findItem(@NotNull final TreeNode node) {
        final TreeItem item = (TreeItem)this.nodeToItem.get(node);
        if (item != null) {
            if (item.isDisposed()) {
                throw new ActionException("Item disposed for " + node);
            }
            final TreeNode node2 = this.getNode(item);
            if (node2 != node) {
                throw new ActionException("Invalid node mapping: " + node + " vs. " + node2);
            }
        }
        return item;
    }

    @NotNull
    private TreeNode getNodeOrThrow(@NotNull final TreeItem treeItem) {
        final TreeNode treeNode = (TreeNode)Assertions.assertNotNull((TreeNode)treeItem.getData());
        return treeNode;
    }

    /**
     * True only for the root, and only when the root is not shown.
     */
    private boolean isHiddenRoot(final TreeNode node) {
        return node == this.getRoot() && !this.rootVisible;
    }

    /**
     * Finds or binds the item for a node by walking up to the root. A child's item is located by
     * the node's index among its parent's children. For example, a node at indexOf 2 takes the
     * parent item's third child. The parent's real child items must exist, so in lazy mode the
     * parent must be expanded, or the count assertion trips.
     */
    @NotNull
    private TreeItem ensureItem(@NotNull final TreeNode node) {
        final TreeItem item = this.findItem(node);
        if (item != null) {
            return item;
        }
        // When tree.autoCreate is set, a node without a mapped item is an error instead of being
        // bound here.
        if (Settings.getBoolean("tree.autoCreate", false)) {
            throw new ActionException("no item for node " + node);
        }
        if (node == this.requireRoot()) {
            if (!this.rootVisible) {
                throw new ActionException();
            }
            final TreeItem item2 = this.tree.getItem(0);
            this.ensureNode(item2, 0);
            return item2;
        }
        else {
            final TreeNode treeNode = (TreeNode)Assertions.assertNotNull(node.getParent());
            int index;
            final TreeItem treeItem;
            if (this.isHiddenRoot(treeNode)) {
                Assertions.assertTrue(this.tree.getItemCount() == treeNode.getChildCount());
                index = treeNode.indexOf(node);
                treeItem = this.tree.getItem(index);
            }
            else {
                final TreeItem ensureItem = this.ensureItem(treeNode);
                Assertions.assertTrue(ensureItem.getItemCount() == treeNode.getChildCount());
                index = treeNode.indexOf(node);
                treeItem = ensureItem.getItem(index);
            }
            this.ensureNode(treeItem, index);
            final TreeItem treeItem2 = treeItem;
            return treeItem2;
        }
    }

    void expandSelected(final boolean expand) {
        final TreeNode selectedNode = this.getSelectedNode();
        if (selectedNode == null) {
            return;
        }
        this.expandNode(selectedNode, expand);
    }

    /**
     * Skipped unless item checking is on and the tree is not suspended. It checks three things:
     * each expanded node has an expanded item and expanded ancestors, each item's flag matches the
     * set, and each selected node still has an item.
     */
    private void verifyState() {
        if (!checkItems || this.isSuspended()) {
            return;
        }
        for (final TreeNode treeNode : (Set<TreeNode>) this.expandedNodes) {
            final TreeItem item = this.findItem(treeNode);
            if (item == null) {
                throw new ActionException("No item found for: " + DebugFlags.describe(treeNode));
            }
            if (!item.getExpanded()) {
                throw new ActionException("Should be expanded: " + DebugFlags.describe(treeNode));
            }
            final List ancestors = treeNode.getAncestors();
            for (final TreeNode treeNode2 : (List<TreeNode>) ancestors) {
                if (!this.isHiddenRoot(treeNode2)) {
                    if (this.expandedNodes.contains(treeNode2)) {
                        continue;
                    }
                    throw new ActionException("Parent not expanded: " + DebugFlags.describe(treeNode) + "\n" + DebugFlags.describe(treeNode2));
                }
            }
        }
        // Breadth-first walk. In lazy mode a collapsed item must hold either no children or
        // exactly one placeholder, and its subtree is not visited.
        final LinkedList list = new LinkedList(Arrays.asList(this.tree.getItems()));
        while (!list.isEmpty()) {
            final TreeItem treeItem = (TreeItem)list.remove(0);
            final TreeNode node = this.getNodeOrThrow(treeItem);
            final boolean expanded = treeItem.getExpanded();
            final boolean contains = this.expandedNodes.contains(node);
            if (expanded != contains) {
                throw new ActionException("Node should be expanded:" + contains + " " + DebugFlags.describe(node));
            }
            final TreeItem[] items = treeItem.getItems();
            if (lazyItems && !contains) {
                if (items.length == 0) {
                    continue;
                }
                if (items.length != 1) {
                    throw new ActionException("One dummy node expected: " + items.length + " " + DebugFlags.describe(node));
                }
                if (this.getNode(items[0]) != null) {
                    throw new ActionException("Dummy node expected: " + DebugFlags.describe(node));
                }
            }
            else {
                list.addAll(Arrays.asList(items));
            }
        }
        for (final TreeNode treeNode3 : (List<TreeNode>) this.selection) {
            if (this.findItem(treeNode3) == null) {
                throw new ActionException("Selection node " + treeNode3 + " not valid any more");
            }
        }
    }

    /**
     * Expands the parent chain through expandNode. A node outside the current root is logged and
     * nothing else happens.
     */
    private void expandParents(@NotNull final TreeNode node) {
        if (!this.isInTree(node)) {
            NodeTree.log.error("Node " + DebugFlags.describe(node) + " is not within tree structure (root = " + DebugFlags.describe(this.getRoot()) + ")");
            return;
        }
        final TreeNode parent = node.getParent();
        if (parent != null) {
            this.expandNode(parent, true);
        }
    }

    /**
     * Breadth-first walk over the subtree. It descends only through nodes that were recorded as
     * expanded, removing each from the set. Without lazy items, each of those items is also
     * collapsed in the widget.
     */
    private void collapseDescendants(@NotNull final TreeNode node) {
        final List list = new LinkedList(node.getChildren());
        while (list.size() > 0) {
            final TreeNode treeNode = (TreeNode)list.remove(0);
            if (this.expandedNodes.remove(treeNode)) {
                list.addAll(treeNode.getChildren());
                if (lazyItems) {
                    continue;
                }
                final TreeItem item = this.getItemOrThrow(treeNode);
                Assertions.assertTrue(item.getExpanded());
                item.setExpanded(false);
            }
        }
    }

    /**
     * Follows parent links from the node itself. This requires a root, and is true when the chain
     * reaches it.
     */
    private boolean isInTree(@NotNull final TreeNode node) {
        final TreeNode requireRoot = this.requireRoot();
        for (TreeNode parent = node; parent != null; parent = parent.getParent()) {
            if (parent == requireRoot) {
                return true;
            }
        }
        return false;
    }

    private void setSelection(@NotNull final List selection) {
        this.selection = selection;
    }

    private void unmapDescendants(@NotNull final TreeNode treeNode) {
        final Iterator<TreeNode> iterator = treeNode.getChildren().iterator();
        while (iterator.hasNext()) {
            this.unmapNode(iterator.next());
        }
    }

    /**
     * Drops the node's entry and then the entries of its descendants. The descent stops wherever
     * an entry is already missing.
     */
    private void unmapNode(@NotNull final TreeNode treeNode) {
        if (this.removeMapping(treeNode)) {
            this.unmapDescendants(treeNode);
        }
    }

    /**
     * Also resyncs the selection from the widget if the node was selected. The assertion expects
     * the widget to no longer hold that node's item.
     */
    private boolean removeMapping(@NotNull final TreeNode node) {
        final TreeItem treeItem = (TreeItem)this.nodeToItem.remove(node);
        if (treeItem != null) {
            final TreeNode node2 = this.getNode(treeItem);
            if (node2 != node) {
                throw new ActionException("Invalid item mapping for " + node + " vs. " + node2);
            }
            this.logMapSize();
        }
        if (this.selection.contains(node)) {
            this.syncSelection();
            Assertions.assertTrue(!this.selection.contains(node));
        }
        return treeItem != null;
    }

    private void logMapSize() {
        if (NodeTree.log.isDebugEnabled()) {
            NodeTree.log.debug("nodeToItem.size() = " + this.nodeToItem.size());
        }
    }

    /**
     * Binds a data-less item at position n to its node, if it is not bound yet.
     */
    private void ensureNode(final TreeItem treeItem, final int n) {
        if (this.getNode(treeItem) == null) {
            this.createItemFor(treeItem, n);
        }
    }

    /**
     * Forwards measure events to paintHandler.onMouseDown for nodes under the current root.
     * Placeholder items are skipped silently in lazy mode. Hidden-root and foreign nodes are
     * logged with a stack trace.
     */
    private void onMeasure(final Event event) {
        final TreeNode root = this.getRoot();
        if (root == null) {
            this.logWarning("measure for empty tree");
            return;
        }
        final TreeNode node = this.getNode((TreeItem)event.item);
        if (node == null) {
            if (!lazyItems) {
                this.logWarning("invalid/null node ignored");
            }
            return;
        }
        if (root != node.getRoot()) {
            this.logWarning("invalid node ignored");
            return;
        }
        if (this.isHiddenRoot(node)) {
            this.logWarning("invisible root ignored");
            return;
        }
        this.paintHandler.onMouseDown(node, event);
    }

    /**
     * The exception is never thrown. It only carries the current stack into the error log.
     */
    private void logWarning(final String s) {
        final ActionException t = new ActionException();
        NodeTree.log.error(s, t);
    }

    /**
     * Placeholder items are not painted. Other items are passed to paintHandler.onMouseUp, with x
     * moved to the item bounds when paintFixX is set.
     */
    private void onPaint(final Event event) {
        ScaleUtil.removeForegroundDetail(event);
        final TreeItem item = (TreeItem)event.item;
        final TreeNode node = this.getNode(item);
        if (node == null) {
            if (!lazyItems) {
                this.logWarning("invalid/null node ignored");
            }
            return;
        }
        if (NodeTree.paintFixX) {
            event.x = item.getBounds().x;
        }
        this.paintHandler.onMouseUp(node, event);
    }

    /**
     * Picks the node from the item's position. It is child n of the parent item's node, or the
     * root for a top-level item when the root is shown, or child n of a hidden root.
     */
    private void createItemFor(@NotNull final TreeItem treeItem, final int n) {
        final TreeItem parentItem = treeItem.getParentItem();
        TreeNode node;
        if (parentItem != null) {
            final TreeNode nodeOrThrow = this.getNodeOrThrow(parentItem);
            Assertions.assertTrue(n < nodeOrThrow.getChildCount());
            node = nodeOrThrow.getChild(n);
        }
        else if (this.rootVisible) {
            node = this.requireRoot();
        }
        else {
            final TreeNode requireRoot = this.requireRoot();
            Assertions.assertTrue(n < requireRoot.getChildCount());
            node = requireRoot.getChild(n);
        }
        this.mapItem(node, treeItem);
    }

    /**
     * The user listener sees the event first and can cancel it. Only an uncancelled left-button
     * double click, with no modifier keys, on an item that is already selected reaches
     * handleDoubleClick.
     */
    private void onMouseDown(final Event event) {
        if (this.userListener != null) {
            this.userListener.handleEvent(event);
        }
        if (event.doit && event.count == 2 && event.button == 1 && event.stateMask == 0) {
            final TreeItem item = this.tree.getItem(new Point(event.x, event.y));
            NodeTree.log.info("Double-clicked " + item);
            if (item != null && this.selection.contains(this.getNode(item))) {
                this.handleDoubleClick();
            }
        }
    }

    /**
     * Toggles a single selected node that has children, except on Windows. Nothing happens while
     * the guard is available.
     */
    private void handleDoubleClick() {
        if (this.doubleClickGuard != null && this.doubleClickGuard.isAvailable()) {
            return;
        }
        if (!Platform2.isWindows() && this.selection.size() == 1) {
            final TreeNode node = (TreeNode) this.selection.iterator().next();
            if (node.getChildCount() > 0) {
                if (this.isExpanded(node)) {
                    this.expandNode(node, false);
                    this.fireNodeCollapsed(node);
                }
                else {
                    this.expandNode(node, true);
                    this.fireNodeExpanded(node);
                }
            }
        }
    }

    private void runRunnables() {
        if (this.isSuspended()) {
            return;
        }
        // Iterates over an array copy, so a runnable may add runnables without breaking the loop.
        for (final Runnable runnable : (Runnable[]) this.runnables.toArray(new Runnable[0])) {
            runnable.run();
        }
    }

    /**
     * With a null parent item the children become top-level items. For children [A, B, C], C goes
     * in first, then B at 0 gives [B, C], then A gives [A, B, C].
     */
    private void createChildItems(@NotNull final TreeNode node, @Nullable final TreeItem parentItem) {
        int index = node.getChildCount();
        // children are inserted last to first, each at position 0
        while (index-- > 0) {
            this.createItem(node.getChild(index), parentItem, 0);
        }
    }

    private void refreshChildren(@NotNull final TreeNode node, @NotNull final TreeItem item) {
        if (!lazyItems) {
            return;
        }
        // The subtree is emptied and, if the node still has children, a placeholder is put back.
        this.tree.setRedraw(false);
        try {
            item.removeAll();
            if (node.getChildCount() > 0) {
                this.addDummyItem(item);
            }
        }
        finally {
            this.tree.setRedraw(true);
        }
    }

    // Placeholder child without node data; it keeps the expand arrow visible until the real children are created.
    private void addDummyItem(@NotNull final TreeItem item) {
        // Inserted at index 0. removeDummyItem expects it to be the item's only child.
        new TreeItem(item, SWT.NONE, 0);
    }

    /**
     * Precondition: the item has exactly one child, and that child has no node data.
     */
    private void removeDummyItem(@NotNull final TreeItem item) {
        Assertions.assertTrue(item.getItemCount() == 1);
        final TreeItem dummy = item.getItem(0);
        Assertions.assertTrue(this.getNode(dummy) == null);
        dummy.dispose();
    }

    /**
     * Adds the node of every expanded item, then recurses into that item's children.
     */
    private void collectExpanded(@NotNull final TreeItem[] array, @NotNull final Collection collection) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final TreeItem treeItem = array[i];
            if (treeItem.getExpanded()) {
                collection.add(this.getNode(treeItem));
                this.collectExpanded(treeItem.getItems(), collection);
            }
        }
    }

    /**
     * In lazy mode, a child of a collapsed parent gets no item. The parent only receives a
     * placeholder, and only if it has no child items yet. Top-level items are always created. The
     * recursion into children stops at each collapsed node the same way.
     */
    private void createItem(@NotNull final TreeNode node, @Nullable final TreeItem treeItem, final int n) {
        Assertions.assertTrue(n >= 0);
        if (lazyItems && treeItem != null) {
            final TreeNode parent = node.getParent();
            if (parent != null && !this.expandedNodes.contains(parent)) {
                if (treeItem.getItemCount() == 0) {
                    this.addDummyItem(treeItem);
                }
                return;
            }
        }
        final TreeItem treeItem2 = (treeItem != null) ? new TreeItem(treeItem, SWT.NONE, n) : new TreeItem(this.tree, SWT.NONE, n);
        if (Platform2.isWindows()) {
            // The text is changed and then restored, so it ends up unchanged.
            final String text = treeItem2.getText();
            treeItem2.setText(text + " ");
            treeItem2.setText(text);
        }
        this.mapItem(node, treeItem2);
        this.createChildItems(node, treeItem2);
    }

    /**
     * Records the item for the node, allowing the same pair to be mapped again. The dispose
     * listener is added only when the item had no data before, so remapping never registers it
     * twice. The paint handler is notified last.
     */
    private void mapItem(@NotNull final TreeNode node, @NotNull final TreeItem item) {
        final TreeItem treeItem = (TreeItem)this.nodeToItem.put(node, item);
        Assertions.assertTrue(treeItem == null || treeItem == item);
        this.logMapSize();
        final Object data = item.getData();
        if (data == null) {
            item.addListener(SWT.Dispose, this.disposeListener);
        }
        else {
            Assertions.assertTrue(data == node);
        }
        item.setData(node);
        this.notifyItem(node, item);
    }

    private void notifyItem(@NotNull final TreeNode treeNode, @NotNull final TreeItem treeItem) {
        this.paintHandler.onItemCreated(treeNode, treeItem);
    }

    private void detachNodeListener() {
        // Works on the root currently stored in the widget data.
        final TreeNode root = this.getRoot();
        if (root != null) {
            root.removeListener(this.nodeListener);
        }
    }

    /**
     * Drops selected nodes in the subtree from the cached list only; the widget selection is left
     * unchanged. The new list is built only after the first match. For example, a selection of [X,
     * D1, Y, D2] with D1 and D2 under the node becomes [X, Y]. If anything was dropped and select
     * is true, the node's item is selected in the widget.
     */
    private void deselectSubtree(@NotNull final TreeNode node, final boolean select) {
        List remaining = null;
        for (final TreeNode treeNode : (List<TreeNode>) this.selection) {
            if (treeNode.isDescendantOf(node)) {
                if (remaining != null) {
                    continue;
                }
                remaining = new ArrayList(this.selection.size() - 1);
                for (final TreeNode treeNode2 : (List<TreeNode>) this.selection) {
                    if (treeNode2 == treeNode) {
                        break;
                    }
                    remaining.add(treeNode2);
                }
            }
            else {
                if (remaining == null) {
                    continue;
                }
                remaining.add(treeNode);
            }
        }
        if (remaining != null) {
            this.setSelection(remaining);
            if (select) {
                this.tree.select(this.getItemOrThrow(node));
            }
        }
    }
}
