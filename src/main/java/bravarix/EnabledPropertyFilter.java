/*
 * Row filter that keeps rows passing the base filter whose item is a Property that is not
 * read-only; rows with a null item are dropped.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class EnabledPropertyFilter extends RowFilter {
    EnabledPropertyFilter(PropertiesDialog owner, Row table, ItemSelection selection) {
        super(table, selection);
        this.owner = owner;
    }

    @Override
    protected boolean accept(@NotNull Row row) {
        if (!super.accept(row)) {
            return false;
        }
        Property property = (Property) row.getItem();
        return property != null && !property.isReadOnly();
    }

    final PropertiesDialog owner;
}
