/*
 * Menu entry holding an application context, a dialog listener and a runnable: executing it hands
 * the listener to the context's actions, performing it runs the runnable, and populating a menu
 * inserts a separator and two items from a given position.
 */
package com.miratra.bravarix;

import com.miratra.sc.application.ActionFactory;
import com.miratra.sc.application.BaseMenuEntry;

import bravarix.ActionControls;
import bravarix.DialogListener2;
import bravarix.NewWindowAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuItemEntry extends BaseMenuEntry {

	final AppContext ctx;
	final Runnable action;
	final DialogListener2 listener;

	MenuItemEntry(AppContext ctx, DialogListener2 listener2, Runnable action) {
		super();
		this.ctx = ctx;
		this.listener = listener2;
		this.action = action;
	}

	@Override
	protected void execute() {
		ctx.getActions().run(listener);
	}

	@Override
	protected void perform() {
		action.run();
	}

	@Override
	protected void populate(Menu menu, int n) {
		// Each insert takes the next index, so n = 5 puts the separator at 5, the new-window item
		// at 6 and the factory-built action at 7, ahead of any items already there.
		int index = n;
		new MenuItem(menu, SWT.SEPARATOR, index++);
		ActionControls.addMenuItem(new NewWindowAction(ctx), menu, index++);
		ActionControls.addMenuItem(ActionFactory.create(ctx.getApplication(), listener), menu, index++);
	}

}
