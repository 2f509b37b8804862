/*
 * A GEConnector is the on-screen relation between two GENode objects, startg and endg, and it
 * hands line geometry, painting and hit testing to a pluggable GEConnectorShape held in _shape.
 * When a node moves, recalcLine picks anchor points from the node bounds and passes them to
 * setLine, which sizes the component and gives the shape endpoints relative to it. A mouse press
 * detaches the nearer end, a drag moves the loose end in unzoomed coordinates, and a release
 * either attaches that end to the node under the pointer or removes the connector. Descriptors and
 * exportTo serialize the relation, and most methods expect both ends to be set.
 */
package fentemex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JPanel;

class GEConnector extends GEObject
{
    public GEConnector()
    {
        super(objectTypeCONNECTOR);
	init(GEConnector.typeCONTRIBUTION);
    }
    public GEConnector(int t)
    {
        super(objectTypeCONNECTOR);
	init(t);
    }
    void init(int t)
    {
        // Overwrites the objectTypeCONNECTOR passed to the super constructor, so the object
        // reports objectTypeRELATION.
        objectType = objectTypeRELATION;
        type = t;
        m_fullRecalc = true;
	// Replaces the initial _shape with a fresh line shape; no ends exist yet, so setConnector
	// skips recalcLine.
	setConnectorType(shapeLINE);
    }

    /**
     * Builds a separate GERelation model; a missing end just leaves that goal unset.
     */
    public GERelation getRelation()
    {
        GERelation r = new GERelation();
        if (startg !=null) r.setStartGoal(startg.getGoal());
        if (endg != null) r.setEndGoal(endg.getGoal());
        r.setSat(sat);
        r.setType(type);
        r.setValue(value);
        return r;
    }
    void setFullRecalc(boolean b){ m_fullRecalc = b; }
    boolean getFullRecalc(){ return m_fullRecalc; }
    public float getValue(){ return value; }
    public void setValue(float f){ value = f; }
    /**
     * Maps value to a sign index using the configured RelThreshold t: 0 for 0 up to t, 1 above t,
     * 2 for negatives down to -t, 3 below -t. With t = 0.5, 0.3 gives 0, 0.8 gives 1, -0.3 gives 2
     * and -0.8 gives 3.
     */
    public int getValueIndex()
    {
        if (value<0)
            return (value >= -GEApp.conf.getFloat("RelThreshold"))? 2 : 3;
        return (value <= GEApp.conf.getFloat("RelThreshold"))? 0 : 1;
    }
    public String getValueLabel()
    {
        if (GEApp.frame.isSolverNumeric()==true) return ""+value; 
                                            else return SatSIGN[getValueIndex()];
    }
    public XmlNode createDescriptor()
    {
        return new XmlNode("CONNECTOR");
    } 
    /**
     * Extends the base descriptor with bounds, shape kind and its control points (one for a
     * polyline, two for a spline), sat, type, end ids and value; both startg and endg must be set,
     * since their ids are read without a check.
     */
    public XmlNode getDescriptor()
    {
        XmlNode d = super.getDescriptor();
        d.add("X", getX());
        d.add("Y", getY());
        d.add("W", getWidth());
        d.add("H", getHeight());
        if (_shape instanceof GELineShape) d.add("SHAPE", shapeLINE);
        if (_shape instanceof GEPolyLineShape) {
            d.add("SHAPE", shapePOLYLINE);
            Point[] pt = _shape.getPoints();
            d.add("CTRLPOINT", pt[0].x+","+pt[0].y);
        }
        if (_shape instanceof GESpLineShape) 
        {
            d.add("SHAPE", shapeSPLINE);
            Point[] pt = _shape.getPoints();
            d.add("CTRLPOINT", pt[0].x+","+pt[0].y);
            d.add("CTRLPOINT", pt[1].x+","+pt[1].y);
        }
        d.add("SAT", sat);
        d.add("TYPE", this.type);
        d.add("STARTNODE", startg.getId());
        d.add("ENDNODE",   endg.getId());
        d.add("VALUE", getValue());
        return d;

    }
    public void setDescriptor(XmlNode nd)
    {
        XmlNode childn;
        // Missing entries default to a contribution, satNONE and VALUE 1.
        this.type = nd.item("TYPE").getInt(typeCONTRIBUTION);
        this.sat  = nd.item("SAT").getInt(satNONE);
        setValue(nd.item("VALUE").getFloat(1));
        setBounds(nd.item("X").getInt(), nd.item("Y").getInt(),
                  nd.item("W").getInt(), nd.item("H").getInt());
        // type was read first, so setStartGoal registers the relation with the right composition
        // flag.
        setStartGoal(GEApp.frame.findNodeByUID(nd.item("STARTNODE").getInt()));
        setEndGoal  (GEApp.frame.findNodeByUID(nd.item("ENDNODE").getInt()));
        // A bad or missing SHAPE entry is swallowed and the current shape stays; this must come
        // before setPoints because setConnectorType replaces _shape.
        try 
        {
            setConnectorType(nd.item("SHAPE").getInt());
        }
        catch (Exception ex)
        {
            System.out.println();
        }
        // Read control points
        ArrayList pt = new ArrayList();
        int i=0;
        // The first point is fetched by name alone and each later one by the running count i; the
        // loop stops at the first entry that does not exist, and each entry must be two
        // comma-separated integers or parseInt throws.
        for (childn = nd.item("CTRLPOINT"); childn.exists(); childn=nd.item("CTRLPOINT",i))
        {
            String[] tok = childn.getValue().split(",");
            pt.add(new Point(Integer.parseInt(tok[0]),Integer.parseInt(tok[1]))); i++;
        }
        
        // Points are applied only if at least one was read; recalcLine then rebuilds the endpoints
        // from the two nodes.
        if (i>0) _shape.setPoints(pt.toArray());
        recalcLine();
    }
    public XmlNode getRelationDescriptor()
    {
        XmlNode d = new XmlNode("RELATION");
        d.add("STARTG", startg.getId());
        return d;
    }

