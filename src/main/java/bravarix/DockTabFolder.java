package bravarix;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.QPropDescS;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * Tab folder for dockable items.
 */
public class DockTabFolder extends Composite {

	private static final int drawStyle = new @QPropDescI(
			key="docktabFolder.drawStyle",
			max=3,
			def=2,
			desc="This option configures how the docking tab folder controls will be shown.")
		DrawStyleProp()
			.getValue();

	private static final String closeSymbol = new @QPropDescS(
			key="docktabFolder.closeSymbol",
			def="\u2716",
			alternates="\u2715",
			desc="This option configures the (unicode) symbol used to render the close item of the docking tab folder controls.")
		CloseSymbolProp()
			.getValue() + " ";

	private static final int maxMouseDistance = new @QPropDescI(
			key="docktabFolder.maxMouseDownUpDistance",
			def=9,
			desc="This option configures the maximum distance between the mouse down and mouse up event so the latter still will be processed.")
		MaxMouseDistanceProp()
			.getValue();

	private Color activeColor;
	private Color inactiveColor;

	public DockTabFolder(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Sets the active color and redraws if it changed.
	 *
	 * @param color may be {@code null} to remove color
	 */
	public void setActiveColor(@Nullable Color color) {
		if (color == activeColor)
			return;
		activeColor = color;
		redraw();
	}

	/**
	 * Sets the inactive color and redraws if it changed.
	 *
	 * @param color may be {@code null} to remove color
	 */
	public void setInactiveColor(@Nullable Color color) {
		if (color == inactiveColor)
			return;
		inactiveColor = color;
		redraw();
	}
}
