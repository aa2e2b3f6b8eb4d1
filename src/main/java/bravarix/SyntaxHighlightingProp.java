/*
 * Boolean setting textEditors.syntaxHighlighting, default true, declared entirely through its
 * QPropDescB annotation on BooleanProperty.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class SyntaxHighlightingProp extends @QPropDescB(key = "textEditors.syntaxHighlighting", def = true, desc = "If `true`, text editors try to show syntax highlighting according to the file name and the configured patterns.") BooleanProperty {
}
