/*
 * Draws each segment as a quadrilateral running from the anchor to the new point. The quad is
 * offset sideways by the segment vector turned a quarter turn, is drawn with strokePaint, and
 * grows the dirty bounds.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Path;

public class OrientedRectBrush extends PathBrush 
{
    public OrientedRectBrush() 
    {
        init();
    }
    @Override
    public final void drawQuad(Canvas canvas, float x, float y) 
    {
        path.reset();
        float dx = x - anchor.x;
        float dy = y - anchor.y;
        // rotate the stroke direction by a quarter turn to get the side offset
        double angle = (float) Math.PI / 2;
        // Both products use the original dx and dy, so they are taken before dx is overwritten.
        double sinDx = Math.sin(angle) * dx;
        double cosDy = Math.cos(angle) * dy;
        double cosa = Math.cos(angle);
        double sina = Math.sin(angle);
        dx = (float) (cosa * dx - sina * dy);
        dy = (float) (sinDx + cosDy);
        // From anchor (0,0) to point (10,0) the offset is about (0,10), giving corners (0,-10),
        // (0,10), (10,10) and (10,-10).
        path.moveTo(anchor.x - dx, anchor.y - dy);
        path.lineTo(anchor.x + dx, anchor.y + dy);
        path.lineTo(x + dx, y + dy);
        path.lineTo(x - dx, y - dy);
        path.lineTo(anchor.x - dx, anchor.y - dy);
        path.close();
        canvas.drawPath(path, strokePaint);
        expandBounds(path);
    }

    @Override
    public void init()
    {
        super.init();
        styleId = 0x105;
    }

}
