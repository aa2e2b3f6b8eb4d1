/*
 * Integer property for the maximum line length, ranging 100..50000 with a default of 10000, past
 * which a file counts as binary.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class MaxLineLengthProperty extends @QPropDescI(key="text.maxLineLength", min=100, max=50000, def=10000, alternates="compare.text.maxLineLength", needsRestart=false, desc="If this line length limit is exceeded, a file is considered binary.") IntProperty {
}
