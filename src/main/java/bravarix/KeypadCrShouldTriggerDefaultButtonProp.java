/*
 * Declares the boolean option, off by default and applied without restart, that lets keypad Enter
 * reach the default button through ControlFactory.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class KeypadCrShouldTriggerDefaultButtonProp extends @QPropDescB(
		key="controls.keypadCrShouldTriggerDefaultButton",
		def=false,
		needsRestart=false,
		desc="If this option is set to `true`, pressing the CR (Enter) key on the keypad will trigger the default button. Otherwise it will be treated as CR character.")
	BooleanProperty {}
