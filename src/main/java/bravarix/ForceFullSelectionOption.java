/*
 * Boolean setting under key tree.forceFullSelection with default true, declared entirely through
 * the annotation on its BooleanProperty supertype; the class adds no members.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ForceFullSelectionOption
    extends @QPropDescB(
        key = "tree.forceFullSelection",
        def = true,
        desc = "Defines whether the tree views throughout the program should use \"full selection\" style. \"Full selection\" means that when " +
            "an item on a tree is selected, the selection box will fill the entire width of the tree, rather than only the item's width.")
    BooleanProperty {
}