    /**
     * Swaps shapes without breaking selection feedback: the old shape is unselected first when
     * shown and selected, the new one gets the current endpoints, and it is reselected if needed.
     * The line is recalculated only once both nodes exist.
     */
    public GEConnectorShape setConnector(GEConnectorShape conn)
    {
	if (getView()!=null && isSelected()) _shape.evtUnselected();
        _shape = conn;
        _shape.setEndPoints(x1,y1,x2,y2);
	if (startg!=null &&
            endg!=null) recalcLine();
        if (isSelected()) _shape.evtSelected();
	return _shape;
    }
    public void setConnectorType(int type)
    {
	// Codes that match no case leave the current shape unchanged.
	switch (type)
	{
	case shapeLINE: setConnector(new GELineShape(this)); break;
	case shapePOLYLINE: setConnector(new GEPolyLineShape(this,x1,y1,x2,y2)); break;
	case shapeSPLINE: setConnector(new GESpLineShape(this,x1,y1,x2,y2));   break;
	case shapeARC: setConnector(new GEArcShape(this));  break;
	}
    }
    public int getConnectorType()
    {
	return _shape.getType();
    }
    public void paint(Graphics g)
    {
	Graphics2D g2d = (Graphics2D) g;
        // Contributions get a dashed stroke with 2-pixel dashes, while compositions keep the
        // stroke already on the Graphics.
        if (type == GEConnector.typeCONTRIBUTION)
        {
            BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {2.0f}, 0.f);
            g2d.setStroke(stroke);
        }
	g2d.setColor(getForeColor());
	_shape.paint(g2d,this);
    }
    public void chainPaint()
    {
	chainPaint(null);
    }
    /**
     * Repaints each end node other than nd, then the connector itself.
     */
    public void chainPaint(GENode nd)
    {
	System.out.println("GEConnector::chainPaint()");
	if (startg!=nd) startg.repaint();
	if (endg!=nd)   endg.repaint();
	repaint();
    }
    /**
     * Strokes the line into a 1-pixel band, subtracts the shape and scans the rest, keeping the
     * first coordinate pair of each segment that is nearer P1 than the best so far, starting from
     * the line length. For (0,0)-(100,0) with a shape covering x up to 20, about (20,0) comes
     * back. Results are truncated to int, and (0,0) is returned if no vertex is nearer than the
     * line length.
     */
    Point2D calcIntersection(Line2D line, Shape shape)
    {
	Area a = new Area(new BasicStroke(1).createStrokedShape(line));
	a.subtract(new Area(shape));
	PathIterator pi = a.getPathIterator(null); 
	float[] coord = {0,0,0,0,0,0};
	Point2D endp = line.getP1();
	double dist = endp.distance(line.getP2());
	Point2D.Double tp = new Point2D.Double();
	Point tp2 = new Point();
	while (!pi.isDone())
	{
	    pi.currentSegment(coord);
	    tp.x = coord[0]; tp.y = coord[1];
	    if (Math.min(dist,endp.distance(tp)) != dist)
	    {
		dist = Math.min(dist,endp.distance(tp));
		tp2.x = (int)tp.x;
		tp2.y = (int)tp.y;
	    }

	    pi.next();
	}
	return tp2;
    }
    /**
     * Lays the connector out between two absolute points. The bounds first span both points; the
     * shape then clips the line, the endpoints read back from ln become x1..y2, and the shape gets
     * them relative to the component origin. For (100,50)-(40,80) the first bounds are
     * (40,50,60,30) and the shape endpoints are (60,0) and (0,30).
     */
    public void setLine(int _x1, int _y1, int _x2, int _y2)
    {
	int x = Math.min(_x1,_x2); int y = Math.min(_y1,_y2);
	int w = Math.abs(_x2-_x1); int h = Math.abs(_y2-_y1);
	setBounds(x,y,w,h);

	Line2D.Float ln = new Line2D.Float(_x1,_y1,_x2,_y2);

	// The returned line is ignored; only changes the shape makes to ln itself are kept.
	_shape.calcIntersection(null,ln);
	x1=(int)ln.getP1().getX();y1=(int)ln.getP1().getY();
    	x2=(int)ln.getP2().getX();y2=(int)ln.getP2().getY();

	_shape.setEndPoints(x1-getX(),y1-getY(),x2-getX(),y2-getY());
        
    	// Moves the origin back by margin and adds 30 to the width and height, which leaves margin
    	// pixels before the shape and 20 after it when the shape bounds start at 0.
    	setBounds(x+_shape.getBounds().x-margin,y+_shape.getBounds().y-margin,_shape.getBounds().width+30,_shape.getBounds().height+30);

    }
    /**
     * Works like setLine but clips against the node outlines instead of the shape. Clipping
     * happens only for a contribution with both ends, full recalculation on and non-overlapping
     * node bounds. The second line is reversed so it starts at the end node, just as the first
     * starts at the start node.
     */
    public void setLineClippedToNodes(int _x1, int _y1, int _x2, int _y2)
    {
	if (startg!=null && endg!=null &&
	    m_fullRecalc && type == typeCONTRIBUTION &&
	    startg.getBounds().intersects(endg.getBounds())==false
	   )
	{
		Point2D p = GEPen.calcIntersection(new Line2D.Float(_x1,_y1,_x2,_y2),startg.getShape());
		_x1 = (int) p.getX();
		_y1 = (int) p.getY();

		p = GEPen.calcIntersection(new Line2D.Float(_x2,_y2,_x1,_y1),endg.getShape());
		_x2 = (int) p.getX();
		_y2 = (int) p.getY();
	}
    	x1=_x1;y1=_y1;x2=_x2;y2=_y2;
	int x = Math.min(_x1,_x2); int y = Math.min(_y1,_y2);
	int w = Math.abs(_x2-_x1); int h = Math.abs(_y2-_y1);
	setBounds(x,y,w,h);
	_shape.setEndPoints(x1-getX(),y1-getY(),x2-getX(),y2-getY());
        
    	setBounds(x+_shape.getBounds().x-margin,y+_shape.getBounds().y-margin,_shape.getBounds().width+30,_shape.getBounds().height+30);
    }
    public boolean contains(int x, int y)
    {
	// Shifts by margin into shape coordinates, to match the offset applied to the bounds.
	return _shape.contains(x-margin,y-margin);
    }
    public void beginInsert()
    {
	_insmode = true;
    }
    public void evtMouseDragged(MouseEvent e)
    {
        // The mouse position, divided by zoom, moves the missing end: the end point while endg is
        // null, otherwise the start point.
        if (_insmode)
        {
            if (endg==null)
	    {
		x2 = (int)(e.getPoint().x/getView().getZoom());
		y2 = (int)(e.getPoint().y/getView().getZoom()); 
	    }
	    else
	    {
		x1 = (int)(e.getPoint().x/getView().getZoom());
		y1 = (int)(e.getPoint().y/getView().getZoom());
	    }
            setLine(x1,y1,x2,y2);			

    	    // Scrolls a 20 by 20 box at the end point, scaled back to zoomed coordinates.
    	    getView().scrollRectToVisible(new Rectangle(
				(int)(x2*getView().getZoom()),(int)(y2*getView().getZoom()),
				(int)(20*getView().getZoom()),(int)(20*getView().getZoom())));
            // The whole parent repaints, so the area the previous line covered is redrawn.
            getParent().repaint();
	}
        else
        {
            super.evtMouseDragged(e);
        }
    }
    public void evtMousePressed(MouseEvent e)
    {
        // Turns off node clipping in setLineClippedToNodes while an end is dragged; the release
        // turns it back on. Both ends must be attached here.
        m_fullRecalc = false;
	// Detach the endpoint nearest to the click
	Point pstart = new Point(startg.getX()+startg.getWidth()/2,startg.getY()+startg.getHeight()/2);
	Point pend = new Point(endg.getX()+endg.getWidth()/2,endg.getY()+endg.getHeight()/2);
	Point zp = new Point((int)(e.getPoint().x/getView().getZoom()),(int)(e.getPoint().y/getView().getZoom())); 
	// Equal distances detach the start. With the start centre at (0,0), the end centre at (100,0)
	// and a click at (60,0), 60 > 40, so the end is detached and notified.
	if (pstart.distance(zp) > pend.distance(zp))
	{
		_unlink = endg;
		endg = null;
	}
	else
	{
		_unlink = startg;
		startg = null;
	}
        _unlink.evtRelationRemoved(this);
        _insmode = true;
        super.evtMousePressed(e);
    }
    public void evtMouseReleased(MouseEvent e)
    {
        m_fullRecalc = true;
        if (_insmode)
        {
            _insmode = false;
            Point pt = e.getPoint();
            GEPageView pg = getView();
            // Find relation endpoint
            pt.x = (int)(pt.x/pg.getZoom()); pt.y = (int)(pt.y/pg.getZoom());
            // Hit-tests the page at the unzoomed release point.
            GEObject o = (GEObject) pg.getComponentAt(pt);
            // Only an exact GENode is accepted, because the class name is compared; a node already
            // at either end is also rejected.
            if (!o.getClass().getName().equals("fentemex.GENode")) o = null;
            if (o!=null && (o==startg | o==endg)) o = null;
            if (o==null && _unlink!=null)   // failed to move out the current endpoint
                        o = _unlink ;
            if (o==startg && _unlink==null) // nothing to move 
                        o = null;
            if (o==null)
            {
                // drawing was interrupted or illegal endpoint was chosen
		startg.evtRelationRemoved(this);
		GEPageView p = (GEPageView) getParent();
                (getParent()).remove(this);
                p.repaint();
                p.endInsert();
                p.setFocus(p.getBgObject());
                return;
            }
            // set the relation endpoint
             else
            {
                // The missing end is attached and the line is first drawn to the chosen node's
                // centre; recalcLine then redoes it from both nodes with the type's anchor points.
                if (endg==null) 
		{
        		setEndGoal((GENode)o);
                	setLine(x1, y1, 
		        	    o.getX()+o.getWidth()/2,
        		            o.getY()+o.getHeight()/2);
		}
		else  
		{
        		setStartGoal((GENode)o);
                	setLine(o.getX()+o.getWidth()/2,
		                    o.getY()+o.getHeight()/2,
		                    x2,y2);
		}
                // Clearing _unlink marks the drag as finished, so a later release cannot fall back
                // to the old node.
                _unlink = null;
                recalcLine();
                // The panel shown on the press did not know the new end yet.
                pg.frmMain.setPropView(getPropertiesPanel());
                pg.endInsert();
            }
        }
    }
    /**
     * Tells the node whether this relation is a composition; g must not be null.
     */
    public void setStartGoal(GENode g)
    {
        startg = g;
        startg.addRelation(this, type==GEConnector.typeCOMPOSITION);
    }
    public void setEndGoal(GENode g)
    {
        endg = g;
        endg.addRelation(this);
    }
    public void evtNodeDragged(GENode n)
    {
        recalcLine();
    }
    public void removeSelf()
    {
		if (isSelected()) _shape.evtUnselected();
        if (startg!=null) startg.evtRelationRemoved(this);
        if (endg  !=null) endg.evtRelationRemoved(this);
        super.removeSelf();
    }

    /**
     * Both ends are required. A composition runs from the bottom centre of the start node to 4
     * pixels above the top centre of the end node: a start at (10,20) sized 100x40 and an end at
     * (200,300) sized 80x30 give (60,60) to (240,296). Other types join the node centres.
     */
    public void recalcLine()
    {
        switch (type)
        {
        case typeCOMPOSITION:
    	    setLine(startg.getX()+startg.getWidth()/2,
	                startg.getY()+startg.getHeight(),
	    	        endg.getX()+endg.getWidth()/2,
	                endg.getY()-4);
	    break;
	default:
    	    setLine(startg.getX()+startg.getWidth()/2,
	                startg.getY()+startg.getHeight()/2,
	    	        endg.getX()+endg.getWidth()/2,
	                endg.getY()+endg.getHeight()/2);
            break;
        }
    }
    /**
     * nd is not consulted. Both ends are notified, and setting them to null first keeps removeSelf
     * from notifying them again.
     */
    public void evtNodeRemoved(GENode nd)
    {
        startg.evtRelationRemoved(this);
        startg = null;
        endg.evtRelationRemoved(this);
        endg = null;
        removeSelf();
    }
    void evtSelected()
    {
	super.evtSelected();
	_shape.evtSelected();
    }
    void evtUnselected()
    {
	_shape.evtUnselected();
	super.evtUnselected();
    }
    JPanel getPropertiesPanel()
    {
        return new GEConnector_PropEdit(this);
    }
    /**
     * A composition writes nothing itself and has the start node export its composition relations.
     * Any other relation writes one line "R label value startId endId"; with RelThreshold 0.5,
     * value 0.3 and nodes 4 and 7, that is "R + 0.3 4 7".
     */
    public void exportTo(FileWriter file)
    {
        if (type==typeCOMPOSITION)
        {
            startg.exportCompositionRelations(file);
            return;
        }
        try
        {
            file.write("R");
            file.write(" " + implExportLabel[getValueIndex()]);
            file.write( " " + value);
            file.write(" " + startg.getId() + " " + endg.getId());
            file.write("\r\n");
        }
        catch (IOException e)
        {
            // A write failure is only logged and may leave a partial line in the file.
            System.out.println("Exception in GEConnector::exportTo");
        }
    }

    public void evtGroupDragged(Point point)
    {
    }
    public void setType(int t)
    {
        // Only the start node is notified, so startg must be set.
        type=t;
        startg.evtRelationTypeChanged(this);
    }
    public boolean canHaveFocus()
    {
	return true;
    }

    /**
     * Offset between component and shape coordinates, used by setLine, setLineClippedToNodes and
     * contains.
     */
    static int margin = 10;
    public GENode startg, endg;
    /**
     * When false, setLineClippedToNodes skips node clipping; it is false between a mouse press and
     * the release.
     */
    boolean m_fullRecalc;
    /**
     * Absolute, unzoomed line endpoints, set by setLine, setLineClippedToNodes and mouse drags.
     */
    int x1,y1,x2,y2;
    /**
     * True while an end is being placed with the mouse.
     */
    boolean _insmode=false;
    /**
     * Node detached by evtMousePressed; the release reattaches it if no other node is chosen, then
     * clears it.
     */
    GENode  _unlink;
    GEConnectorShape _shape = new GELineShape(this);
    public static final Color colorTransparentLabel = new Color(200,200,200,150);

    public static final int objectTypeCONNECTOR  = 30;
    /**
     * Values of type: a composition is anchored bottom to top and has its sign, sat and value
     * editors disabled.
     */
    public static final int typeCONTRIBUTION  =0;
    public static final int typeCOMPOSITION   =1;
    public static final int directionNONE     =0;
    public static final int directionFORWARD  =1;
    public static final int directionBACKWARD =2;
    public static final int directionBOTH     =3;
    /**
     * Values of sat, as chosen in the S/D box.
     */
    public static final int satNONE    =0; 
    public static final int satSATISFY =1;
    public static final int satDENY    =2;
    public static final int implicationPOSITIVE       =0;
    public static final int implicationNEGATIVE       =1;
    public static final int implicationSTRICTPOSITIVE =2;
    public static final int implicationSTRICTNEGATIVE =3;

    public static final int objectTypeRELATION = 2;

    /**
     * Codes for setConnectorType and the SHAPE descriptor entry.
     */
    public static final int shapeLINE=0;
    public static final int shapePOLYLINE=1;
    public static final int shapeSPLINE=2;
    public static final int shapeARC=3;

    int     type, sat;
    float   value=1;
    static final String[] implLabel = {"+","-","++","--"};
    /**
     * Indexed by getValueIndex for exportTo.
     */
    static final String[] implExportLabel = {"+","-","*","/"};
    /**
     * Indexed by getValueIndex for the non-numeric label.
     */
    static final String[] SatSIGN = {"+","++","-","--"};
    static final String[] DenSIGN = {"*","**","/","//"};

    Point _p1 = new Point();
    Point _p2 = new Point();
}
