package fentemex;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Connector drawn as a straight line between its two ends, with points relative to the connector
 * as in GEPolyLineShape. It has no control points.
 */
class GELineShape extends Line2D.Float implements GEConnectorShape {

	GEConnector rel;

	public GELineShape(GEConnector r) {
		super();
		rel = r;
	}

	public int getType() {
		return GEConnector.shapeLINE;
	}

	/**
	 * Clips each end of ln to its goal's outline, under the same conditions as GEPolyLineShape;
	 * the end is clipped along the line from the already clipped start. ln is changed in place.
	 */
	public Line2D calcIntersection(Shape s, Line2D ln) {
		if ((rel.startg != null) && (rel.endg != null) && (rel.m_fullRecalc)
				&& (rel.type == GEConnector.typeCONTRIBUTION)
				&& (!rel.startg.getBounds().intersects(rel.endg.getBounds()))) {
			Point2D p = GEPen.calcIntersection(new Line2D.Double(ln.getP1(), ln.getP2()), rel.startg.getShape());
			ln.setLine(p, ln.getP2());
			p = GEPen.calcIntersection(new Line2D.Double(ln.getP2(), ln.getP1()), rel.endg.getShape());
			ln.setLine(ln.getP1(), p);
		}
		return ln;
	}

	public void setEndPoints(float _x1, float _y1, float _x2, float _y2) {
		setLine(_x1, _y1, _x2, _y2);
	}

	public void setStart(float x, float y) {
		x1 = x;
		y1 = y;
	}

	public void setEnd(float x, float y) {
		x2 = x;
		y2 = y;
	}

	public Point2D getStart() {
		return getP1();
	}

	public Point2D getEnd() {
		return getP2();
	}

	/**
	 * _x/_y are relative to the bounding box; a hit lies within 5 pixels of the line.
	 */
	public boolean contains(int _x, int _y) {
		return ptSegDist(_x + getBounds().x, _y + getBounds().y) <= 5;
	}

	public void paint(Graphics g, GEConnector r) {
		// Shifts the bounding box origin to the connector's margin.
		g.translate(GEConnector.margin - getBounds().x, GEConnector.margin - getBounds().y);
		g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
		GEPen.drawArrow(g, x1, y1, x2, y2, r);
	}

	public void evtSelected() {
	}

	public void evtUnselected() {
	}

	public Point[] getPoints() {
		return new Point[0];
	}

	public void setPoints(Object[] p) {
	}
}
