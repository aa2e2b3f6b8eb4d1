/*
 * Boolean setting "copyID.useUppercase", default false, no restart needed; true makes ID copying
 * use uppercase instead of lowercase characters.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

class CopyUppercaseProp extends com.miratra.q.core.prop.@QPropDescB(key = "copyID.useUppercase", def = false, needsRestart = false, desc = "Copy ID by default copies the ID using lowercase characters. To copy with uppercase characters, set this option to `true`.") BooleanProperty {
}
