/*
 * Panel for two blame views shown side by side. The constructor registers the optional open action
 * and the navigation history's back and forward actions. Each side gets its own toolbar with
 * previous and next change buttons bound to its view.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Displays a {@link BlameView} and a {@link BlameView3} side-by-side.
 *
 */
public class SideBySideDiffPanel extends Disposable {
	
	private final BlameView blameView;
	private final BlameView3 blameView3;

	public SideBySideDiffPanel(@Nullable Action openFileAction, @NotNull BaseMenu mainMenu,
			@NotNull SectionLayout outerLayout, @NotNull BlameView blameView,
			@NotNull BlameView3 blameView3, @NotNull NavigationHistory navigationHistory) {
		super(mainMenu.getActions(), outerLayout);
		this.blameView = blameView;
		this.blameView3 = blameView3;

		// Open is registered only when an action is given; back and forward are always registered.
		if (openFileAction != null) {
			addAction(BaseMenu.OPEN, openFileAction);
		}
		addAction(BaseMenu.BACK, navigationHistory.getBackAction());
		addAction(BaseMenu.FORWARD, navigationHistory.getForwardAction());
	}

	public Control createLeftControl(Composite parent) {
		return WidgetFactory.createToolBar(parent, 
			ChangeNavigationAction.createPrevious(blameView),
			ChangeNavigationAction.createNext(blameView));
	}

	public Control createRightControl(Composite parent) {
		return WidgetFactory.createToolBar(parent,
			ChangeNavigationAction.createPrevious(blameView3),
			ChangeNavigationAction.createNext(blameView3));
	}

}
