/*
 * Builds the low-level properties page and moves values between its list of Property rows and a
 * VmOptions store. loadFrom fills the list from the descriptors createProperty can map, then from
 * keys only the store holds, and refresh reruns the filter over it. The edit, reset and copy
 * actions work on the tree's row and share the list. saveTo writes back only the values that
 * differ from the store, and sets or clears the system property at once for those that need no
 * restart.
 */
package bravarix;

import com.miratra.q.core.prop.BaseProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.QPropDescS;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The page of the low-level properties: the known properties (the descriptors created so far) and
 * the keys of the properties file. The filter finds them by key or description; with no filter
 * only the modified ones show. A change to a property that needs a restart asks for one; the
 * others take effect at once.
 */
public final class PropertiesDialog implements PageFactory {
	private final int width;
	final DialogListener2 parentShell;
	/**
	 * Sorted by key with each key once; package-private so the page's actions can read it.
	 */
	final List<Property> properties = new ArrayList<>();
	/**
	 * Null until createControl, so refresh does nothing before then.
	 */
	private PropertyListFilter filter;

	public PropertiesDialog(int width, @NotNull DialogListener2 parentShell) {
		this.width = width;
		this.parentShell = parentShell;
	}

	@Override
	public String getTitle() {
		return "Low-level Properties";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		final Composite panel = ControlFactory.createPanel(parent);
		final TableModel model = TableModel.createDefault();
		final Control filterLabel = model.buildControl("Filter", panel);
		final FilteredTree tree = new FilteredTree(true, panel);
		tree.setHeaderVisible(true);
		tree.addColumn(column("Key", Property::getName));
		tree.addColumn(column("Value", Property::getCurrentText));
		// 12 rows tall; the width in pixels is turned into a count of characters.
		tree.setVisibleSize(12, width / ScaleUtil.getCharWidth(panel));
		filter = new PropertyListFilter(this, model, tree, null);

		final Row row = new Row(tree);
		// The edit action calls refresh after an edit, so the shown values and filter stay
		// current.
		final ActionBase editAction = new EnabledPropertyFilter(this, row, new ItemSelection(new PropertyProvider(this), this::refresh));
		editAction.setText("Edit");
		final ActionBase resetAction = new ResetPropertiesAction(this, row);
		final ActionBase copyAction = new CopyKeyAction(this, row, panel.getDisplay());
		final List<Button> buttons = new ArrayList<>();
		for (ActionBase action : List.of(editAction, resetAction, copyAction)) {
			action.initialize();
			buttons.add(ActionControls.createButton(action, panel));
		}
		// Activating a row runs the edit action.
		tree.addActivateListener(editAction);
		tree.addTableListener(resetAction);

		// Column 0 grows; each button adds a pixel gap column and a button column, so three
		// buttons make 7 columns, which is the span the filter and tree use below and must rise if
		// a button is added.
		final TableGridLayout layout = TableGridLayout.create(panel);
		layout.addGrowColumn();
		for (int i = 0; i < buttons.size(); i++) {
			layout.addPixelColumn();
			layout.addColumn();
		}
		layout.place(filterLabel, layout.addRow(), 0, 1, 7);
		layout.addPixelRow();
		layout.place(tree.getControl(), layout.addGrowRow(), 0, 1, 7);
		layout.addPixelRow();
		layout.addRow();
		for (int i = 0; i < buttons.size(); i++) {
			// Buttons land in columns 2, 4 and 6, after the gap columns 1, 3 and 5.
			layout.place(buttons.get(i), layout.lastRowIndex(), 2 + 2 * i);
		}
		refresh();
		return panel;
	}

	@Override
	public void configure(@NotNull ButtonGroup buttonGroup) {
	}

	void refresh() {
		// Safe to call before the page is built or after it is disposed; loadFrom relies on this.
		if (filter != null && !filter.isDisposed()) {
			filter.update(true);
		}
	}

	public void loadFrom(@NotNull VmOptions options) {
		properties.clear();
		final Set<String> keys = new HashSet<>();
		for (Object descriptor : BaseProperty.getInstances()) {
			final Property property = createProperty((BaseProperty) descriptor, options);
			// The set drops a second descriptor with a key already taken, and the loop below skips
			// store keys a descriptor already covers.
			if (property != null && keys.add(property.getName())) {
				properties.add(property);
			}
		}
		for (String key : options.getKeys()) {
			if (keys.add(key)) {
				// A key only the store knows becomes a plain text row: empty description and
				// default, no check, marked as needing a restart and not read-only.
				properties.add(new StringProperty(key, "", "", null, true, (String) options.get(key), false));
			}
		}
		properties.sort(Comparator.comparing(Property::getName));
		refresh();
	}

