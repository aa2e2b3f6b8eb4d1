/*
 * Declares the integer property monospaceFont.size, limited to 5 through 40 with default 10, for
 * monospace text.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class MonospaceFontSizeProp extends @QPropDescI(key = "monospaceFont.size",
        min = 5, max = 40,
        def = 10,
        desc = "The font size that should be used for monospace\\/fixed-width font.") IntProperty
{
}
