/*
 * Action labelled New Window that opens another visible BravaRixView on the shared app context
 * each time it is performed.
 */
package bravarix;

import com.miratra.bravarix.AppContext;
import org.jetbrains.annotations.NotNull;

public final class NewWindowAction extends Action {
	private final AppContext appContext;

	public NewWindowAction(@NotNull AppContext appContext) {
		super("New Window");
		this.appContext = appContext;
	}

	@Override
	protected void doPerform() {
		new BravaRixView(appContext, null).setVisible(true);
	}
}
