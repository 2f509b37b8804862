/*
 * Static drawing helpers for connectors. One paints the end of a connection line, either a bar or
 * a filled wedge with a value label. The other finds where a line leaves a shape's outline, so a
 * connector can stop at a goal's edge.
 */
package fentemex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

class GEPen {
	
	static void drawArrow(Graphics g, double x1, double y1,	double x2, double y2, GEConnector r) {
		drawArrow(g, (int)x1, (int)y1, (int)x2, (int)y2, r);
	}
	
	/**
	 * Draws arrow for connection lines, with the connector's value label.
	 */
	static void drawArrow(Graphics g, int x1, int y1,	int x2, int y2, GEConnector r) {
		// Half-length of the composition bar, so the bar is 30px wide and always horizontal.
		double _w 		= 15;
		
		double lengthX 	= x2-x1;
		double lengthY 	= y2-y1;
		double lineLength = Math.sqrt(lengthX*lengthX + lengthY*lengthY);
		
		// A composition ends in a bar instead of an arrow head
		if (r.type==GEConnector.typeCOMPOSITION) {
			g.drawLine((int)(x2-_w),y2, (int)(x2+_w),y2);
			return;
		}
		
		int angle = 60;
        // asin gives -90..90 degrees, so the sign of x picks the side. A line heading right gives
        // 180-0-30 = 150, a 150..210 wedge pointing back left from the tip. A line heading
        // straight down gives 90-30 = 60, a 60..120 wedge above the tip.
        int startAngle = (int)Math.toDegrees(Math.asin(lengthY/lineLength));
        if (lengthX>0) startAngle = 180-startAngle-angle/2; else startAngle = startAngle-angle/2;
        
        g.fillArc(x2-12, y2-12, 24, 24, startAngle, angle);
		
		// Both angles scale to an offset of up to 50 px back along the line. Heading right gives
		// tx -50 and ty 0, so the label sits 50 px left of the tip; heading 45 degrees down-right
		// gives -25 and -25.
		double tx=(Math.asin(lengthX/lineLength));
		double ty=(Math.acos(lengthY/lineLength));

		tx=-(tx/(Math.PI/2))*50;
		ty=(ty/(Math.PI/2)-1)*50;

		g.setFont(g.getFont().deriveFont(Font.PLAIN,14));
		g.setFont(g.getFont().deriveFont(Font.BOLD));
		Color oldc = g.getColor();
		g.setColor(Color.BLACK);
		g.setClip(null);
		g.drawString(r.getValueLabel()+strSD[r.sat], ((int)(x2+tx)), ( (int)(y2+ty) ));
		g.setColor(oldc);
	}

	// Label suffix per sat value
	final static String strSD[] = { "", "S", "D" };


	static Point2D calcIntersection(Line2D line, Shape shape) {

				// Stroking the line one unit wide and subtracting the shape leaves only the part
				// outside it, and that outline's vertices are the candidates. The full line length
				// is the first distance to beat, and the winning point is truncated to int.
				Area area = new Area(new BasicStroke(1).createStrokedShape(line));
		        area.subtract(new Area(shape));

		        PathIterator pi = area.getPathIterator(null);
		        float[] coord = { 0,0,0,0,0,0};

		        Point2D endp=line.getP1();
		        double dist=endp.distance(line.getP2());

		        Point2D.Double tp=new Point2D.Double();
		        Point tp2=new Point();

		        // Keep the outline point nearest to the line's start
		        while (!pi.isDone()) {
		            pi.currentSegment(coord);
		            tp.x=coord[0];
		            tp.y=coord[1];

		            if (Math.min(dist,endp.distance(tp))!=dist) {
		            	dist=Math.min(dist,endp.distance(tp));
			            tp2.x=(int)tp.x;
			            tp2.y=(int)tp.y;
		            }
		            
		            pi.next();
		        }
		        return tp2;
	}
	
}
