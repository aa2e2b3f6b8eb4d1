/*
 * Declares the boolean setting, default false, that TableView resolves to decide whether it paints
 * through an image buffer.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class UseImageBufferProperty extends @QPropDescB(
		key = "ui.tablelike.useImageBuffer",
		desc = "Specifies whether Table-like components will use image buffers to reduce possibly expensive repaints.",
		def = false,
		needsRestart = false) BooleanProperty {
}
