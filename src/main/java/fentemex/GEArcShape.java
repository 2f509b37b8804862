/*
 * Connector shape drawn as an elliptical arc whose bounding box runs from the start point, its
 * top-left corner, to the end point, its opposite corner. Setting the end after the start turns it
 * into width and height, which can be negative. Painting draws a straight line between the two
 * corners and then the arc itself. Intersection, point lists and selection events are left empty.
 */
package fentemex;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

class GEArcShape extends Arc2D.Float implements GEConnectorShape {

    GEConnector  rel;

    public int getType() {
        return GEConnector.shapeARC;
    }

    public GEArcShape(GEConnector r) {
        rel = r;
        // Angles are in degrees, so the arc covers the part of the inscribed ellipse from 100 to
        // 150 degrees.
        super.setAngleStart(100.0);
        super.setAngleExtent(50.0);
    }

    public Line2D calcIntersection(Shape s, Line2D ref) {
        return null;
    }

    public void setEndPoints(float x1, float y1, float x2, float y2) {
        x = x1;
        y = y1;
        // Example: endpoints (10,20) and (40,60) give width 30 and height 40.
        width = (x2-x1);
        height = (y2-y1);
    }

    public void setStart(float _x, float _y) {
        x = _x;
        y = _y;
    }

    public void setEnd(float _x, float _y) {
        // The end is stored relative to the current x and y, so setStart must come first.
        width = _x-x;
        height = _y-y;
    }

    public Point2D getStart() {
        // The casts to int truncate toward zero, so a start of (10.7, 3.2) is reported as (10, 3).
        return new Point((int)x, (int)y);
    }

    public Point2D getEnd() {
        return new Point((int)(x+width), (int)(y+height));
    }

    public boolean contains(int _x, int _y) {
        return super.contains(_x, _y);
    }

    public void paint(Graphics g, GEConnector r) {
        g.drawLine( (int)x, (int)y, (int)(width+x), (int)(height+y) );
        ((Graphics2D)g).draw(this);
    }

    public void evtSelected() {
    }

    public void evtUnselected() {
    }

    public Point[] getPoints() {
        return null;
    }

    public void setPoints(Object[] l) {
    }
}
