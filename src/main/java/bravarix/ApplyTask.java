/*
 * For each property in the set, the confirm step writes the property's current value back through
 * its typed setter and then calls refresh on the owner of the owning action. Boolean, string and
 * list properties are handled, and any other kind throws ActionException.
 */
package bravarix;

import java.util.Iterator;
import java.util.Set;

/** @noinspection Convert2Lambda */
class ApplyTask extends BackgroundTask {
  final Set entries;
  final ResetPropertiesAction owner;

  ApplyTask(ResetPropertiesAction action, Set set) {
    owner = action;
    entries = set;
  }

  @Override
  protected void onConfirm() {
    Iterator iterator = entries.iterator();

    while (iterator.hasNext()) {
      // The set is raw, so each element is cast, and an element that is not a Property throws
      // ClassCastException.
      Property property = (Property) iterator.next();

      if (property instanceof BooleanProperty) {
        BooleanProperty boolProperty = (BooleanProperty) property;
        boolProperty.setValue(boolProperty.getValue());
      } else if (property instanceof StringProperty) {
        StringProperty stringProperty = (StringProperty) property;
        stringProperty.setValue(stringProperty.getValue());
      } else {
        if (!(property instanceof ListProperty)) {
          throw new ActionException();
        }

        ListProperty listProperty = (ListProperty) property;
        listProperty.setValue(listProperty.getValue());
      }
    }

    // The refresh runs once, after the whole set. It is skipped when an unsupported property
    // throws.
    owner.owner.refresh();
  }
}
