/*
 * Integer setting stored under compare.innerlineChangeMaxDurationInGUIThread, default 150 ms. It
 * caps the GUI-thread time for inner-line change detection; past that, detection moves to a
 * background thread.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class InnerlineChangeDurationProp extends @QPropDescI( key = "compare.innerlineChangeMaxDurationInGUIThread",
	def = 150,
	desc = 
		"Specifies the maximum amount of time (in milliseconds) which may be spent for the detection of inner-line changes in the GUI thread. " +
			"If the specified amount of time is not sufficient, the change detection will be postponed to a background thread." ) IntProperty {
}
