/*
 * Supplies the About panel's hooks for this program: a title from the app name, the default
 * locale's date format, the program logo, an empty credits list and the build facts from
 * BuildInfo. The licence text names the licensee only. The licence section is a three-column table
 * grid filled one row at a time.
 */
package bravarix;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationPaths;

/**
 * The program's About dialog: logo with the licensee, build information and licence details.
 */
final class AboutDialog extends AboutPanel {
	AboutDialog(@NotNull ApplicationPaths application, @NotNull License license, @NotNull DialogListener2 context) {
		super("About " + UserIdentity.getAppName(), null, application, license, DateFormat.getDateInstance(), context);
	}

	@Override
	protected String getLicenceText(License license, DateFormat dateFormat) {
		return "Licensed to " + license.getName();
	}

	@Override
	protected Image getLogo() {
		return Icons.logo();
	}

	@Override
	protected List getCredits() {
		return List.of();
	}

	@Override
	protected ReleaseInfo getInstallation() {
		return BuildInfo.getInstance();
	}

	@Override
	protected void addLicenceSection(License license, DateFormat dateFormat, Composite parent) {
		final Composite panel = ControlFactory.createPanel(parent);
		final TableGridLayout layout = TableGridLayout.create(panel);
		layout.addColumn();
		layout.addPixelColumn();
		layout.addGrowColumn();
		layout.place(LabeledValue.createWithText("Name", license.getName(), panel), layout.addRow(), 0, 1, 1);
		final String email = license.getFirstEmail();
		if (email != null) {
			layout.place(LabeledValue.createWithText("Email", email, panel), layout.addRow(), 0, 1, 1);
		}
		// Rows come in the order Name, Email, Free Updates Until. A row is added only when its
		// value exists, so a missing email or update date leaves no empty row.
		final java.util.Date until = license.getFreeUpdatesUntil();
		if (until != null) {
			layout.place(LabeledValue.createWithText("Free Updates Until", dateFormat.format(until), panel), layout.addRow(), 0, 1, 1);
		}
	}
}
