/*
 * Connects a node view to its context menu: create registers one listener for menu-detect and four
 * mouse events, then installs a handler that fills the menu. On populate, the cell under the point
 * is asked for a link id. A String id gets a menu built by the commandRunner; anything else falls
 * through to the optional delegate.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContextMenuHandler implements MenuPopulator {
	private final AbstractNodeSelector view;
	private final MenuContext context;
	private final ActionListener commandRunner;
	private final LinkResolver linkResolver;
	/**
	 * Optional fallback populator; every use checks it for null before forwarding.
	 */
	private MenuPopulator delegate;

	public static ContextMenuHandler create(@NotNull AbstractNodeSelector view, @NotNull ActionListener commandRunner,
			@NotNull MenuContext context, @NotNull CursorStack cursorStack,
			@NotNull SelectionListener selectionListener, LinkResolver linkResolver) {
		// The hand-cursor request is passed to the listener that receives the mouse events
		// registered below.
		ToggleListener toggleListener = cursorStack.newRequest(SWT.CURSOR_HAND, 100);
		Control control = view.getControl();
		ContextMenuListener menuListener = new ContextMenuListener(context, view, selectionListener, linkResolver,
				toggleListener, commandRunner, control);
		view.addListener(SWT.MenuDetect, menuListener);
		view.addListener(SWT.MouseDown, menuListener);
		view.addListener(SWT.MouseExit, menuListener);
		view.addListener(SWT.MouseMove, menuListener);
		view.addListener(SWT.MouseUp, menuListener);
		ContextMenuHandler handler = new ContextMenuHandler(view, context, commandRunner, linkResolver);
		view.setContextMenu(handler);
		return handler;
	}

	private ContextMenuHandler(AbstractNodeSelector view, MenuContext context, ActionListener commandRunner,
			LinkResolver linkResolver) {
		this.view = view;
		this.context = context;
		this.commandRunner = commandRunner;
		this.linkResolver = linkResolver;
	}

	@Override
	public void populate(@NotNull Menu menu, @Nullable Point point) {
		Control control = this.view.getControl();
		if (point != null) {
			int x = point.x;
			int y = point.y;
			CellLocation cell = this.view.getCellAt(x, y);

			if (cell != null) {
				LinkSource row = (LinkSource) cell.row;
				Object linkId = this.linkResolver.getLinkId(row, x, y, this.context, this.view,
						SelectionListener.empty(), (Integer) cell.column);
				if (!(linkId instanceof String)) {
					if (this.delegate != null) {
						this.delegate.populate(menu, point);
					}
				} else {
					// A String id replaces the delegate entirely: the menu is built only from the
					// commandRunner binding for that id.
					MenuBuilder builder = new MenuBuilder(false, menu);
					this.commandRunner.bindValue((String) linkId, null, builder, control);
				}
			} else if (this.delegate != null) {
				this.delegate.populate(menu, point);
			}
		} else {
			if (this.delegate != null) {
				this.delegate.populate(menu, point);
			}
		}
	}

	@Override
	public void onMenuDisposed(@NotNull Menu menu) {
		if (this.delegate != null) {
			this.delegate.onMenuDisposed(menu);
		}
	}

	/**
	 * Same lookup as populate, but with the caller's selection listener; returns null when no cell
	 * lies under (x, y), otherwise whatever the resolver returns, which need not be a String.
	 */
	@Nullable
	static Object findLinkId(int x, int y, MenuContext context, @NotNull AbstractNodeSelector view,
			@NotNull SelectionListener selectionListener, @NotNull LinkResolver linkResolver) {
		CellLocation cell = view.getCellAt(x, y);
		return cell == null ? null
				: linkResolver.getLinkId((LinkSource) cell.row, x, y, context, view, selectionListener,
						(Integer) cell.column);
	}
}
