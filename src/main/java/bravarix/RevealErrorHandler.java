/*
 * FileRevealer whose error hook shows an asynchronous named dialog with the about panel's title
 * and context. The dialog asks the user to open the settings directory manually, without showing
 * the exception.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;

import com.miratra.io.FileRevealer;

class RevealErrorHandler extends FileRevealer {
	
	final AboutPanel panel;
	
	RevealErrorHandler(AboutPanel aboutPanel) {
		panel = aboutPanel;
	}
	
	@Override
	protected void onError(IOException exception, Path path) {
		Dialogs.showAsyncNamed("scAboutDialogSettingsRevealFailed",
				panel.getTitle(), "Could not reveal the settings directory in the " +
						getManagerName() + ".", "Please open it manually.", false,
				panel.getContext());
	}
}
