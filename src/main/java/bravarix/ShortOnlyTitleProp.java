/*
 * Boolean setting, on by default: whether shortening a commit message to short length stops at the
 * first empty line after text.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ShortOnlyTitleProp extends @QPropDescB( key = "log.commitMessage.shortOnlyTitle", def = true, desc = "When reducing a commit message to a short length, stop at an empty line after non-empty lines." ) BooleanProperty {
}
