/*
 * Declares a boolean setting, on by default and applied without restart, that switches rename
 * detection; two alternate keys are listed.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class RenameDetectionEnabled extends @QPropDescB(key = "renameDetection.enabled", def = true, needsRestart = false, desc = "Specifies whether the Git rename detection should be enabled", alternates = "renameDetection.log.enabled, log.renameDetection.enabled") BooleanProperty {
}
