/*
 * Shows command failures in an error dialog: both public entry points hand off to the UI thread
 * with runLater, where the dialog is built and opened. The dialog text comes from the exception's
 * message and, for a CommandException, its details.
 */
package bravarix;

import java.io.IOException;

import com.miratra.io.TextParser;

public final class ErrorReporter {
	public static void showError(CommandException e, boolean errorHandled, DialogListener2 context) {
		reportError(e, errorHandled, context);
	}

	public static void showError(IOException e, boolean errorHandled, DialogListener2 context) {
		reportError(e, errorHandled, context);
	}

	private static void reportError(Exception error, boolean errorHandled, DialogListener2 context) {
		UiThread.runLater(
				() -> buildErrorDialog(error, "Command Failed", errorHandled, context).open(DialogListener.NONE));
	}

	private static Dialog buildErrorDialog(Exception error, String title, boolean errorHandled,
			DialogListener2 context) {
		// Building the dialog must run on the UI thread, which reportError ensures by going
		// through runLater.
		UiThread.assertUiThread();
		String sub = error.getMessage();
		String details = error instanceof CommandException ? ((CommandException) error).getDetails() : null;
		String summary;
		String text;
		// With details, the message becomes the summary and the details the body, e.g. message
		// "Push" with details "Unknown host 'h'." gives summary "Push". Without details, a generic
		// summary is used and the message, possibly null, becomes the body.
		if (details != null) {
			summary = sub != null ? sub : "Executing a command has failed.";
			text = details;
		} else {
			summary = "Executing a command has failed.";
			text = sub;
		}

		TaskFactory dialog = TaskFactory.showError("dgClientException", title, summary, text, errorHandled, context);
		dialog.setIo(new TextParser(),
				HyperlinkClickHandler.DEFAULT);
		return dialog;
	}
}
