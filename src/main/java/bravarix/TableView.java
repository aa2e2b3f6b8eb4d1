/*
 * Abstract SWT list view drawn on one canvas, holding the item list, a selection set, a focused
 * row, a range anchor and a top index, and leaving the drawing of rows to subclasses through
 * paintRows. The constructor registers one TableEventHandler for mouse, key, paint, focus, resize,
 * menu and dispose events. The on* methods and handleKeyDown turn input into calls to focusRow and
 * extendSelection. State changes from the public API and the mouse handlers run inside
 * runWithUpdate. runWithUpdate nests through suspendDepth, compares snapshots taken before and
 * after, and only at the outermost level notifies listeners, syncs the scroll bar and repaints.
 * Painting goes either straight to the event GC or through a cached Image that is reused while the
 * snapshot and size stay the same.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.app.gui.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TableView implements ArchiveInfo {
	private static final Logger log = LoggerFactory.getLogger("base.table");

	/**
	 * True when debug mode is off; only then do the containsAll assertions in setItems test
	 * anything, because otherwise their argument is always true.
	 */
	private static final boolean strictChecks = !DebugFlags.isDebug();

	/**
	 * Fallback passed to the property's resolve on platforms other than GTK; it is false whenever
	 * DPI auto-scaling is active.
	 */
	public static final boolean defaultUseImageBuffer = !ScaleUtil.dpiAutoScaling;

	private static final BooleanProperty useImageBufferProperty = new @QPropDescB(
			key = "ui.tablelike.useImageBuffer",
			desc = "Specifies whether Table-like components will use image buffers to reduce possibly expensive repaints.",
			def = false,
			needsRestart = false) UseImageBufferProperty();

	/**
	 * Package-visible so ScrollHideListener can test its visibility; its selection is topIndex
	 * times scrollUnit plus a remainder smaller than one row.
	 */
	final ScrollBar verticalBar;
	/**
	 * Fixed at construction; every conversion from a y coordinate to a row divides by it.
	 */
	private final int rowHeight;
	private final List<Callback2> changeListeners = new ArrayList<>();
	private final List<ChangeListener2> selectionListeners = new ArrayList<>();
	private final List<VisibleRangeListener> rangeListeners = new ArrayList<>();
	final ThemedComposite canvas;
	private final boolean useImageBuffer;
	/**
	 * Scroll bar units per row: the row height on GTK, so the bar moves in pixels, and 1
	 * elsewhere.
	 */
	private final int scrollUnit;
	private List<Object> items = new ArrayList<>();
	/**
	 * Insertion-ordered, so getSelectedItem and the focus fallbacks take the first element added,
	 * which need not be the first one in item order.
	 */
	private Set<Object> selected = new LinkedHashSet<>();
	protected int topIndex;
	@Nullable
	protected Object focused;
	@Nullable
	protected Object anchor;
	@Nullable
	private InsertPosition dropPosition;
	private int dropIndex;
	boolean noSelection;
	boolean focusVisible;
	/**
	 * Nesting depth of runWithUpdate; while it is above zero, onPaint draws nothing and listeners
	 * and repaints are deferred.
	 */
	private int suspendDepth;
	/**
	 * Set by a left press on this canvas and cleared on release, so a click's selection is applied
	 * only on mouse up.
	 */
	private boolean pressed;
	private MenuPopulator contextMenu;
	private boolean updatingScroll;
	/**
	 * Client area size captured by clampTopIndex; it sizes the image buffer, and
	 * ensureFocusVisible derives the visible row count from the height.
	 */
	private int bufferWidth;
	private int bufferHeight;
	@Nullable
	private TableState cachedState;
	Image buffer;
	private boolean singleSelection;
	boolean drawFocus = true;
	/**
	 * These three handlers are kept here instead of on the canvas, so the on* methods call them
	 * first and can stop when they set doit to false.
	 */
	private org.eclipse.swt.widgets.Listener mouseDownHandler;
	private org.eclipse.swt.widgets.Listener mouseUpHandler;
	private org.eclipse.swt.widgets.Listener contextMenuHandler;

	/**
	 * Called once per paint with only the visible slice of items, and with a copy of the selection
	 * that may include a drop target row.
	 */
	protected abstract void paintRows(List<Object> rows, Set<Object> selected, int width, int height, int rowHeight, boolean focused, Color foreground, Color selectionForeground, Color focusForeground, Color background, Color focusBackground, Color selectionBackground, GC gc, Event event);

	/**
	 * Fills the hover tip for the row at horizontal position x; clearing the fit flag disables the
	 * tip.
	 */
	protected abstract void fillRowPreview(Object obj, int x, CellRenderer2 renderer, BooleanFlag fit);

	protected TableView(Composite parent) {
		this(parent, SWT.NONE);
	}

	protected TableView(Composite parent, int style) {
		canvas = new ThemedComposite(this, parent, style);
		Display canvasDisplay = canvas.getDisplay();
		canvas.setBackground(canvasDisplay.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		ThemeHelper.setSkinClass("table", canvas);
		verticalBar = canvas.getVerticalBar();
		verticalBar.setMinimum(0);
		verticalBar.setVisible(false);
		// On GTK the default is on only when the device zoom setting reads 100; elsewhere it is
		// defaultUseImageBuffer, and the chosen value is passed to resolve.
		useImageBuffer = useImageBufferProperty.resolve(Platform2.isGtk() ? Settings.getInt("org.eclipse.swt.internal.deviceZoom", 100, 200, 100) == 100 : defaultUseImageBuffer);
		GC initGC = new GC(canvas);
		try {
			int fontHeight = initGC.getFontMetrics().getHeight();
			// Rounds the font height up to an even number and adds padding above and below; for
			// example, a font height of 15 with padding 3 gives 15 + 1 + 6 = 22.
			rowHeight = fontHeight + fontHeight % 2 + 2 * ScaleUtil.getPadding(canvas);
		} finally {
			initGC.dispose();
		}
		topIndex = 0;
		// Must be set before any runWithUpdate, because updateScrollBar divides by it.
		scrollUnit = Platform2.isGtk() ? rowHeight : 1;
		// Here the clamp computes max(0, min(0, 0 - visible)) = 0, which equals topIndex, so no
		// update runs; the call only records the initial client area size.
		clampTopIndex();
		final TableEventHandler handler = new TableEventHandler(this);
		canvas.addListener(SWT.MouseDown, handler);
		canvas.addListener(SWT.Paint, handler);
		canvas.addListener(SWT.Traverse, handler);
		canvas.addListener(SWT.KeyDown, handler);
		canvas.addListener(SWT.Resize, handler);
		canvas.addListener(SWT.FocusIn, handler);
		canvas.addListener(SWT.FocusOut, handler);
		canvas.addListener(SWT.MouseUp, handler);
		canvas.addListener(SWT.MenuDetect, handler);
		canvas.addListener(SWT.Dispose, handler);
		if (Platform2.isGtk()) {
			ScrollHideListener scrollHide = new ScrollHideListener(this);
			canvas.addListener(SWT.MouseExit, scrollHide);
			canvas.addListener(SWT.MouseHover, scrollHide);
		}
		final HoverTip tip = new HoverTip(canvas);
		tip.setDelay(10000);
		tip.setOffset(rowHeight);
		// Maps the pointer's y to a row; past the last row the tip content is cleared.
		tip.setProvider((point) -> {
			RichTextBuilder tipText = new RichTextBuilder();
			Object item = getItem(topIndex + point.y / rowHeight);
			if (item == null) {
				tip.setContent((RichTextBuilder) null);
				return;
			}
			BooleanFlag fit = new BooleanFlag(true);
			fillRowPreview(item, point.x, tipText, fit);
			tip.setEnabled(fit.get());
			tip.setContent(tipText);
		});
		verticalBar.addListener(SWT.Selection, (event) -> {
			runWithUpdate(() -> {
				// Converts the bar position back to a row; for example, with scrollUnit 22 a
				// selection of 70 gives topIndex 3, and the remainder is dropped.
				topIndex = verticalBar.getSelection() / scrollUnit;
			});
		});
	}

	@Override
	public boolean isDisposed() {
		return canvas.isDisposed();
	}

	protected void onPaintStart(int startIndex, int endIndex, List<Object> items, int width, int height, GC gc, Event event) {
	}

	protected void onPaintEnd() {
	}

	/**
	 * With two or more selected items, walks items so the result follows list order, and stops as
	 * soon as every selected item has been found.
	 */
	public List<Object> getSelectedItems() {
		if (selected.isEmpty()) {
			return Collections.emptyList();
		} else if (selected.size() == 1) {
			return Collections.singletonList(selected.iterator().next());
		} else {
			List<Object> result = new ArrayList<>(selected.size());
			for (Object item : items) {
				if (selected.contains(item)) {
					result.add(item);
					if (result.size() == selected.size()) {
						break;
					}
				}
			}
			return result;
		}
	}

	public Control getControl() {
		return canvas;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * A read-only view of the current list object; setItems installs a new list, so a view taken
	 * earlier keeps showing the old items.
	 */
	public List<Object> getItems() {
		return Collections.unmodifiableList(items);
	}

	public boolean setItems(@NotNull List<Object> newItems, boolean focusFirst, @Nullable RowData restore) {
		return setItems(newItems, focusFirst, restore, new AcceptAllCompositeCheck());
	}

	/**
	 * Returns false without any update when the new list equals the current one. When restore
	 * describes exactly these items, selection, focus, anchor and top index come from it;
	 * otherwise the selection returned by replaceItems is kept. Focus then falls back to the first
	 * selected item, or else to the first item, and the anchor falls back to the focus. An empty
	 * list clears focus and anchor and resets the top index.
	 */
	public boolean setItems(@NotNull List<Object> newItems, boolean focusFirst, @Nullable RowData restore, @Nullable CompositeCheck check) {
		if (newItems.equals(items)) {
			return false;
		} else {
			runWithUpdate(() -> {
				boolean modified;
				IndexPair<Set<Object>, Boolean> selectedIxPair = replaceItems(newItems, items, selected);
				if (restore != null && newItems.equals(restore.items)) {
					Assertions.check(!strictChecks || newItems.containsAll(restore.keys));
					selected = new LinkedHashSet<>(restore.keys);
					modified = false;
					focused = restore.focus;
					anchor = restore.anchor;
					topIndex = restore.count;
				} else {
					Assertions.check(!strictChecks || newItems.containsAll(selectedIxPair.first));
					selected = new LinkedHashSet<>(selectedIxPair.first);
					modified = selectedIxPair.second;
				}
				boolean updateFocus = focusFirst;
				if (newItems.size() > 0) {
					if (selected.size() > 0 && !selected.contains(focused)) {
						focused = selected.iterator().next();
					} else if (focused == null || !newItems.contains(focused)) {
						if (selected.size() == 1) {
							focused = selected.iterator().next();
							updateFocus = true;
						} else {
							focused = newItems.get(0);
						}
					}
					if (anchor == null || !newItems.contains(anchor)) {
						anchor = focused;
					}
				} else {
					anchor = null;
					focused = null;
					setTopIndex(0);
				}
				// Scrolls to the focus only when the caller asked for it, when replaceItems
				// reported a changed selection, or when focus moved onto the single selected item.
				if (updateFocus || modified) {
					ensureFocusVisible();
				}
			}, check != null ? check : new AcceptAllCompositeCheck());
			return true;
		}
	}

	/**
	 * The base version copies the list and reports an empty selection and no change, so selection
	 * is cleared unless restore applies. The pair holds the selection to keep and whether it was
	 * modified.
	 */
	protected IndexPair<Set<Object>, Boolean> replaceItems(@NotNull List<Object> items, List<Object> oldItems, @NotNull Set<Object> selected) {
		this.items = new ArrayList<>(items);
		return new IndexPair<>(Collections.emptySet(), Boolean.FALSE);
	}

	public void addSelectionListener(ChangeListener2 listener) {
		selectionListeners.add(listener);
	}

	@Nullable
	public Object getSelectedItem() {
		return CollectionUtil.first(selected);
	}

	public void setSelectedItems(boolean ensureVisible, Object... objects) {
		setSelectedItems(ensureVisible, Arrays.asList(objects));
	}

	/**
	 * Focus goes to whichever of the given objects comes first in item order, and the anchor moves
	 * with it only when the focus actually changes; for example, with items [a, b, c] and objects
	 * {c, b}, focus becomes b. An empty collection clears the selection but leaves focus
	 * unchanged.
	 */
	public void setSelectedItems(boolean ensureVisible, Collection<Object> objects) {
		Assertions.check(items.containsAll(new HashSet<>(objects)));
		runWithUpdate(() -> {
			if (objects.size() > 0) {
				Object actualFocused = null;

				for (Object item : items) {
					if (objects.contains(item)) {
						actualFocused = item;
						break;
					}
				}

				if (actualFocused != focused) {
					focused = actualFocused;
					anchor = actualFocused;
				}
			}

			selected = new LinkedHashSet<>(objects);
			if (ensureVisible && objects.size() > 0) {
				ensureFocusVisible();
			}

		});
	}

	public void addDoubleClickListener(DoubleClickListener listener) {
		canvas.addListener(SWT.MouseDoubleClick, (event) -> {
			// Clicks below the last row map to no item and are ignored.
			Object item = getItem(topIndex + event.y / rowHeight);
			if (item != null) {
				listener.notifyDoubleClick(item);
			}

		});
	}

	public void addVisibleRangeListener(VisibleRangeListener listener) {
		rangeListeners.add(listener);
	}

	public void refresh() {
		redraw();
	}

	public void setContextMenu(MenuPopulator populator) {
		contextMenu = populator;
	}

	/**
	 * The row comes from y. The horizontal part divides x by the row height, and the vertical part
	 * is y within the row; for example, with rowHeight 20, topIndex 2 and point (45, 65), this
	 * gives row 5, x 2 and y 5.
	 */
	@Nullable
	public CellLocation getCellAt(int x, int y) {
		Object rawItem = getItem(y / rowHeight + topIndex);
		if (rawItem == null) {
			return null;
		} else {
			int itemX = x / rowHeight;
			int itemY = y % rowHeight;
			return new CellLocation(rawItem, itemX, itemY);
		}
	}

	public int getRowHeight() {
		return rowHeight;
	}

	@Nullable
	public Object getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		} else {
			return null;
		}
	}

	public void setTopIndex(int topIndex) {
		// Does nothing when the value is unchanged; otherwise the index must lie inside the items,
		// or be 0 when the list is empty.
		if (topIndex != this.topIndex) {
			if (items.isEmpty()) {
				Assertions.check(topIndex == 0);
			} else {
				Assertions.check(topIndex >= 0 && topIndex < items.size());
			}

			runWithUpdate(() -> {
				this.topIndex = topIndex;
			});
		}
	}

	public int getVisibleRowCount() {
		// Never below 1, even when the canvas is shorter than one row.
		return Math.max(1, canvas.getSize().y / rowHeight);
	}

	protected void handleKeyDown(Event e) {
		if (e.doit) {
			// On platforms other than Mac, any key code with bits outside these modifier masks
			// makes the focus rectangle visible.
			if ((e.keyCode & ~(SWT.MOD1 | SWT.MOD2 | SWT.MOD4)) != 0 && !Platform2.isMac()) {
				focusVisible = true;
			}

			// Navigation is skipped while MOD3 or MOD4 is held, and on Mac also while MOD1 is
			// held.
			if ((e.stateMask & (SWT.MOD3 | SWT.MOD4)) == 0) {
				boolean ctrl = (e.stateMask & SWT.MOD1) != 0;
				if (!ctrl || !Platform2.isMac()) {
					boolean shift = (e.stateMask & SWT.SHIFT) != 0;
					if (e.keyCode == SWT.ARROW_DOWN) {
						moveFocus(1, ctrl, shift);
						e.doit = false;
					} else if (e.keyCode == SWT.ARROW_UP) {
						moveFocus(-1, ctrl, shift);
						e.doit = false;
					} else if (e.keyCode == SWT.PAGE_DOWN) {
						// Pages by one row less than a screen, so one row stays in view; for
						// example, 10 visible rows move the focus by 9.
						moveFocus(Math.max(1, getVisibleRowCount() - 1), ctrl, shift);
						e.doit = false;
					} else if (e.keyCode == SWT.PAGE_UP) {
						moveFocus(-Math.max(1, getVisibleRowCount() - 1), ctrl, shift);
						e.doit = false;
					} else if (e.keyCode == SWT.HOME) {
						focusRow(0, ctrl, shift);
						e.doit = false;
					} else if (e.keyCode == SWT.END) {
						focusRow(items.size() - 1, ctrl, shift);
						e.doit = false;
					} else if (e.keyCode == 32) {
						extendSelection(ctrl, shift);
						e.doit = false;
					}

				}
			}
		}
	}

	/**
	 * Only one MouseDown and one MenuDetect handler are allowed (asserted), MouseUp handlers are
	 * chained, and all other event types go straight to the canvas.
	 */
	public void addListener(int eventType, org.eclipse.swt.widgets.Listener listener) {
		if (eventType == SWT.MouseDown) {
			Assertions.check(mouseDownHandler == null);
			mouseDownHandler = listener;
		} else if (eventType == SWT.MouseUp) {
			mouseUpHandler = ScaleUtil.chain(mouseUpHandler, listener);
		} else if (eventType == SWT.MenuDetect) {
			Assertions.check(contextMenuHandler == null);
			contextMenuHandler = listener;
		} else {
			canvas.addListener(eventType, listener);
		}
	}

	protected boolean isSelectionEnabled() {
		return !noSelection;
	}

	protected void paint(Event event) {
		Rectangle bounds = canvas.getClientArea();
		int width = bounds.width;
		int height = bounds.height;
		int startIndex = topIndex;
		// Includes one partial row below the full ones; for example, with height 100, rowHeight
		// 22, topIndex 5 and 40 items, endIndex is min(39, 5 + 4 + 1) = 10.
		int endIndex = Math.min(items.size() - 1, startIndex + height / rowHeight + 1);
		GC gc = event.gc;
		if (!Platform2.isWindows()) {
			ScaleUtil.enableAntialias(gc);
		}

		Rectangle clipping = gc.getClipping();
		gc.setBackground(canvas.getBackground());
		gc.fillRectangle(clipping);
		Color foreground = isSelectionEnabled() ? canvas.selectionForeground : canvas.unfocusedSelectionForeground;
		Color selectionForeground = isSelectionEnabled() ? canvas.selectionBackground : canvas.lineColor;
		long start = System.currentTimeMillis();
		onPaintStart(startIndex, endIndex, items, width, rowHeight, gc, event);

		try {
			long preRenderTime = System.currentTimeMillis();
			// A copy, so the drop target row can be painted highlighted without changing the real
			// selection.
			Set<Object> selected = new HashSet<>(this.selected);
			if (dropIndex >= 0 && dropPosition == InsertPosition.at && dropIndex < items.size()) {
				selected.add(items.get(dropIndex));
			}

			paintRows(
					startIndex <= endIndex
							? items.subList(startIndex, endIndex + 1)
							: Collections.emptyList(),
					selected, width, height, rowHeight, drawFocus,
					canvas.foreground, canvas.selectionForeground,
					foreground,
					canvas.getBackground(), canvas.selectionBackground,
					selectionForeground, gc, event
			);
			if (log.isDebugEnabled()) {
				long paintEnd = System.currentTimeMillis();
				log.info("Repaint took " + (paintEnd - start) + "ms (preparation " + (preRenderTime - start) + "ms, painting " + (paintEnd - preRenderTime) + "ms)");
			}

			if (dropIndex >= 0 && dropPosition != null && dropPosition != InsertPosition.at) {
				int y;
				// For example, with dropIndex 7, topIndex 5 and rowHeight 22, the marker sits at y
				// 43 for "before" and at y 65 for "after".
				int relIndex = dropIndex - topIndex;
				if (dropPosition == InsertPosition.before) {
					y = relIndex * rowHeight - 1;
				} else {
					Assertions.check(dropPosition == InsertPosition.after);
					y = (relIndex + 1) * rowHeight - 1;
				}

				drawDropMarker(width, gc, y);
			}

			// A dotted focus rectangle is drawn only when selection is disabled, and only for a
			// focus row at or below the top row.
			if (focusVisible && noSelection) {
				int focusIndex = items.indexOf(focused);
				if (focusIndex >= topIndex) {
					gc.setLineDash(new int[]{1, 1});
					gc.drawRectangle(0, (focusIndex - topIndex) * rowHeight, width - 1, rowHeight - 1);
				}
			}

		} finally {
			onPaintEnd();
		}

	}

	final void onPaint(Event event) {
		// Does nothing while a runWithUpdate is in progress.
		if (suspendDepth <= 0) {
			if (!useImageBuffer) {
				paint(event);
			} else {
				TableState state = snapshot();
				// Rebuilds the image when there is no cached state or buffer, when the snapshot
				// differs, or when the buffer size no longer matches the recorded client area.
				if (cachedState == null || buffer == null || !TableState.sameState(cachedState, state) || buffer.getBounds().width != bufferWidth || buffer.getBounds().height != bufferHeight) {
					if (buffer != null) {
						buffer.dispose();
					}

					buffer = new Image(event.display, bufferWidth, bufferHeight);
					GC oldGc = event.gc;
					// Swaps a GC on the image into the event so paint draws off-screen; the
					// finally block restores the caller's GC before the image is copied to it.
					event.gc = new GC(buffer);

					try {
						paint(event);
					} finally {
						event.gc.dispose();
						event.gc = oldGc;
					}

					cachedState = state;
				}

				event.gc.drawImage(buffer, 0, 0);
			}
		}
	}

	final void onTraverse(Event event) {
		switch (event.detail) {
			case SWT.TRAVERSE_ESCAPE:
			case SWT.TRAVERSE_RETURN:
			case SWT.TRAVERSE_PAGE_NEXT:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
			case SWT.TRAVERSE_TAB_NEXT:
			case SWT.TRAVERSE_TAB_PREVIOUS:
				// Lets these traversals leave the control; other traversal details keep the doit
				// value the event already carried.
				event.doit = true;
		}

	}

	final void onMouseDown(Event e) {
		if (DebugFlags.verbose) {
			log.trace("mouse down " + e.button + ", " + Integer.toHexString(e.stateMask & SWT.MODIFIER_MASK));
		}

		// An external handler runs first, and clearing doit stops the built-in handling.
		if (mouseDownHandler != null) {
			mouseDownHandler.handleEvent(e);
			if (!e.doit) {
				return;
			}
		}

		int index = topIndex + e.y / rowHeight;
		if (index >= 0) {
			if ((e.stateMask & (SWT.MOD3 | SWT.MOD4)) == 0) {
				boolean shift = (e.stateMask & SWT.SHIFT) != 0;
				boolean ctrl = (e.stateMask & SWT.MOD1) != 0;
				// A left press only records the press and captures the mouse; selection waits for
				// mouse up, except shift, which extends the range at once.
				if (e.button == 1) {
					pressed = true;
					this.getControl().setCapture(true);
					if (shift) {
						runWithUpdate(() -> {
							focusRow(index, ctrl, true);
							if (ctrl) {
								extendSelection(true, true);
							}

						});
					}
				} else if (e.button == 3) {
					runWithUpdate(() -> {
						handleRowClick(index, shift, ctrl);
					});
				}

			}
		}
	}

	/**
	 * A plain click on a row that is already selected keeps the whole selection and moves focus to
	 * it, while a plain click on any other row selects only that row. With ctrl or shift, focus
	 * moves and the selection is kept. Indices past the end are clamped by focusRow.
	 */
	private void handleRowClick(int index, boolean shift, boolean ctrl) {
		if (!ctrl && !shift) {
			Object rawItem = this.getItem(index);
			if (rawItem != null && selected.contains(rawItem)) {
				selectIndex(index);
			} else {
				focusRow(index, false, false);
			}
		} else {
			selectIndex(index);
		}

	}

	final void onMouseUp(Event e) {
		if (DebugFlags.verbose) {
			log.trace("mouse up " + e.button + ", " + Integer.toHexString(e.stateMask & SWT.MODIFIER_MASK) + ", " + pressed);
		}

		if (mouseUpHandler != null) {
			mouseUpHandler.handleEvent(e);
		}

		if (e.button == 1) {
			// Capture is released on every left release, even when the handler cleared doit or the
			// press started elsewhere.
			this.getControl().setCapture(false);
			if (pressed) {
				pressed = false;
				if (e.doit) {
					int index = topIndex + e.y / rowHeight;
					if (index >= 0) {
						if ((e.stateMask & (SWT.MOD3 | SWT.MOD4)) == 0) {
							// Shift releases do nothing, because the range was applied on press;
							// ctrl moves focus and then toggles the row.
							if ((e.stateMask & SWT.SHIFT) == 0) {
								boolean ctrl = (e.stateMask & SWT.MOD1) != 0;
								focusRow(index, ctrl, false);
								if (ctrl) {
									extendSelection(true, false);
								}

							}
						}
					}
				}
			}
		}
	}

	final void onMenuDetect(Event e) {
		// The event position is in display coordinates, hence toControl; a mouse-triggered menu
		// applies the right-click selection first.
		if (!Platform2.isWindows() && e.detail == SWT.MENU_MOUSE) {
			Point rawMouseLocation = new Point(e.x, e.y);
			int row = canvas.toControl(rawMouseLocation).y / rowHeight;
			int index = topIndex + row;
			Assertions.check(suspendDepth == 0);
			runWithUpdate(() -> {
				handleRowClick(index, false, false);
			});
		}

		if (contextMenuHandler != null) {
			contextMenuHandler.handleEvent(e);
			if (!e.doit) {
				return;
			}
		}

		if (contextMenu != null) {
			Point mouseLocation = new Point(e.x, e.y);
			// A keyboard-opened menu centres horizontally and goes to the top of the first
			// selected row, or to the client area's top when nothing is selected or that point is
			// off-screen.
			if (e.detail == SWT.MENU_KEYBOARD) {
				Object firstSelection = CollectionUtil.first(selected);
				Rectangle clientArea = canvas.getClientArea();
				mouseLocation.x = clientArea.x + clientArea.width / 2;
				if (firstSelection != null) {
					mouseLocation.y = (items.indexOf(firstSelection) - topIndex) * rowHeight;
					if (!clientArea.contains(mouseLocation)) {
						mouseLocation.y = clientArea.y;
					}
				} else {
					mouseLocation.y = clientArea.y;
				}
			} else {
				mouseLocation = canvas.toControl(mouseLocation);
			}

			PopupMenus.showPopupAtRelative(contextMenu, mouseLocation, canvas);
			e.doit = false;
		}
	}

	/**
	 * Returns true only when the bar's visibility flips, which makes runWithUpdate repaint even if
	 * the snapshot is unchanged.
	 */
	private boolean updateScrollBar() {
		if (updatingScroll) {
			return false;
		} else {
			updatingScroll = true;

			try {
				int visibleRowCount = getVisibleRowCount();
				int currentSelection = verticalBar.getSelection();
				long expectedSelection = Math.round((double) currentSelection / (double) scrollUnit);
				// Keeps the pixel remainder when the bar already rounds to topIndex; otherwise it
				// rebuilds from topIndex. For example, with unit 22 and selection 70, topIndex 3
				// keeps 70, while topIndex 5 gives 5 * 22 + 4 = 114.
				if (expectedSelection != (long) topIndex) {
					currentSelection = topIndex * scrollUnit + currentSelection % scrollUnit;
				}

				int itemCount = items.size();
				int pageSize = visibleRowCount * scrollUnit;
				verticalBar.setValues(currentSelection, 0, itemCount * scrollUnit, pageSize, scrollUnit, pageSize);
				boolean isVisibileOld = verticalBar.getVisible();
				// The bar is shown only when there are more items than fit.
				boolean isVisibileNew = itemCount > visibleRowCount;
				if (isVisibileOld != isVisibileNew) {
					verticalBar.setVisible(isVisibileNew);
				}

				boolean updated = isVisibileOld != isVisibileNew;
				return updated;
			} finally {
				updatingScroll = false;
			}
		}
	}

	/**
	 * Without a current focus, focus goes to row 0 and the selection is kept; otherwise the target
	 * may overshoot, because focusRow clamps it.
	 */
	private void moveFocus(int delta, boolean ctrl, boolean shift) {
		int oldIndex = items.indexOf(focused);
		if (oldIndex < 0) {
			selectIndex(0);
		} else {
			focusRow(oldIndex + delta, ctrl, shift);
		}

	}

	private void selectIndex(int index) {
		focusRow(index, true, false);
	}

	/**
	 * updateSelection keeps the existing selection, and touchRange adds the span from the anchor
	 * to the target. With neither, the selection becomes just the target row and the anchor
	 * follows it. The target is clamped; for example, 5 items and index 9 give 4. With a range but
	 * no valid anchor, a new one-row range starts at the target.
	 */
	private void focusRow(int index, boolean updateSelection, boolean touchRange) {
		if (items.isEmpty()) {
			anchor = null;
			focused = null;
		} else {
			index = Math.max(0, Math.min(items.size() - 1, index));
			focused = items.get(index);
			Set<Object> newSelected = new LinkedHashSet<>();
			if (touchRange) {
				int anchorIx = items.indexOf(anchor);
				if (anchorIx >= 0) {
					if (updateSelection) {
						newSelected.addAll(selected);
					}

					addRange(index, anchorIx, newSelected);
				} else {
					newSelected.add(focused);
					anchor = focused;
				}
			} else {
				if (updateSelection) {
					newSelected.addAll(selected);
				} else {
					newSelected.add(focused);
				}

				anchor = focused;
			}

			if (!Objects.equals(newSelected, selected)) {
				selected = newSelected;
			}

			ensureFocusVisible();
		}
	}

	/**
	 * With touchRange, adds the span from the anchor to the focus; with updateSelection alone,
	 * toggles the focused row; with neither, does nothing. It scrolls only when the selection
	 * actually changes.
	 */
	private void extendSelection(boolean updateSelection, boolean touchRange) {
		int focusIx = items.indexOf(focused);
		if (focusIx >= 0) {
			Set<Object> newSelected = new LinkedHashSet<>();
			if (touchRange) {
				int anchorIx = items.indexOf(anchor);
				if (anchorIx >= 0) {
					if (updateSelection) {
						newSelected.addAll(selected);
					}

					addRange(focusIx, anchorIx, newSelected);
				} else {
					newSelected.add(focused);
				}
			} else {
				if (!updateSelection) {
					return;
				}
				newSelected.addAll(selected);
				// add returns false when the row is already selected, so the row is removed
				// instead.
				if (!newSelected.add(focused)) {
					newSelected.remove(focused);
				}
			}

			if (!Objects.equals(newSelected, selected)) {
				selected = newSelected;
				ensureFocusVisible();
			}

		}
	}

	/**
	 * Inclusive of both ends, in either order.
	 */
	private void addRange(int firstIx, int lastIx, Set<Object> selection) {
		int i = Math.min(lastIx, firstIx);
		for (int max = Math.max(lastIx, firstIx); i <= max; ++i) {
			selection.add(items.get(i));
		}

	}

	/**
	 * The visible row count comes from bufferHeight, the client height recorded by the last clamp.
	 * topIndex is written directly, with no scroll bar update here. For example, with height 110,
	 * rowHeight 22 and top 10, the last visible row is 14, and focus 20 gives top 20 - 4 = 16.
	 */
	private void ensureFocusVisible() {
		if (focused != null) {
			int focusIx = items.indexOf(focused);
			int firstVisible = topIndex;
			int lastVisible = firstVisible + bufferHeight / rowHeight - 1;
			if (focusIx <= firstVisible) {
				topIndex = focusIx;
			} else if (focusIx >= lastVisible) {
				topIndex = Math.max(0, focusIx - (lastVisible - firstVisible));
			}

		}
	}

	private boolean runWithUpdate(Runnable runnable) {
		return runWithUpdate(runnable, new AcceptAllCompositeCheck());
	}

	private boolean runWithUpdate(Runnable runnable, CompositeCheck compositeDisposeCheck) {
		++suspendDepth;
		TableState oldState = this.snapshot();
		boolean doUpdate;
		try {
			// Evaluated before the change runs; the result decides only whether the repaint also
			// forces an immediate redraw.
			doUpdate = compositeDisposeCheck.accepts(canvas);
			runnable.run();
		} finally {
			// Decremented in finally, so an exception cannot leave painting suspended.
			--suspendDepth;
		}

		Assertions.check(suspendDepth >= 0);
		if (suspendDepth > 0) {
			return false;
		} else {
			if (singleSelection && selected.size() > 1) {
				selected = Collections.singleton(selected.iterator().next());
			}

			// Compared by identity, because replaceItems always installs a new list object.
			boolean itemsChanged = items != oldState.items;
			boolean recalculateScroll = itemsChanged || topIndex != oldState.count;
			boolean selectionChanged = !Objects.equals(selected, oldState.keys);
			TableState newState = this.snapshot();
			boolean doRepaint = !TableState.sameState(oldState, newState);
			// The non-short-circuit "|" makes the scroll bar sync even when a repaint is already
			// due.
			boolean doRepaint2 = doRepaint | updateScrollBar();
			if (selectionChanged) {

				for (final ChangeListener2 listener : selectionListeners) {
					listener.notifyChanged();
				}
			}

			if (recalculateScroll) {

				for (final VisibleRangeListener listener : this.rangeListeners) {
					// Reports the top row and the top row plus the number of whole rows that fit
					// in the canvas.
					listener.notifyVisibleRangeChanged(topIndex, topIndex + this.canvas.getSize().y / rowHeight);
				}
			}

			if (itemsChanged) {

				for (final Callback2 listener : changeListeners) {
					listener.execute();
				}
			}

			if (!doRepaint2) {
				return false;
			} else {
				repaintCanvas(doUpdate);
				return true;
			}
		}
	}

	@NotNull
	private TableState snapshot() {
		return new TableState(items, selected, topIndex, focused, anchor, dropIndex, dropPosition, noSelection, focusVisible);
	}

	private void redraw() {
		repaintCanvas(true);
	}

	private void repaintCanvas(boolean alsoUpdate) {
		if (log.isDebugEnabled()) {
			log.debug("repaint triggered", new Exception());
		}

		// Always drops the cached buffer state, so even without a redraw here the next buffered
		// paint redraws into the image.
		cachedState = null;
		if (alsoUpdate) {
			canvas.redraw();
			canvas.update();
		}

	}

	final void clampTopIndex() {
		// Keeps the last page full; for example, with 50 items, 10 visible rows and top 45, the
		// top becomes 40.
		setTopIndex(Math.max(0, Math.min(topIndex, this.getItemCount() - this.getVisibleRowCount())));
		Rectangle bounds = canvas.getClientArea();
		bufferWidth = bounds.width;
		bufferHeight = bounds.height;
	}

	private static void drawDropMarker(int width, GC gc, int y) {
		gc.setBackground(gc.getForeground());
		int size = 3;
		gc.fillPolygon(new int[]{-1, y - 4, 4, y, 4, y + 2, -1, y + 2 + 4});
		gc.fillPolygon(new int[]{width, y - 4, width - 4, y, width - 4, y + 2, width, y + 2 + 4});
		gc.drawRectangle(0, y, width, 1);
	}
}
