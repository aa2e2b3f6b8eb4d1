/*
 * Declares the string property monospaceFont.name, which UiResources reads for the monospace
 * family.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class MonospaceFontNameProp extends @QPropDescS(key = "monospaceFont.name",
        desc = "The font name that should be used for monospace\\/fixed-width font.") StringProperty
{
}
