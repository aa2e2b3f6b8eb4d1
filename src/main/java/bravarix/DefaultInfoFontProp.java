/*
 * Declares the boolean property ui.fonts.useDefaultAsInfo, default false; when true, UiResources
 * returns the system font as the info font.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class DefaultInfoFontProp extends @QPropDescB(key = "ui.fonts.useDefaultAsInfo",
        def = false,
        desc = "By default, the info font is made a little bit smaller than the default system font. " +
                "When set to `true`, the default font is also used as the info font.") BooleanProperty
{
}
