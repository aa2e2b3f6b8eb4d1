/*
 * String setting for the symbol that replaces line breaks when a commit message is shortened to a
 * single line.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class LineFeedSymbolProp extends @QPropDescS( key = "log.commitMessage.lineFeedSymbol", def = " ↲ ", desc = "This is the character that is used when shortening a commit message to a single-line as replacement for line-ending." ) StringProperty {
}
