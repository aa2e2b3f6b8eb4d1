package bravarix;

import org.eclipse.swt.graphics.Color;

/**
 * Takes the colour and line style of a graph connector before it is drawn.
 */
public interface PaintTarget {
	void setColor(Color color);

	void setStyle(int style);
}
