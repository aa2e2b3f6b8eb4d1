/*
 * Declares the string option that docking tab folders read for the symbol of their close item,
 * with a default and one alternate value.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class CloseSymbolProp extends @QPropDescS(
		key="docktabFolder.closeSymbol",
		def="\u2716",
		alternates="\u2715",
		desc="This option configures the (unicode) symbol used to render the close item of the docking tab folder controls.")
	StringProperty {}
