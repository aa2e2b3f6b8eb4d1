/*
 * Declares a boolean option, on by default, that decides whether author and message are loaded for
 * annotated tags.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class LoadTagDetailsOption extends @QPropDescB(
        key = "core.tags.loadDetails",
        def = true,
        desc = "By default, SmartGit will load and display the tag author and message for annotated tags. For large repositories, this may be expensive. Set this option to `false` to skip loading this information."
) BooleanProperty {
}
