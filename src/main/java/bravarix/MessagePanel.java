/*
 * Builds the themed instruction header of a dialog: a headline, a wrapping message and a small
 * status-icon cell, drawn over a one-pixel bottom rule. Until createControl has built the labels,
 * setInfo, setWarning and setError only store their text. After that, each of them calls
 * buildRuleNames, which chooses what the message label shows: an error wins over a warning, and a
 * warning wins over the info text. setHeadline writes straight to the headline label, so it must
 * only be called after createControl.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ThemeHelper;

/**
 * Dialog instructions: a headline and a text, along with an optional icon
 * and a style that makes them stand out from the rest of the dialog
 * controls.
 */
public final class MessagePanel {
	
	private final String title;
	private final Image icon;
	@NotNull
	private final Shell shell; 
	/**
	 * Both status images are fetched once at construction; buildRuleNames swaps them into the icon
	 * cell.
	 */
	private final Image warningImage;
	private final Image errorImage;
	
	private Label headlineLabel;
	private Label iconLabel;
	private Label messageLabel;
	
	/**
	 * Never null: the constructor and setInfo turn null into an empty string.
	 */
	private String info;
	@Nullable
	private String warning;
	@Nullable
	private String error;
	
	public MessagePanel(@Nullable String title, @Nullable String info, @Nullable Image icon, @NotNull Shell shell) {
		this.title = title;
		this.info = StringUtil.nullToEmpty(info);
		this.icon = icon;
		this.shell = shell;
		
		warningImage = UiImages.getWarningIcon();
		errorImage = UiImages.getErrorIcon();
	}

	public void setError(@Nullable String error) {
		this.error = error;
		buildRuleNames();
	}

	public void setWarning(@Nullable String warning) {
		this.warning = warning;
		buildRuleNames();
	}

	public void setHeadline(String headline) {
		headlineLabel.setText(MnemonicText.escape(headline));
	}

	public void setInfo(String info) {
		this.info = StringUtil.nullToEmpty(info);
		buildRuleNames();
	}
	
