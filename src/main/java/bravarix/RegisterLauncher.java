/*
 * Holds the license store and the services the register dialog needs, and opens it through
 * RegisterDialog.open. Each call therefore builds a new dialog and repeats the already-registered
 * check. All six constructor arguments are annotated not null, so the cancel button normally shows
 * the standard cancel text.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationRestarter;

public final class RegisterLauncher {
	private final LicenseInfo licenseStore;
	private final AuthContext settings;
	private final ClientInfo serverContext;
	private final ApplicationRestarter restarter;
	private final ProcessRunner dialogHost;
	private final ExitHandler exitHandler;

	public RegisterLauncher( @NotNull final LicenseInfo licenseStore, @NotNull final AuthContext settings, @NotNull final ClientInfo serverContext, @NotNull final ApplicationRestarter restarter, @NotNull final ProcessRunner dialogHost, @NotNull final ExitHandler exitHandler ) {
		this.licenseStore = licenseStore;
		this.settings = settings;
		this.serverContext = serverContext;
		this.restarter = restarter;
		this.dialogHost = dialogHost;
		this.exitHandler = exitHandler;
	}

	@NotNull
	public LicenseInfo getLicenseStore() {
		return this.licenseStore;
	}

	public void open( @NotNull final ActionContext actionContext ) {
		RegisterDialog.open( licenseStore, settings, serverContext, restarter, dialogHost, exitHandler, actionContext );
	}
}
