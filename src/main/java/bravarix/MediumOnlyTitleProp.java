/*
 * Boolean setting, off by default: whether shortening a commit message to medium length stops at
 * the first empty line after text.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class MediumOnlyTitleProp extends @QPropDescB( key = "log.commitMessage.mediumOnlyTitle", def = false, desc = "When reducing a commit message to a medium length, stop at an empty line after non-empty lines." ) BooleanProperty {
}
