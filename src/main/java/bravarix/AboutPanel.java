/*
 * Abstract about dialog with three tabs: Credits paints licence and credit text over a logo,
 * Information lists version, build date, settings path, Java runtime and maximum heap, and
 * Licensee is filled by the subclass. Subclasses supply the logo, credits, release info and
 * licence text. The constructor stores the licence, date format, paths and optional upgrade
 * handler, which createContent and the section builders read later. An upgrade button appears only
 * when a handler is given, and a reveal button only when the file revealer reports it is
 * available.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.FileRevealer;
import com.miratra.io.PathAliases;
import com.miratra.sc.application.ApplicationPaths;

public abstract class AboutPanel extends ButtonDialog {
	
	/**
	 * Upgrade handler; when null the upgrade button is left out, otherwise UpgradeAction runs it
	 * after the user confirms.
	 */
	final Runnable r;
	
	/**
	 * Formats the licence text, the free-updates date and the build date.
	 */
	private final DateFormat dateFormat;
	private final ApplicationPaths application;
	private final License licence;
	
	protected abstract String getLicenceText(License license, DateFormat dateFormat);
	
	protected abstract Image getLogo();
	
	/**
	 * Every entry must be a String, because drawShadowText casts each one and draws it on its own
	 * line.
	 */
	protected abstract List getCredits();
	
	protected abstract ReleaseInfo getInstallation();
	
	protected abstract void addLicenceSection(License license, DateFormat dateFormat, Composite parent);
	
	protected AboutPanel(@NotNull String dialogTitle, @Nullable Runnable upgradeInstallationHandler, @NotNull ApplicationPaths application,
	                     @NotNull License licence, DateFormat dateFormat, @NotNull DialogListener2 shell) {
		// Each index passed to throwNullArgument selects the argument position named in the
		// exception message.
		super(1 << 11 | 1 << 6 | 1 << 5, dialogTitle, shell);
		if (dialogTitle == null) {
			throwNullArgument(0);
		}
		if (application == null) {
			throwNullArgument(1);
		}
		if (licence == null) {
			throwNullArgument(2);
		}
		if (shell == null) {
			throwNullArgument(3);
		}
		this.r = upgradeInstallationHandler;
		this.application = application;
		this.licence = licence;
		this.dateFormat = dateFormat;
	}
	
	@NotNull
	@Override
	protected final Control createContent(@NotNull Composite parent) {
		if (parent == null) {
			throwNullArgument(4);
		}
		// Pages are added in the order Credits, Information, Licensee, which fixes the tab order.
		TabContainer tabBuilder = TabContainer.create(parent);
		addCreditsSection(tabBuilder.addPage("Credits"));
		addInformationSection(tabBuilder.addPage("Information"));
		addLicenceSection(licence, dateFormat, tabBuilder.addPage("Licensee"));
		Control control = tabBuilder.getControl();
		if (control == null) {
			throwNullArgument(5);
		}
		return control;
	}
	
	/**
	 * Entry 0 colours the main text. An entry 1, if a subclass adds one, colours a halo drawn
	 * first at four diagonal offsets.
	 */
	protected int[] getShadowColors() {
		return new int[]{SWT.COLOR_WHITE};
	}
	
	/*Region:
	 *=============================================================
	 * Credits Section
	 */
	
	private void addCreditsSection(@NotNull Composite page) {
		if (page == null) {
			throwNullArgument(6);
		}
		page.setLayout(new FillLayout());
		final Image image = getLogo();
		final Label label = new Label(page, SWT.NULL);
		label.setImage(image);
		// A font is created on every paint and disposed in finally because SWT fonts hold OS
		// resources. On macOS and other platforms font stays null and the system font, which is
		// not owned here, is used and left undisposed.
		label.addListener(SWT.Paint, (e) -> {
			Font font = null;
			if (Platform2.isWindows()) {
				font = new Font(e.display, "Verdana", 8, SWT.NORMAL);
			} else if (Platform2.isUnix() && !Platform2.isMac()) {
				font = new Font(e.display, "Sans", 7, SWT.NORMAL);
			}
			try {
				e.gc.setFont(font != null ? font : UiThread.getFonts().getSystemFont());
				e.gc.setAntialias(SWT.ON);
				final Rectangle imageBounds = image.getBounds();
				final int[] shadowColors = getShadowColors();
				// The vertical offset comes first, so the call (-1, 1) draws at x+1, y-1; these
				// four passes form the halo under the main text.
				if (shadowColors.length > 1) {
					final Color shadowColor = e.display.getSystemColor(shadowColors[1]);
					drawShadowText(e.gc, shadowColor, imageBounds.height, -1, 1);
					drawShadowText(e.gc, shadowColor, imageBounds.height, 1, 1);
					drawShadowText(e.gc, shadowColor, imageBounds.height, -1, -1);
					drawShadowText(e.gc, shadowColor, imageBounds.height, 1, -1);
				}
				final Color edgeColor = e.display.getSystemColor(shadowColors[0]);
				drawShadowText(e.gc, edgeColor, imageBounds.height, 0, 0);
			} finally {
				if (font != null) {
					font.dispose();
				}
			}
		});
	}
	
	/**
	 * Licence lines start 9 pixels times the DPI factor from the top-left corner. Credits are
	 * bottom-aligned so that the last row ends two font heights above 306 scaled pixels.
	 */
	private void drawShadowText(GC gc, Color shadowColor, int imageHeight, int offset_Y, int offset_X) {
		gc.setForeground(shadowColor);
		final int coord = 9 * ScaleUtil.getDpiFactor(getDialogShell());
		final int fontHeight = gc.getFontMetrics().getHeight();
		int licenceX = coord + offset_X;
		int licenceY = coord + offset_Y;
		if (licence != null) {
			drawText2(getLicenceText(licence, dateFormat), licenceX, licenceY, gc);
			Date date = licence.getFreeUpdatesUntil();
			if (null != date) {
				String until = licence.hasLifeLongUpdates() ? "Life-long free updates" :
						"Free Updates until " + dateFormat.format(date);
				drawText2(until, licenceX, licenceY + fontHeight, gc);
			}
		}
		final List creditsTable = getCredits();
		// Example: DPI factor 1, three credits and font height 12 give 306 - 5*12 = 246, so rows
		// are drawn at 246, 258 and 270.
		int creditRowY = 306 * ScaleUtil.getDpiFactor(getDialogShell()) - (creditsTable.size() + 2) * fontHeight + offset_Y;
		for (Object aCredit : creditsTable) {
			final String creditRow = (String) aCredit;
			drawText2(creditRow, licenceX, creditRowY, gc);
			creditRowY += fontHeight;
		}
	}
	
	private void drawText2(String text, int x, int y, GC gc) {
		// Transparent drawing leaves the background untouched, so the logo and the earlier halo
		// passes show through.
		gc.drawString(text, x, y, true);
	}
	
	/*Region:
	 *=============================================================
	 * Information Section
	 */
	
	private void addInformationSection(@NotNull Composite page) {
		if (page == null) {
			throwNullArgument(7);
		}
		Composite panel = ControlFactory.createPanel(page);
		ReleaseInfo installation = getInstallation();
		int usedVersion;
		try {
			// This is the build number recorded under the application root, compared below with
			// the release from getInstallation. Read failures become ActionException.
			usedVersion = UserBucket.readInstallation(UserBucket.getApplicationRoot()).getBuildNumber();
		} catch (IOException e) {
			throw new ActionException(e);
		}
		StringBuilder versionText = new StringBuilder();
		versionText.append(installation.getVersion());
		versionText.append(" #");
		int installedVersion = installation.getBuildNumber();
		versionText.append(installedVersion);
		// Example: version 3.2 build 45 with 40 under the root gives "3.2 #45, installed: #40" and
		// enables the upgrade button; equal builds give just "3.2 #45".
		boolean otherInstalled = usedVersion != installedVersion;
		if (otherInstalled) {
			versionText.append(", installed: #");
			versionText.append(usedVersion);
		}
		LabeledValue buildVer = LabeledValue.createWithText("Version", versionText.toString(), panel);
		Button buReveal = null;
		
		if (r != null) {
			final ButtonItem action;
			action = new UpgradeButton(this, Icons.getUpgradeImage(), "Upgrade Installation",
					installation, installedVersion);
			
			// Debug mode enables the button even when both builds match.
			action.setEnabled(otherInstalled || DebugFlags.debug);
			buReveal = action.createButton(panel);
		}
		
		LabeledValue buildDate = LabeledValue.createWithText("Build Date", dateFormat.format(installation.getReleaseDate()), panel);
		final Path applicationDir = application.getConfigDir().toAbsolutePath();
		// The label shows the aliased path, while the reveal button receives the absolute path
		// itself.
		LabeledValue settingsDir = LabeledValue.createWithText("Settings Path", PathAliases.resolvePath(applicationDir), panel);
		Button reveal = null;
		final FileRevealer handler;
		handler = new RevealErrorHandler(this);
		if (handler.isAvailable()) {
			reveal = new RevealButton(this, Icons.getRevealImage(), "Reveal",
					handler, applicationDir).createButton(panel);
		}
		TableGridLayout layout = TableGridLayout.create(panel);
		layout.addColumn();
		layout.addPixelColumn();
		layout.addFillColumn();
		layout.addPixelColumn();
		layout.addColumn();
		// Without an upgrade button the version row is a fill row and its value spans three
		// columns. With the button, the value takes one column and the button sits in column 4.
		if (buReveal != null) {
			layout.addRow();
		} else{
			layout.addFillRow();
		}
		layout.place(buildVer, layout.lastRowIndex(), 0, 1, buReveal != null ? 1 : 3);
		layout.addRow();
		if (buReveal != null) {
			// The upgrade button starts at the version row and spans three rows.
			layout.place(buReveal, layout.lastRowIndex() - 1, 4, 3, 1, false, false, false, false);
		}
		layout.place(buildDate, layout.lastRowIndex(), 0, 1, 3);
		layout.addRow();
		layout.place(settingsDir, layout.addFillRow(), 0, 1, reveal != null ? 1 : 3);
		layout.addRow();
		final LabeledValue buildJVM = LabeledValue.createWithText("Java Version",
				Settings.getProperty("java.runtime.version") +
						" (" +
						PathAliases.createDefault().resolve(Settings.getProperty("java.home")) +
						")", panel);
		layout.place(buildJVM, layout.lastRowIndex(),0, 1, 3);
		layout.addRow();
		// Reveal spans the rows of the settings path, the Java version and the maximum heap
		if (reveal != null) {
			layout.place(reveal, layout.lastRowIndex() - 2, 4, 3, 1, false, false, false, false);
		}
		// Integer division turns bytes into whole mebibytes, e.g. 4294967296 bytes gives "4096M".
		// With no set limit, maxMemory reports Long.MAX_VALUE and the shown number is huge.
		final long maxHeap = Runtime.getRuntime().maxMemory()/1024/1024;
		final String maxHeapStr = maxHeap + "M";
		final LabeledValue maxHeapLabel = LabeledValue.createWithText("Maximum Heap", maxHeapStr, panel);
		layout.place(maxHeapLabel, layout.lastRowIndex(),0, 1, 3);
	}
	
	private static void throwNullArgument(int parameter) {
		RuntimeException exception;
		String message;
		String returnMessage = "@NotNull method must not return null";
		String argumentMessage = "Argument %s for @NotNull parameter must not be null";
		switch (parameter) {
			case 5:
				message = returnMessage;
				break;
			default:
				message = argumentMessage;
				break;
		}
		Object[] params;
		switch (parameter) {
			case 5:
				params = new Object[]{};
				break;
			default:
				params = new Object[]{null};
				break;
		}
		switch (parameter) {
			case 1:
				params[0] = "2";
				break;
			case 2:
				params[0] = "3";
				break;
			case 3:
				params[0] = "5";
				break;
			case 5:
				// no params
				break;
			default:
				params[0] = "0";
		}
		String text = String.format(message, params);
		switch (parameter) {
			case 5:
				exception = new IllegalStateException(text);
				break;
			default:
				exception = new IllegalArgumentException(text);
				break;
		}
		throw exception;
	}
}
