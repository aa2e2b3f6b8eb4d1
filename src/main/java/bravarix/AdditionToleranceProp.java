/*
 * Declares the integer property investigate.additionTolerance, with default 1 and no restart
 * needed. BlameGenerator uses its value as the depth limit for grandparent commits when a file
 * appears added.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class AdditionToleranceProp extends @QPropDescI(
    key = "investigate.additionTolerance",
    def = 1,
    needsRestart = false,
    desc = "For the blame, in case of an addition, BravaRix will investigate the specified number of grand parent commits to" +
        " understand whether the file might have been removed immediately before and in this case continue the blame (instead" +
        " of considering the file as actually added and finish the blame)."
) IntProperty {

}
