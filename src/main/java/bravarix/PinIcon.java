/*
 * Pin icon on a 12 by 10 unit grid. The base is a polyline drawn with a line width equal to the
 * scale. The pin head is a polygon filled in a coordinate system that is moved and turned by 15
 * degrees.
 */
package bravarix;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;

public class PinIcon extends AbstractIcon {

    public PinIcon( final int scale ) {
        super( 12,10, scale );
    }

    @Override
    protected void paintIcon( final int x, final int y, final GC gc, final Display display ) {
        final int oldLineWidth = gc.getLineWidth();
        try {
            gc.setLineWidth( scale );
            // Last pixel row of the icon: at scale 2 and y 0, bottom is 0 + 20 - 1 = 19.
            final int bottom = y + heightUnits * scale -1;
            gc.drawPolyline( new int[] {
                x, bottom,
                x + scale, bottom - 5* scale + 4,
                x + scale, bottom,
                x + 2* scale, bottom - 3* scale + 3,
                x + 2* scale + 2, bottom - 3* scale + 3,
                x + 2* scale + 1, bottom,
                x + 6* scale, bottom,
            } );

            // Transform holds a native resource and is disposed in finally. The GC transform is
            // reset to identity before that happens.
            final Transform transform = new Transform( display );
            try {
                transform.translate( x + ( widthUnits/2f + 3 ) * scale, y - ( scale -1 ) );
                transform.rotate( 15f );
                gc.setTransform( transform );
                gc.fillPolygon( new int[] {
                    -scale, 0,
                    2* scale, 0,
                    2* scale, 6* scale,
                    scale - 1, 10* scale,
                    -scale, 6* scale
                } );
                gc.setTransform( null );
            } finally {
                transform.dispose();
            }
        } finally {
            // The line width is restored even if painting throws.
            gc.setLineWidth( oldLineWidth );
        }
    }

}
