package fentemex;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Connector drawn as a cubic spline whose points are relative to the connector, as in
 * GEPolyLineShape. The two control points are handles and are saved by getPoints/setPoints.
 */
class GESpLineShape extends CubicCurve2D.Float implements GEConnectorShape, GEMoveable {

	GEConnector rel;

	GETrackList handles = new GETrackList();

	/**
	 * The control points start on the thirds of the line, taken relative to the top-left of the
	 * two ends, so the new spline looks straight until a handle is moved.
	 */
	public GESpLineShape(GEConnector r, int _x1, int _y1, int _x2, int _y2) {
		super();
		rel = r;
		int sx = _x1 - Math.min(_x1, _x2), sy = _y1 - Math.min(_y1, _y2);
		int ex = _x2 - Math.min(_x1, _x2), ey = _y2 - Math.min(_y1, _y2);
		setCurve(sx, sy, sx + (ex - sx) / 3, sy + (ey - sy) / 3,
				sx + 2 * (ex - sx) / 3, sy + 2 * (ey - sy) / 3, ex, ey);
	}

	public int getType() {
		return GEConnector.shapeSPLINE;
	}

	/**
	 * Clips each end of ln to its goal's outline, aiming at its nearer control point, under the
	 * same conditions as GEPolyLineShape. ln is changed in place.
	 */
	public Line2D calcIntersection(Shape s, Line2D ln) {
		if ((rel.startg != null) && (rel.endg != null) && (rel.m_fullRecalc)
				&& (rel.type == GEConnector.typeCONTRIBUTION)
				&& (!rel.startg.getBounds().intersects(rel.endg.getBounds()))) {
			Point2D p = GEPen.calcIntersection(new Line2D.Double(ln.getX1(), ln.getY1(),
					ctrlx1 + rel.getX(), ctrly1 + rel.getY()), rel.startg.getShape());
			ln.setLine(p, ln.getP2());
			p = GEPen.calcIntersection(new Line2D.Double(ln.getX2(), ln.getY2(),
					ctrlx2 + rel.getX(), ctrly2 + rel.getY()), rel.endg.getShape());
			ln.setLine(ln.getP1(), p);
		}
		return ln;
	}

	public void setEndPoints(float _x1, float _y1, float _x2, float _y2) {
		x1 = _x1;
		y1 = _y1;
		x2 = _x2;
		y2 = _y2;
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
	 * _x/_y are relative to the bounding box; a hit lies within 5 pixels of the flattened curve.
	 */
	public boolean contains(int _x, int _y) {
		int px = _x + getBounds().x, py = _y + getBounds().y;
		float[] c = new float[6];
		float lx = 0, ly = 0;
		for (PathIterator pi = getPathIterator(null, 1.0); !pi.isDone(); pi.next()) {
			if (pi.currentSegment(c) != PathIterator.SEG_MOVETO
					&& Line2D.ptSegDist(lx, ly, c[0], c[1], px, py) <= 5)
				return true;
			lx = c[0];
			ly = c[1];
		}
		return false;
	}

	public void paint(Graphics g, GEConnector r) {
		// Shifts the bounding box origin to the connector's margin.
		g.translate(GEConnector.margin - getBounds().x, GEConnector.margin - getBounds().y);
		((Graphics2D) g).draw(this);
		// Arrow head follows the tangent at the end.
		GEPen.drawArrow(g, ctrlx2, ctrly2, x2, y2, r);
	}

	/**
	 * One handle for each control point: mnemonic 1 and 2.
	 */
	public void evtSelected() {
		handles.setParent(rel.getView());
		handles.setTarget(this);
		handles.setSize((int) (8 / rel.getView().getZoom()), (int) (8 / rel.getView().getZoom()));
		int ox = rel.getX() + GEConnector.margin - getBounds().x;
		int oy = rel.getY() + GEConnector.margin - getBounds().y;
		handles.addHandle(1, ox + (int) ctrlx1, oy + (int) ctrly1);
		handles.addHandle(2, ox + (int) ctrlx2, oy + (int) ctrly2);
	}

	public void evtUnselected() {
		handles.clear();
	}

	public void evtHandleMoved(GEHandle h, MouseEvent e) {
		float dx = (float) (h.deltaX() / rel.getView().getZoom());
		float dy = (float) (h.deltaY() / rel.getView().getZoom());
		if (h.mnemonic == 1) {
			ctrlx1 += dx;
			ctrly1 += dy;
		} else {
			ctrlx2 += dx;
			ctrly2 += dy;
		}
		rel.recalcLine();
	}

	public Point[] getPoints() {
		Point[] p = { new Point((int) ctrlx1, (int) ctrly1), new Point((int) ctrlx2, (int) ctrly2) };
		return p;
	}

	public void setPoints(Object[] p) {
		// Anything other than exactly two points is ignored.
		if (p.length != 2)
			return;
		ctrlx1 = ((Point) p[0]).x;
		ctrly1 = ((Point) p[0]).y;
		ctrlx2 = ((Point) p[1]).x;
		ctrly2 = ((Point) p[1]).y;
	}
}
