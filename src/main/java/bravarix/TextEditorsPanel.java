/*
 * Builds the text editor preferences panel: a tab size field, eight check options and a font
 * section in a three-column grid. createControl must run before configure, load or save, because
 * it creates the fields those methods use. load copies an EditorSettings into the controls, one
 * getter per control. save writes the controls back in the same order and can throw
 * ValidationException.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class TextEditorsPanel {
	private IntegerInputField indentSize;
	private ControlRef tabToSpaces;
	private ControlRef smartHome;
	private ControlRef homeEndToLine;
	private ControlRef leftRightLimitToLine;
	private ControlRef autoIndent;
	private ControlRef deleteWhitespace;
	private ControlRef ignoreEmptyLines;
	private ControlRef focusNextChange;
	/**
	 * The font section object exists from construction, but its control is only built inside
	 * createControl.
	 */
	final FontSettingsPanel font = new FontSettingsPanel();

	@NotNull
	Control createControl(@NotNull Composite parent) {
		Composite panel = ControlFactory.createPanel(parent);
		TableGridLayout layout = TableGridLayout.create(panel);
		// The columns are a content-sized one, a fixed pixel column and a growing one; the tab
		// size sits in the first, and each option and the font section span all three.
		layout.addColumn();
		layout.addPixelColumn();
		layout.addGrowColumn();
		indentSize = new IntegerInputField("Tab size:", "Tab size", panel, 1, 50);
		layout.place2(indentSize.getField(), layout.addRow(), 0);
		tabToSpaces = place("Insert spaces for Tab", layout, panel);
		smartHome = place("Home moves to the first non-blank character", layout, panel);
		homeEndToLine = place("Home and End stay within the line", layout, panel);
		leftRightLimitToLine = place("Left and Right stay within the line", layout, panel);
		autoIndent = place("Enter indents the new line", layout, panel);
		deleteWhitespace = place("Enter removes trailing whitespace", layout, panel);
		ignoreEmptyLines = place("Enter ignores empty lines for the indentation", layout, panel);
		focusNextChange = place("Go to the next change after taking a change", layout, panel);
		layout.place(font.createControl(panel), layout.addRow(), 0, 1, 3);
		return panel;
	}

	/**
	 * Adds one labelled option in a new row that spans the three columns, and returns it so the
	 * caller can keep a reference.
	 */
	private static ControlRef place(String label, TableGridLayout layout, Composite panel) {
		ControlRef ref = new ControlRef(label, panel);
		layout.place(ref, layout.addRow(), 0, 1, 3);
		return ref;
	}

	void configure(@NotNull ButtonGroup group) {
		// Every check option joins the group, in layout order; the tab size field is not a member.
		for (ControlRef ref : new ControlRef[]{tabToSpaces, smartHome, homeEndToLine, leftRightLimitToLine, autoIndent, deleteWhitespace, ignoreEmptyLines, focusNextChange})
			ref.addTo(group);
	}

	void load(@NotNull EditorSettings settings) {
		indentSize.setValue(settings.getIndentSize());
		tabToSpaces.setSelected(settings.isTabToSpaces());
		smartHome.setSelected(settings.isSmartHome());
		homeEndToLine.setSelected(settings.isHomeEndToLineNotDocument());
		leftRightLimitToLine.setSelected(settings.isCursorLeftRightLimitToLine());
		autoIndent.setSelected(settings.isSmartEnterAutoIndent());
		deleteWhitespace.setSelected(settings.isSmartEnterDeleteWhitespace());
		ignoreEmptyLines.setSelected(settings.isSmartEnterIgnoreEmptyLines());
		focusNextChange.setSelected(settings.isFocusNextChangeAfterTakingChange());
	}

	void save(@NotNull EditorSettings settings) throws ValidationException {
		// The tab size is written first, so a ValidationException from reading it leaves every
		// setting as it was.
		settings.setIndentSize(indentSize.getValue());
		settings.setTabToSpaces(tabToSpaces.isSelected());
		settings.setSmartHome(smartHome.isSelected());
		settings.setHomeEndToLineNotDocument(homeEndToLine.isSelected());
		settings.setCursorLeftRightLimitToLine(leftRightLimitToLine.isSelected());
		settings.setSmartEnterAutoIndent(autoIndent.isSelected());
		settings.setSmartEnterDeleteWhitespace(deleteWhitespace.isSelected());
		settings.setSmartEnterIgnoreEmptyLines(ignoreEmptyLines.isSelected());
		settings.setFocusNextChangeAfterTakingChange(focusNextChange.isSelected());
	}
}