	public void saveTo(@NotNull VmOptions options, @NotNull BooleanFlag changes, @NotNull BooleanFlag restart) {
		boolean applyNow = false;
		for (Property property : properties) {
			final String key = property.getName();
			final String value = property.getStoredText();
			// Unchanged values are skipped, including a property unset in both, since
			// Objects.equals(null, null) is true.
			if (Objects.equals(value, options.get(key))) {
				continue;
			}
			if (value == null) {
				// A null value means the property is back at its default, so the key leaves the
				// store.
				options.remove(key);
			} else {
				options.put(key, value);
			}
			if (property.needsRestart()) {
				restart.set(true);
			} else {
				applyNow = true;
				if (value == null) {
					// A value that needs no restart takes effect at once: the system property is
					// cleared or set to match the store.
					System.clearProperty(key);
				} else {
					System.setProperty(key, value);
				}
			}
		}
		if (applyNow) {
			// resetAll runs once, after the loop, and only when some value was applied at once.
			BaseProperty.resetAll();
		}
		// changes reports whether the store as a whole is modified, not just what this call wrote.
		changes.set(options.isModified());
	}

	@Nullable
	private static Property createProperty(@NotNull BaseProperty descriptor, @NotNull VmOptions options) {
		// The annotations are read from the extends clause of the descriptor's class; the first
		// boolean, integer or string descriptor found decides the row, and a class with none of
		// them gives null and no row.
		for (Annotation annotation : descriptor.getClass().getAnnotatedSuperclass().getAnnotations()) {
			if (annotation instanceof QPropDescB) {
				final QPropDescB desc = (QPropDescB) annotation;
				return new BooleanProperty(desc.key(), desc.desc(), desc.def(), desc.needsRestart(), (String) options.get(desc.key()), isReadOnly(desc.key(), options));
			}
			if (annotation instanceof QPropDescI) {
				final QPropDescI desc = (QPropDescI) annotation;
				// The integer default becomes text, and each entry is checked against the
				// annotation's min and max.
				return new StringProperty(desc.key(), desc.desc(), String.valueOf(desc.def()), text -> checkInteger(text, desc.min(), desc.max()),
				                          desc.needsRestart(), (String) options.get(desc.key()), isReadOnly(desc.key(), options));
			}
			if (annotation instanceof QPropDescS) {
				final QPropDescS desc = (QPropDescS) annotation;
				final String stored = (String) options.get(desc.key());
				final boolean readOnly = isReadOnly(desc.key(), options);
				// Fixed options take priority over suggestions; with neither, the row is plain
				// text.
				final String choices = StringUtil.isBlank(desc.options()) ? desc.suggestions() : desc.options();
				if (StringUtil.isBlank(choices)) {
					return new StringProperty(desc.key(), desc.desc(), desc.def(), null, desc.needsRestart(), stored, readOnly);
				}
				// The flag after the choices is true only when they come from options rather than
				// suggestions.
				return new ListProperty(desc.key(), desc.desc(), desc.def(), StringUtil.splitKeepDelims(choices, ",", false),
				                        !StringUtil.isBlank(desc.options()), desc.needsRestart(), stored, readOnly);
			}
		}
		return null;
	}

	/**
	 * A value given on the command line wins over the properties file, so the page can't change it.
	 */
	private static boolean isReadOnly(@NotNull String key, @NotNull VmOptions options) {
		// With no value stored but a system property set, the row is read-only; once the store
		// holds a value, the row is editable even if a system property is set.
		return options.get(key) == null && System.getProperty(key) != null;
	}

	@Nullable
	private static String checkInteger(@NotNull String text, int min, int max) {
		try {
			final int value = Integer.parseInt(text);
			// null means valid; with min 1 and max 10, "0" gets the range message, while "abc" or
			// a number beyond the int range gets "Please enter a number.".
			return value < min || value > max ? "Please enter a number from " + min + " to " + max + "." : null;
		} catch (NumberFormatException e) {
			return "Please enter a number.";
		}
	}

	@NotNull
	private static SortableColumn column(@NotNull String id, @NotNull Function<Property, String> text) {
		// Cells and sorting use the same text, and sorting ignores case.
		return new SortableColumn(id) {
			@Override
			protected void renderCell(@NotNull Object value, @NotNull CellRenderer2 renderer) {
				renderer.append(text.apply((Property) value));
			}

			@Override
			public int compare(@NotNull Object left, @NotNull Object right, boolean reverse) {
				return CompareUtil.compare(text.apply((Property) left).compareToIgnoreCase(text.apply((Property) right)), !reverse);
			}
		};
	}
}
