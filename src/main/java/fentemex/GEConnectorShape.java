/*
 * Geometry strategy behind a GEConnector, which hands it the line ends, painting, hit testing,
 * clipping, selection feedback and the control points saved in descriptors.
 */
package fentemex;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

interface GEConnectorShape
{
    public int getType();
    public void setEndPoints(float x1, float y1, float x2, float y2);
    public void setStart(float x, float y);
    public void setEnd(float x,float y);
    public Point2D getStart();
    public Point2D getEnd();
    public Rectangle getBounds();
    public boolean contains(int x, int y);
    public void paint(Graphics g, GEConnector owner);
    public void evtSelected();
    public void evtUnselected();
    /**
     * GEConnector reads the endpoints back from ln after this call and ignores the returned line.
     */
    public Line2D calcIntersection(Shape n, Line2D ln);
    public Point[] getPoints();
    public void setPoints(Object[] p);
}
