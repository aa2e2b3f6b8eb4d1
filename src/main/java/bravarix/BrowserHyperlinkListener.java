/*
 * Handles hyperlink values that are URLs: setValue opens the URL in the system browser through
 * BrowserLauncher, getValue returns it unchanged, and bindValue fills a context menu with two
 * actions that each keep their own copy of the URL string.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BrowserHyperlinkListener implements ActionListener {
	@Override
	public void setValue(@NotNull String url, @Nullable Object via) {
		BrowserLauncher.open(url);
	}

	@Nullable
	@Override
	public String getValue(@NotNull String url) {
		return url;
	}

	@Override
	public void bindValue(@NotNull String url, @Nullable Object via, @NotNull MenuBuilder menu, @NotNull Control parent) {
		menu.addDefaultItem(new BrowserHyperlinkListener.OpenInBrowserItem("Open in Browser", url));
		menu.addItem(new BrowserHyperlinkListener.CopyUrlItem("Copy URL", url, parent));
	}

	class OpenInBrowserItem extends Action {
		final String url;

		OpenInBrowserItem(String label, String url) {
			super(label);
			this.url = url;
		}

		@Override
		protected void doPerform() {
			BrowserLauncher.open(this.url);
		}
	}

	class CopyUrlItem extends Action {
		final String url;
		final Control control;

		CopyUrlItem(String label, String url, Control control) {
			super(label);
			this.url = url;
			this.control = control;
		}

		@Override
		protected void doPerform() {
			ScaleUtil.copyToClipboard(this.url, this.control.getDisplay());
		}
	}
}