	public Control createControl(Composite composite) {
		Composite composite1 = new Composite(composite, SWT.NONE);
		composite1.setBackgroundMode(SWT.INHERIT_DEFAULT);
		ThemeHelper.setSkinClass("instructions", composite1);
		// Paints the bottom rule as a one-pixel band two pixels above the lower edge, across the
		// full width; if the theme defines no border color, the GC's current background is used.
		composite1.addListener(SWT.Paint, event -> {
			final Point composite1Size = composite1.getSize();
			final Color color = ThemeHelper.findColor("instructions.border", event.display);
			if (color != null)
				event.gc.setBackground(color);

			event.gc.fillRectangle(0, composite1Size.y - 2, composite1Size.x, 1);
		});
		
		headlineLabel = ControlFactory.createLabel(composite1);
		headlineLabel.setText(Localizer.translateRequired(StringUtil.nullToEmpty(title), ElementKind.dialogHeadline, shell));
		headlineLabel.setFont(UiThread.getFonts().getEmphasizedFont());
		
		messageLabel = new Label(composite1, SWT.WRAP);
		
		/*
		 * Calculate the size so that the message text is fully visible.
		 */
		String text = info.length() > 0 ? Localizer.translateRequired(info, ElementKind.dialogInfo, shell) : "";
		
		int textWidth = ControlFactory2.measureTextWidth(text, messageLabel);
		// The wrap limit is the smaller of 1000 and the primary monitor width minus 100, but never
		// less than the single-line text width plus 100. For a 1920-pixel monitor and a 400-pixel
		// text, min(1000, 1820) = 1000 and max(1000, 500) = 1000; a 1200-pixel text gives 1300.
		int maxWidth = Math.max(Math.min(1000, ScaleUtil.getUsableBounds(composite.getDisplay().getPrimaryMonitor()).width - 100), textWidth + 100);
		// Measuring a two-line sample gives the height of two text lines as size.y; the real text
		// replaces the sample right after.
		messageLabel.setText("line1\nline2");
		Point size = LayoutUtil.getPreferredSize(messageLabel);
		messageLabel.setText(text);

		// The starting width is the wider of the two-line sample and the single-line text. The
		// result is stored as the label's preferred size so the layout reserves room for the whole
		// message.
		Point size1 = ControlFactory2.computeWrappedSize(text, Math.max(size.x, textWidth), maxWidth, size.y, messageLabel, false);
		LayoutUtil.storePreferredSize(messageLabel, size1);
		
		// Half the two-line height is about one line, and it becomes the minimum height of the
		// status-icon row.
		Composite composite2 = createImagePanel(size.y / 2, composite1);
		// With an icon, the grid gets two more columns and a fill row so the icon label can span
		// the rows beside the text; otherwise the same grid is built without them.
		if (icon != null) {
			Label iconLabel = ControlFactory.createImageLabel(icon, composite1);
			TableGridLayout layout = TableGridLayout.create(composite1);

            layout.addPixelColumn();
    		layout.addPixelFillColumn();
    		layout.addFillColumn();
    		layout.addGrowColumn(size1.x);
            layout.addPixelColumn();
            layout.addColumn();
            layout.addPixelColumn();

			layout.addRow(5);
			layout.addRow();
			layout.addPixelRow();
			layout.addGrowRow(size1.y);
			layout.addFillRow();
			layout.addRow(7);

			layout.place(headlineLabel, 1, 1, 1, 3);
			layout.place(iconLabel, 1, 5, 4, 1);
			layout.place(messageLabel, 3, 3, 2, 1);
			layout.place(composite2, 3, 1, 1, 2, true, false, true, true);
		} else {
			TableGridLayout layout = TableGridLayout.create(composite1);

            layout.addPixelColumn();
    		layout.addPixelFillColumn();
    		layout.addFillColumn();
    		layout.addGrowColumn(size1.x);
            layout.addPixelColumn();

			layout.addRow(5);
			layout.addRow();
			layout.addPixelRow();
			layout.addGrowRow(size1.y);
			layout.addRow(7);

			layout.place(headlineLabel, 1, 1, 1, 3);
			layout.place(messageLabel, 3, 3);
			layout.place(composite2, 3, 1, 1, 2, true, false, true, true);
		}
		
		// Fills in the message and status icon now that the labels exist, picking up any setError,
		// setWarning or setInfo call made earlier.
		buildRuleNames();
		return composite1;
	}
	
    /**
     * Creates the status-icon cell. Its column width comes from the error image, and its row
     * height is the larger of heightOffset and that image's height.
     */
    private Composite createImagePanel(int heightOffset, Composite composite) {
		Composite composite2 = new Composite(composite, SWT.NONE);
		ThemeHelper.setSkinClass("own", composite2);
		iconLabel = ControlFactory.createLabel(composite2);
		ThemeHelper.setSkinClass("own", iconLabel);
		Rectangle bounds = errorImage.getBounds();
		TableGridLayout layout = TableGridLayout.create(composite2);
		layout.addColumn(bounds.width);
		layout.addPixelColumn2();
		layout.addRow(Math.max(heightOffset, bounds.height));
		layout.place(iconLabel, 0, 0);
		return composite2;
	}
	
    /**
     * Returns early until createControl has created messageLabel. Otherwise it translates and
     * shows the error if one is set, else the warning, else the info text with no icon; clearing
     * the error with null therefore reveals a pending warning or the info.
     */
    private void buildRuleNames() {
		if (messageLabel == null)
			return;
		
		if (error != null) {
            messageLabel.setText(Localizer.translateRequired(error, ElementKind.dialogError, shell));
			iconLabel.setImage(errorImage);
			return;
		}

		if (warning != null) {
            messageLabel.setText(Localizer.translateRequired(warning, ElementKind.dialogWarning, shell));
			iconLabel.setImage(warningImage);
			return;
		}
		
        messageLabel.setText(Localizer.translateRequired(info, ElementKind.dialogInfo, shell));
        iconLabel.setImage(null);
	}
}
