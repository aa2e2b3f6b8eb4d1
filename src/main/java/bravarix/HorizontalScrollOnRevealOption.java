/*
 * Boolean setting under key ui.tree.scrollHorizontallyOnReveal with default false, declared wholly
 * by the annotation on its supertype.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class HorizontalScrollOnRevealOption
    extends @QPropDescB(
        key = "ui.tree.scrollHorizontallyOnReveal",
        def = false,
        desc = "This option defines whether the tree control will also scroll horizontally if a tree node should be revealed programmatically.")
    BooleanProperty {
}
