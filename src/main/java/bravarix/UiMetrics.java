/*
 * Holds a set of UI layout metrics in one shared default instance built from constants; the
 * constructor is private and called only there. The spacing, size and width values are returned as
 * stored. Insets are returned as new objects: frame insets unscaled, dialog insets multiplied by
 * the DPI factor of a given control.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;

/**
 * Defines important metrics of UI elements.
 */
public class UiMetrics {
	private static UiMetrics defaultInstance =
		new UiMetrics(
			new Insets(4, 4, 3, 3),	// frameInsets
			new Insets(10, 10, 9, 9),	// dialogInsets
			10,	// horizontalSpacing
			5,	// verticalSpacing
			4,	// iconSize
			16,	// row height
			8,	// min button width
			20	// max menu width
			);

	public static UiMetrics getDefault() {
		return defaultInstance;
	}

	private final Insets frameInsets;

	private final Insets dialogInsets;

	private final int horizontalSpacing;

	private final int verticalSpacing;

	private final int iconSize;

	private final int rowHeight;

	private final int minButtonWidth;

	private final int maxMenuWidth;

	private UiMetrics(
		Insets frameInsets,
		Insets dialogInsets,
		int horizontalSpacing,
		int verticalSpacing,
		int iconSize,
		int rowHeight,
		int minButtonWidth,
		int maxMenuWidth
	) {
		// Null insets are rejected up front because both inset getters read their fields.
		if (frameInsets == null) {
			throw new NullPointerException("frameInsets must not be null");
		}

		if (dialogInsets == null) {
			throw new NullPointerException("dialogInsets must not be null");
		}

		this.frameInsets = frameInsets;
		this.dialogInsets = dialogInsets;
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
		this.iconSize = iconSize;
		this.rowHeight = rowHeight;
		this.minButtonWidth = minButtonWidth;
		this.maxMenuWidth = maxMenuWidth;
	}

	/**
	 * Returns a new Insets on each call rather than the stored object, and unlike the dialog
	 * insets it is not scaled.
	 */
	public Insets getFrameInsets() {
		return new Insets(
			frameInsets.left,
			frameInsets.top,
			frameInsets.right,
			frameInsets.bottom);
	}

	/**
	 * Example: with a DPI factor of 2, the dialog insets 10, 10, 9, 9 become 20, 20, 18, 18, while
	 * the stored values stay unscaled.
	 */
	public Insets getDialogInsets(Control owner) {
		int dpiFactor = ScaleUtil.getDpiFactor(owner);
		return new Insets(
			dialogInsets.left * dpiFactor,
			dialogInsets.top * dpiFactor,
			dialogInsets.right * dpiFactor,
			dialogInsets.bottom * dpiFactor);
	}

	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	public int getIconSize() {
		return iconSize;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public int getMinButtonWidth() {
		return minButtonWidth;
	}

	public int getMaxMenuWidth() {
		return maxMenuWidth;
	}
}
