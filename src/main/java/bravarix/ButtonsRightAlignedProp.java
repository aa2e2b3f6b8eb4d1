/*
 * Boolean property, defined through its annotation with default false, that DialogButtons resolves
 * over the display-detected alignment.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ButtonsRightAlignedProp extends @QPropDescB(key = "dialog.buttonsRightAligned", def = false, desc = "Configures whether the confirmation buttons in a dialog should be right beside the aborting button.") BooleanProperty {
}
