/*
 * Blocking task that builds the failure dialog from the request task's owner, proxy settings and
 * credentials, together with the message holder and the zero-based attempt number;
 * LicenseRequestTask reads the pressed button's code through getResult.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class LicenseRequestErrorDialogFactory extends BlockingTask {
	LicenseRequestErrorDialogFactory( LicenseRequestTask task, ResultCallback2< String > errorMessage, int errorCounter ) {
		this.task2 = task;
		this.errors = errorMessage;
		this.attempt = errorCounter;
	}

	final ResultCallback2< String > errors;
	final int attempt;
	final LicenseRequestTask task2;

	@NotNull
	@Override
	protected Dialog createTask() {
		return new LicenseRequestErrorDialog( "License", errors.get(), attempt, this.task2.owner, LicenseRequestTask.registerUrl, this.task2.proxySettings, this.task2.credentials );
	}

}
