/*
 * Interprets mouse events over the node view as link hovers and link clicks. The same listener
 * instance serves MouseMove, MouseDown, MouseUp and any other event type it is registered for. A
 * click counts only when the left button is pressed and then released over the same link id;
 * pressedLink holds the pressed link between the two events. Any other event type resets the hand
 * cursor.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the links in the rows of an {@link AbstractNodeSelector}: the hand cursor and the link's
 * tooltip over them, and a click on one passed to the command runner.
 */
final class ContextMenuListener implements Listener {
	private final MenuContext context;
	private final AbstractNodeSelector view;
	private final SelectionListener selectionListener;
	private final LinkResolver linkResolver;
	private final ToggleListener handCursor;
	private final ActionListener commandRunner;
	private final Control control;
	@Nullable
	private String pressedLink;

	ContextMenuListener(@NotNull MenuContext context, @NotNull AbstractNodeSelector view, @NotNull SelectionListener selectionListener,
			@NotNull LinkResolver linkResolver, @NotNull ToggleListener handCursor, @NotNull ActionListener commandRunner, @NotNull Control control) {
		this.context = context;
		this.view = view;
		this.selectionListener = selectionListener;
		this.linkResolver = linkResolver;
		this.handCursor = handCursor;
		this.commandRunner = commandRunner;
		this.control = control;
	}

	@Override
	public void handleEvent(Event e) {
		if (e.type == SWT.MouseMove) {
			String link = findLink(e.x, e.y);
			handCursor.onChanged(link != null);
			// The tooltip is the text that commandRunner.getValue returns for the link id, and it
			// is cleared when the pointer is over no link.
			control.setToolTipText(link != null ? commandRunner.getValue(link) : null);
		} else if (e.type == SWT.MouseDown) {
			pressedLink = e.button == 1 ? findLink(e.x, e.y) : null;
		} else if (e.type == SWT.MouseUp) {
			String link = e.button == 1 ? findLink(e.x, e.y) : null;
			// Pressing on one link and releasing on another, or on no link, runs nothing.
			if (link != null && link.equals(pressedLink)) {
				commandRunner.setValue(link, null);
			}
			pressedLink = null;
		} else {
			handCursor.onChanged(false);
		}
	}

	@Nullable
	private String findLink(int x, int y) {
		Object linkId = ContextMenuHandler.findLinkId(x, y, context, view, selectionListener, linkResolver);
		// Only String link ids count as links; any other id type is treated as no link.
		return linkId instanceof String ? (String) linkId : null;
	}
}
