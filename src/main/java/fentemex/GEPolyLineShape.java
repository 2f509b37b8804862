/*
 * Connector shape made of three polygon points: start, a draggable middle and end, in the
 * connector's own coordinates. calcIntersection clips the ends to goal outlines, and paint draws
 * the polyline with its head on the last leg. Selecting the shape puts a handle on the middle
 * point; moving that handle shifts the point and has the connector recalculate its line. getPoints
 * and setPoints carry the middle point in and out.
 */
package fentemex;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

class GEPolyLineShape extends Polygon implements GEConnectorShape, GEMoveable {

	GEConnector rel;
	public int getType(){
		return GEConnector.shapePOLYLINE;
	}
	
	GETrackList handles=new GETrackList();

	/**
	 * Clips each end of ln to its goal's outline, aiming at the middle point. This only happens on
	 * a full recalc of a contribution whose end goals' bounds do not overlap; otherwise ln
	 * comes back unchanged. ln is changed in place.
	 */
	public Line2D calcIntersection(Shape s, Line2D ln) {
		
		Point2D p;
		if (
			(rel.startg!=null)&&(rel.endg!=null)&&(rel.m_fullRecalc)
			&& (rel.type==GEConnector.typeCONTRIBUTION) 
			&& (!rel.startg.getBounds().intersects(rel.endg.getBounds())) 
		) {
				// The middle point is shifted by the connector's position into ln's coordinates.
				// The start is clipped first; the end clip then uses P2, which that first step
				// leaves as it was.
				p=GEPen.calcIntersection(
						new Line2D.Double(
								ln.getP1().getX(),ln.getP1().getY(),
								xpoints[1]+rel.getX(),ypoints[1]+rel.getY()
								),
								rel.startg.getShape()
						);
				ln.setLine(p.getX(),p.getY(),ln.getP2().getX(),ln.getP2().getY());
				p=GEPen.calcIntersection(
						new Line2D.Double(
								ln.getP2().getX(),ln.getP2().getY(),
								xpoints[1]+rel.getX(),ypoints[1]+rel.getY()
								),
								rel.endg.getShape()
						);
				ln.setLine(ln.getP1().getX(),ln.getP1().getY(),p.getX(),p.getY());
		}				
		
		return ln;
	}

	public GEPolyLineShape(GEConnector r) { 
		super();
		rel=r;
		super.addPoint(0,0);
		super.addPoint(100,100);
		super.addPoint(0,0);
	}
	public GEPolyLineShape(GEConnector r, int x1, int y1, int x2, int y2) { 
		super();
		rel=r;
		super.addPoint(x1,y1);
		// The middle point lies halfway between the ends. They are given in page coordinates, the
		// points are the connector's own, so the start of the shape replaced is the offset.
		super.addPoint((int)r._shape.getStart().getX()+(x2-x1)/2,(int)r._shape.getStart().getY()+(y2-y1)/2);
		super.addPoint(x2,y2);
	}

	public void setEndPoints(float x1,float y1,float x2,float y2)
	{
		xpoints[0]=(int)x1;
		ypoints[0]=(int)y1;
		xpoints[npoints-1]=(int)x2;
		ypoints[npoints-1]=(int)y2;
 		// The points are written straight into the arrays, so invalidate must follow to drop the
 		// bounds that Polygon cached.
 		super.invalidate();
	}


	public void setStart(float x,float y)
	{
		xpoints[0]=(int)x;
		ypoints[0]=(int)y;
 		super.invalidate();
	}

	public void setEnd(float x,float y)
	{
		xpoints[npoints-1]=(int)x;
		ypoints[npoints-1]=(int)y;
 		super.invalidate();
	}

	public Point2D getStart() { return new Point2D.Float(xpoints[0],ypoints[0]); }
	public Point2D getEnd() { return new Point2D.Float(xpoints[npoints-1],ypoints[npoints-1]); }
	
	public Rectangle getBounds() { return getBoundingBox(); }
	public boolean contains(int _x, int _y) {
			Line2D.Float l=new Line2D.Float();
			for (int i=0;i<npoints-1;i++) {
	            l.setLine(	Math.min(xpoints[i+1],xpoints[i])-5,	Math.min(ypoints[i+1],ypoints[i])-5, 
	            			Math.max(xpoints[i+1],xpoints[i])+5,	Math.max(ypoints[i+1],ypoints[i])+5);
				// _x and _y are relative to the bounding box, so its origin is added back. A hit
				// needs the point inside a box 5 px around the segment and under 10 from its line.
				// For segment 0,0 to 100,0, point 50,4 hits, but 50,7 misses because the box ends
				// at y 5.
				if (	(l.getBounds().contains(_x+getBoundingBox().x,_y+getBoundingBox().y)) &&
						Line2D.ptLineDist(xpoints[i],ypoints[i],xpoints[i+1],ypoints[i+1],_x+getBoundingBox().x,_y+getBoundingBox().y)<10)
					return true;
			}
			return false;
        }

	public void paint(Graphics g, GEConnector r) {
		g.translate(GEConnector.margin-getBoundingBox().x,GEConnector.margin-getBoundingBox().y);
		g.drawPolyline(xpoints,ypoints,npoints);
		double x1,x2,y1,y2;
		x1=xpoints[npoints-2]; x2=xpoints[npoints-1]; y1=ypoints[npoints-2]; y2=ypoints[npoints-1];
		GEPen.drawArrow(g,x1,y1,   x2,y2,   r);
	}

	public void evtSelected() {
		handles.setParent(rel.getView());
		handles.setTarget(this);
		handles.setSize((int)(8/rel.getView().getZoom()),(int)(8/rel.getView().getZoom()));
		// Only inner points get handles, so the ends cannot be dragged. With three points that
		// leaves the middle, index 1, passed as the first argument.
		for (int i=1;i<npoints-1;i++) 
		{ 
			handles.addHandle(i,rel.getX()+xpoints[i]+GEConnector.margin-getBoundingBox().x,rel.getY()+ypoints[i]+GEConnector.margin-getBoundingBox().y); 
		}
		
	}
	
	public void evtUnselected() {
		handles.clear();
	}

	public void evtHandleMoved(GEHandle h, MouseEvent e) {
		// The screen delta is divided by the zoom, and the compound assignment truncates. A 3 px
		// drag at zoom 2 adds 1.5 and moves a positive point by 1.
		xpoints[h.mnemonic]+=(h.deltaX()/rel.getView().getZoom());
		ypoints[h.mnemonic]+=(h.deltaY()/rel.getView().getZoom());
		super.invalidate();
		rel.recalcLine();
	}
	
	
	public Point[] getPoints() {
		Point[] p= { new Point(xpoints[1],ypoints[1]) };
		return p; }

	public void setPoints(Object[] p) {
		if (p.length!=1) return;
		xpoints[1]=((Point)p[0]).x;
		ypoints[1]=((Point)p[0]).y;
		invalidate();
	}

	
	
}
