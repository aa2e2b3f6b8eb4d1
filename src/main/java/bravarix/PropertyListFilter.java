/*
 * Rebuilds the rows of a filtered property tree from the owning dialog's property list. A non-null
 * filter expression keeps properties whose name or description matches it; with no expression only
 * modified properties are kept. The result is pushed into the tree, and its rows are then replaced
 * with themselves.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PropertyListFilter extends TableFilter {
    PropertyListFilter(PropertiesDialog owner, TableModel viewModel, FilteredTree tree, TableOptions options) {
        super(viewModel, tree, options);
        this.owner = owner;
    }

    @Override
    protected void updateResults(@Nullable String filterRegExp, boolean searchCaseSensitive, boolean searchWholeWord, @NotNull FilteredTree filteredTree) {
        // A null list is treated as empty, and an empty list skips filtering and goes to
        // updateRows as is.
        List<Property> properties = owner.properties != null ? owner.properties : Collections.emptyList();

        if (properties.size() > 0) {
            List<Property> filteredProperties = new ArrayList<Property>(properties.size());
            if (filterRegExp != null) {
                // show filtered properties
                Predicate searchKey = PropertyMatchers.NAME.matcher(filterRegExp);
                for (Property property : properties) {
                    if (searchKey.test(property.getName()) || searchKey.test(property.getDescription())) {
                        filteredProperties.add(property);
                    }
                }
            } else {
                // show only modified properties
                for (Property p : properties) {
                    if (p.isModified()) {
                        filteredProperties.add(p);
                    }
                }
            }
            properties = filteredProperties;
        }
        filteredTree.updateRows(properties, false, true);
        filteredTree.replaceRows(filteredTree.getRows(), null);
    }

    final PropertiesDialog owner;
}
