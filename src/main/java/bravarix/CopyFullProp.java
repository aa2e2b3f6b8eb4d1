/*
 * Boolean setting "copyID.copyFull", default false, no restart needed; true makes ID copying use
 * the full ID instead of the short one.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

class CopyFullProp extends com.miratra.q.core.prop.@QPropDescB(key = "copyID.copyFull", def = false, needsRestart = false, desc = "Copy ID by default copies the short ID (length configured by core.shortShaLength). To copy the full ID, set this option to `true`.") BooleanProperty {
}
