/*
 * Swing panel that shows one page of a goal graph, with nodes and connectors as child components
 * in front of a background page object. Mouse presses, releases, moves and drags arrive through
 * processMouseEvent and processMouseMotionEvent, and the handlers then pan the view, create a node
 * or connector for the insert type set by beginInsert, build a multiple-selection group, or pass
 * the event to the focused object. The handlers share _focus, _selection, m_mode and m_zoom, and
 * divide view coordinates by m_zoom to get model coordinates. add, remove and changeIndex keep a
 * caption index of nodes, while goal data lives in GEApp.doc. removeAll creates the page and sets
 * _focus, so it has to run before the first mouse release, which dereferences _focus.
 */
package fentemex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JViewport;

public class GEPageView extends JPanel implements GEDataSource, GEView {
	/**
	 * Frame that receives property panels, status text, endInsert and graphModified calls; it must
	 * be set before any insert or selection.
	 */
	public GEFrame		frmMain;
	GETrackList			_tracks = null;
	/**
	 * _focus receives forwarded mouse events, and _selection is the last focused object whose
	 * canHaveFocus is true. They differ when the focused object cannot hold focus.
	 */
	GEObject			_focus =null, _selection = null;
	GEPage				pg;
	/**
	 * Pending insert type, a GEFrame.c* value set by beginInsert. Zero means no insert, and
	 * endInsert resets it to zero.
	 */
	int					_instype = 0;
	GEObject			_insobject = null;
	/**
	 * Scale from model to view: a view point divided by m_zoom gives the model point.
	 */
	double 				m_zoom = 1.0;
	boolean				_aa = true;
	/**
	 * Mode 0 is normal editing and mode 1 is panning.
	 */
	int m_mode = 0;

	/**
	 * Caption-to-node index. A caption holds one entry, so a second node with the same caption
	 * replaces the first, and changeIndex must follow every caption change.
	 */
	private TreeMap m_nodes = new TreeMap();
	/**
	 * Panel point where the pan drag started, kept fixed while the view scrolls.
	 */
	Point m_panAnchor;
	/**
	 * Reentrancy guard for evtMouseDragged while scrollRectToVisible runs.
	 */
	boolean _inPanScroll = false;

	public GEPageView() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	void jbInit() throws Exception {
		this.setLayout(null);
		// These masks route mouse, mouse motion and component events to the process methods below
		// even when no listeners are registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
	}

	public GEDataSource getDataSource() {
		return GEApp.doc;
	}

	public void addGoal(GEGoal g) {
		GEApp.doc.addGoal(g);
    }

    public void deleteGoal(GEGoal g)
    {
        GEApp.doc.deleteGoal(g);
    }

    public void clear()
    {

    }


    GEScenario getScenario()
    {
        return GEApp.doc.getScenario();
    }

    void setScenario(GEScenario scn)
    {
        GEApp.doc.setScenario(scn);
    }



    public int calcGoals()
	{
        return getScenario().calcGoals();
	}
	// Search goal node in this graph by caption.
	GENode findNode(String caption) {
		// Returns null when the caption is not indexed.
		return (GENode)m_nodes.get(caption);
	}


	/**
	 * Linear scan over the children; every child is cast to GEObject, so every child must be one.
	 */
	GENode findNodeByUid(int id ) {
		for (int i = 0; i < getComponentCount(); i++) {
			GEObject o = (GEObject) getComponent(i);
			if ((o instanceof GENode) && ((GENode)o).getId()==id) {
				return (GENode) o;
			}
		}
		return null;
	}

	/**
	 * Function scans all child object to find a goal node with specified caption.
	 * This is slower the findNode (which looks up goal nodes in the caption map).
	 */
	GENode findNode(String caption, boolean force) {
		GENode nd = findNode(caption);
		if (nd != null)
			return nd;

		// Fallback scan when the index misses; Objects.equals lets a null caption match a node
		// whose caption is null.
		for (int i = 0; i < getComponentCount(); i++) {
			GEObject o = (GEObject) getComponent(i);
			if ((o.getObjectType() == GENode.objectTypeNODE) && Objects.equals(((GENode)o).getCaption(), caption))
				return (GENode) o;
		}
		return null;
	}

	public void setMode(int m) {
		m_mode = m;
		// Any other mode value keeps the current cursor.
		switch (m_mode) {
		case 0:
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			break;
		case 1:
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
			break;
		}
	}

	public void evtActivated() {
		GEScenario scenario = getScenario();
		if (scenario == null)
			return;

		GENode[] nodes = getNodes();
		for (int i = 0; i < nodes.length; i++) {
			// Rebinds each node to the goal in the current scenario with the same guid, so nodes
			// refer to the active scenario's goal objects.
			nodes[i].setGoal(scenario.findGoalByUid(nodes[i].getGoal().getGuid()));
		}

		if (GEApp.frame != null)
		GEApp.frame.tbbShowLabels.show();
	}
	public void evtDeactivated() {
		if (GEApp.frame != null)
		GEApp.frame.tbbShowLabels.hide();
	}

	public void evtRefresh()
	{
		repaint();
	}



	public GENode[] getNodes() {
		ArrayList nodes = new ArrayList();
		for (int i = 0; i < getComponentCount(); i++) {
			GEObject o = (GEObject) getComponent(i);
			// Results follow child order, which is front-to-back painting order.
			if (o.objectType == GENode.objectTypeNODE) {
				nodes.add(o);
			}
		}

		GENode t[] = new GENode[0];
		return (GENode[]) nodes.toArray(t);
	}

	public GENode[] getInputEvents() {
		ArrayList evts = new ArrayList();
		for (int i = 0; i < getComponentCount(); i++) {
			GEObject o = (GEObject) getComponent(i);
			if ((o.objectType == GENode.objectTypeNODE) && ((GENode)o).getType()==GENode.typeINPUT) {
				evts.add(o);
			}
		}
		GENode t[] = new GENode[0];
		return (GENode[]) evts.toArray(t);
	}

	public GENode[] getGoalNodes() {
		// Keyed by caption, so the result is sorted by caption, and a duplicate caption keeps the
		// node that comes later in child order.
		TreeMap nodes = new TreeMap();
		for (int i = 0; i < getComponentCount(); i++) {
			GEObject o = (GEObject) getComponent(i);
			if ((o.objectType == GENode.objectTypeNODE) && ((GENode)o).getType()!=GENode.typeINPUT) {
				nodes.put( ((GENode)o).getCaption(),o );
			}
		}
		GENode t[] = new GENode[0];
		return (GENode[]) nodes.values().toArray(t);
	}

	public ArrayList getGoals()
	{
		return getDataSource().getGoals();
	}

	public ArrayList getRelations()
	{
		return getDataSource().getRelations();
	}

	public GEObject getBgObject() {
		return pg;
	}


	public GEObject add(GEObject obj,int pos) {
		if (obj.getObjectType() == GENode.objectTypeNODE) {
			// Enter object in index.
			m_nodes.put(((GENode)obj).getCaption(),obj);
		}
		return (GEObject)super.add(obj,pos);
	}

	public void remove(GEObject obj) {
		if (obj.getObjectType() == GENode.objectTypeNODE) {
			// Remove object from index.
			m_nodes.remove(((GENode)obj).getCaption());
		}
		super.remove(obj);
	}

	/**
	 * Create a new goal node in this page.
	 **/
	public GENode evtNewGoal(GENode g, Point p) {
		return evtNewGoalEx( g,p, GEConnector.typeCOMPOSITION );
	}

	/**
	 * Create a new goal node in this page, and link it from the goal node under the given point
	 * with a connector of the given type.
	 **/
	public GENode evtNewGoalEx(GENode g, Point p, int reltype) {
		// The caller's Point is changed in place. At zoom 2 a click at (200,100) becomes (100,50).
		if (m_zoom != 1.0) {
			p.x = (int)(p.x/m_zoom);
			p.y = (int)(p.y/m_zoom);
		}
		// The hit test runs before the new node is added, so it finds the existing node under the
		// point, or the page.
		GEObject o = (GEObject)getComponentAt(p);

		// A 90x50 box whose top-left is offset from the point, so (100,50) gives a box at (50,35).
		g.setBounds(p.x-50,p.y-15,90,50);

		g.setCaption( createCaption(g.getCaption()) );
		add(g,0);
		setFocus(g);
		// _selection here is g, set by setFocus, as long as g can have focus.
		frmMain.setPropView(_selection.getPropertiesPanel());
		g.show();

		if (o instanceof GENode)
		{
			GEConnector rel = new GEConnector(reltype);
			// Index count-1 is just in front of the page, which stays last, so the connector is
			// drawn behind every node.
			add(rel,getComponentCount()-1);
			rel.setStartGoal( (GENode)o );
			rel.setEndGoal( g );
			rel.recalcLine();
			rel.show();
		}
        endInsert();
		GEApp.frame.graphModified();
		return g;
	}

	/**
	 * The caption and the first number, from the count of goals up, that no goal's caption has.
	 */
	String createCaption(String caption) {
		// Starts at the goal count: with 3 goals and caption "Goal" it tries "Goal 3", then "Goal
		// 4" if that is taken, and so on.
		int n = GEApp.doc.getGoals().size();
		while (GEApp.doc.getScenario().findGoalByCaption(caption + " " + n) != null)
			n++;
		return caption + " " + n;
	}

	public GEConnector evtNewRelation(GEConnector rel,Point p) {
		if (m_zoom != 1.0) {
			p.x = (int)(p.x/m_zoom);
			p.y = (int)(p.y/m_zoom);
		}
		GEObject o = (GEObject)getComponentAt(p);

		if(o instanceof GENode)
		{
			rel.setStartGoal( (GENode)o );
			// A composition starts at the node's bottom centre and other types at its centre. Both
			// ends start together and the end is moved while the insert is in progress.
			switch (rel.type) {
				case GEConnector.typeCOMPOSITION:
					rel.setLine(o.getX()+o.getWidth()/2,o.getY()+o.getHeight(),o.getX()+o.getWidth()/2,o.getY()+o.getHeight()/2);
					break;
				default:
					rel.setLine(o.getX()+o.getWidth()/2,o.getY()+o.getHeight()/2,o.getX()+o.getWidth()/2,o.getY()+o.getHeight()/2);
					break;
			}
			// The connector's end follows later drags. Focus is assigned directly rather than
			// through setFocus, so the old selection gets no evtUnselected and the property view
			// is unchanged.
			rel.beginInsert();
			_focus = rel;
			_selection = rel;
			add(rel, getComponentCount()-1);
			GEApp.frame.graphModified();
		}
		else
			endInsert();
		return rel;
	}


	/**
	 * This function returns component at given point in graph.
	 * It takes into account zooming.
	 **/
	public Component getComponentAt(Point pt)
	{
		if (m_zoom != 1.0)
		{
			// Under zoom the children are scanned in order and the first whose shape contains the
			// point wins. That is the front-most child, and the page is the fallback.
			for(int i = 0; i < getComponentCount();i++)
			{
				Component comp = getComponent(i);
				if (comp.contains(pt.x-comp.getX(),pt.y-comp.getY()))
					return comp;
			}
			return getBgObject();
		}
		else
		{
			Component c = super.getComponentAt(pt);
			// if a component wasn't found, return a page as a default component.
			if (c != null)
				return c;
			else
				return getBgObject();
		}
	}

	public void evtMousePressed(MouseEvent e) {
		// For any button other than the left one the mode is always pan regardless of current selected mode.
		if (e.getButton() != MouseEvent.BUTTON1) {
			// The mode stays at pan until a non-left release in evtMouseReleased puts it back.
			m_mode = 1;
		}

		if (m_mode == 1)
		{
			m_panAnchor = e.getPoint();
			return;

		}



		// Insert mode chosen by beginInsert().
		switch(_instype)
		{
			case GEFrame.cNEWGOAL:
				// The press is passed on to the new node so it handles the press like any clicked
				// node.
				evtNewGoal(new GENode(GENode.typeNORMAL),e.getPoint()).evtMousePressed(e);
				break;
			case GEFrame.cNEWEVENT:
				evtNewGoal(new GENode(GENode.typeINPUT),e.getPoint());
				break;
			case GEFrame.cNEWREL:
				evtNewRelation(new GEConnector(),e.getPoint());
				break;
			case GEFrame.cNEWRELPL:
				GEConnector con = evtNewRelation(new GEConnector(),e.getPoint());
				if (con != null)
					con.setConnectorType(GEConnector.shapePOLYLINE);
				break;
			case GEFrame.cNEWRELSPL:
				con = evtNewRelation(new GEConnector(),e.getPoint());
				if (con != null)
					con.setConnectorType(GEConnector.shapeSPLINE);
				break;
			case GEFrame.cNEWRELSUB:
				evtNewRelation(new GEConnector(GEConnector.typeCOMPOSITION),e.getPoint());
				break;
			case GEFrame.cNODEFINAL:
				evtNewGoal(new GENode(GENode.typeFINAL),e.getPoint());
				break;

            case GEFrame.cNEWGOAL_CONTRIB:
                evtNewGoalEx(new GENode(GENode.typeNORMAL), e.getPoint(), GEConnector.typeCONTRIBUTION).evtMousePressed(e);
                break;

			// Multiple selection of objects.
			default:
				{
					// The modifiers must equal exactly Ctrl plus left button; Ctrl+Shift+click
					// takes the plain-click path.
					if ( e.getModifiers() == (MouseEvent.CTRL_MASK | MouseEvent.BUTTON1_MASK) )
					{
						Point pt = e.getPoint();
						pt.x = (int)(pt.x/m_zoom);
						pt.y = (int)(pt.y/m_zoom);
						GEObject obj = (GEObject)getComponentAt(pt);

						// Objects like IVTs must not become a part of the multiple selection.
						if (obj.getObjectType() == GEPage.objectTypePAGE)
							return;

						// Without a group in focus, a new group is started from the clicked
						// object. Clicking inside the current group removes the member under the
						// point; removing the last one selects the page.
						if (_focus.getObjectType() != GEGroup.objectTypeGROUP) {
							// Focusing the page first makes the previous selection receive
							// evtUnselected before the group takes focus.
							setFocus(getBgObject(), false);
							ArrayList found = new ArrayList();
							found.add(obj);
							GEGroup grp = new GEGroup(this,found);
							// Select all elements.
							for (int i = 0; i < found.size(); i++)
								((GEObject)found.get(i)).setSelectedStatus(true);
							setFocus(grp,false);
						}
						else {
							GEGroup grp = (GEGroup)getFocus(); 
							if (obj.getObjectType() == GEGroup.objectTypeGROUP) {
								// The member under the point, found by the group itself, is the
								// one removed.
								GEObject old_obj = grp.getObjectAt(pt);
								if (old_obj != null) {
									if (grp._members.size() == 1)
										setFocus(getBgObject());
									else
										grp.remove(old_obj);
									repaint();
								}
								return;
							}
							// A click on a non-group object adds it to the focused group.
							obj.setSelectedStatus(true);
							grp.add(obj);
						}
					}
					else {

						GEObject obj=null;
						Point pt = e.getPoint();
						pt.x = (int)(pt.x/m_zoom);
						pt.y = (int)(pt.y/m_zoom);
						obj = (GEObject)getComponentAt(pt);
						// Guards the zoom-independent case; getComponentAt already returns the
						// page when nothing else is hit.
						if (obj == null) {
							obj = getBgObject();
						}
						if (obj != _focus)
						{
							setFocus(obj);
						}
						// The event is forwarded with its original view coordinates.
						_focus.evtMousePressed(e);
					}
				}
		}
	}

	public void evtMouseReleased(MouseEvent e)
	{
		// Only a non-left release ends panning, so pan mode chosen with setMode(1) survives
		// left-button use.
		if (m_mode == 1 && e.getButton()!=MouseEvent.BUTTON1)
		{
			// Halt pan mode on release of a non-left button.
			m_mode = 0;
		}

		// On release the focused object becomes the selection. evtSelected and the property panel
		// are updated only when it was not already selected.
		if (_focus.canHaveFocus()) {
			if (_focus.getSelectedStatus() == false)
			{
				_focus.evtSelected();
				frmMain.setPropView(_focus.getPropertiesPanel());
				_focus.setSelectedStatus(true);
			}
			_selection = _focus;
		}
		_focus.evtMouseReleased(e);
	}

	public boolean isZoomOn()
	{
		return m_zoom != 1;
	}

	public void processMouseMotionEvent (MouseEvent evt)
	{
		// Other IDs are ignored, and superclass processing is skipped, so mouse listeners added to
		// this panel are not notified.
		switch ( evt.getID() )
		{
			case MouseEvent.MOUSE_MOVED:
				evtMouseMoved(evt);
				break;

			case MouseEvent.MOUSE_DRAGGED:
				evtMouseDragged(evt);
				break;
		}
	}

	public void processMouseEvent(MouseEvent evt)
	{
		switch ( evt.getID() )
		{
			case MouseEvent.MOUSE_PRESSED:
				evtMousePressed(evt);
				break;

			case MouseEvent.MOUSE_RELEASED:
				evtMouseReleased(evt);
				break;
		}
	}

	public void paint(Graphics g)
	{
		// Background first, then children under the zoom transform, then the border.
		paintComponent(g);
		paintChildren(g);
		paintBorder(g);
	}


	public void paintBorder (Graphics g)
	{
		super.paintBorder(g);
	}

	public void paintChildren(Graphics g)
	{
		AffineTransform oldAT=null;
        Graphics2D g2 = (Graphics2D)g;
        if (m_zoom != 1)
        {
            oldAT = g2.getTransform();
            AffineTransform tx = new AffineTransform();
            // The new transform keeps only the current translation and applies the zoom. At zoom
            // 1.5 a child at (100,40) is drawn at (150,60) plus that translation.
            tx.setToTranslation(g2.getTransform().getTranslateX(), g2.getTransform().getTranslateY());
            tx.scale(m_zoom, m_zoom);
            g2.setTransform(tx);
        }

		// Antialiasing

			if (_aa) {
				g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			}

		super.paintChildren(g);

        // Restores the saved transform so the border is drawn unscaled.
        if (m_zoom != 1)
        	g2.setTransform(oldAT);
    }

	public void setZoom(double z)
	{
		// Only stores the factor; no repaint or size change happens here.
		m_zoom = z;
	}

	public double getZoom() {
		return m_zoom;
	}


	public void evtMouseDragged(MouseEvent e)
	{
		switch (m_mode) {
		case 0:
			e.getPoint().x = (int)(e.getPoint().x/m_zoom);
			e.getPoint().y = (int)(e.getPoint().y/m_zoom);
			// In normal mode drags go to the focused object, which moves or resizes itself.
			_focus.evtMouseDragged(e);


			break;

		case 1:
			if (!_inPanScroll) {
				// Disable double movement issue problem.
				// When scroll rect is called, this function will be called again right away.
				_inPanScroll = true;
				// Pan mode.
				JViewport scr = (JViewport)getParent();
				Point delta = new Point();
				delta.x = e.getPoint().x-m_panAnchor.x;
				delta.y = e.getPoint().y-m_panAnchor.y;
				Rectangle r = scr.getViewRect();
				// Moving the view rectangle against the drag direction makes the content follow
				// the mouse. Anchor (100,100) and mouse (110,105) give delta (10,5), so the view
				// moves 10 left and 5 up.
				r.x -= delta.x;
				r.y -= delta.y;
				scrollRectToVisible( r );
				// Mouse minus delta equals the old anchor, so the anchor stays at the same panel
				// point as the content scrolls under it.
				m_panAnchor.x = e.getPoint().x-delta.x;
				m_panAnchor.y = e.getPoint().y-delta.y;

				_inPanScroll = false;
			}

			break;
		}
	}

	public void evtMouseMoved(MouseEvent e)
	{
		// The page is among the possible hits, and only nodes update the status bar with caption
		// and solver result.
		GEObject o = (GEObject)getComponentAt(new Point((int)(e.getX()/m_zoom),(int)(e.getY()/m_zoom)));
		if (o.objectType == GENode.objectTypeNODE) {
			frmMain.statusBar.setText( ((GENode)o).getCaption() + ": " + ((GENode)o).getSolverSat());
		}
	}

	public void beginInsert(int type) {
		// Focusing the page clears the previous selection, so the insert starts with nothing
		// selected.
		setFocus(pg );
		repaint();

		_instype=type;
		setMode(0);

	}

	public void endInsert() {
		_instype=0;
		frmMain.endInsert();
		repaint();
	}

	public void setFocus(GEObject o, boolean showProp) {
		// The old selection is unselected only when the new object can take focus. Otherwise only
		// _focus changes and the selection and property view stay as they were.
		if (o.canHaveFocus())
			_selection.evtUnselected();
		_focus = o;
		if (o.canHaveFocus()) {
			_selection = o;
			_selection.evtSelected();
			if (showProp) {
				frmMain.setPropView(_selection.getPropertiesPanel());
			}
			repaint();
		}

	}
	public void setFocus(GEObject o)
	{
		setFocus(o,true);
	}
	public GEObject getFocus()
	{
		return _focus;
	}
	public GEObject getSelection()
	{
		return _selection;
	}

	public void removeAll()
	{

		// Detaches every component listener from this panel before the children are cleared.
		ComponentListener[] cl= getComponentListeners();
		for (int i=0;i<cl.length;i++)
			removeComponentListener(cl[i]);

		// Clear index.
		m_nodes.clear();

		super.removeAll();

		// The new page is the only child at this point, so it stays at the last index: nodes go in
		// at 0 and connectors at count-1.
		pg =new GEPage();
		add(pg);
		pg.makeBkgndObject(this);
		pg.show();
		pg.resize(this.getWidth(), this.getHeight());
		_focus = pg;
		_selection = pg;
	}

	public void changeIndex( String old_str,String new_str ) {
		Object o = m_nodes.get(old_str);
		if (o != null)
			m_nodes.remove( old_str );
		// The new caption is entered even when the old one was not indexed, in which case it maps
		// to null.
		m_nodes.put( new_str, o );
	}

	public void objectDelete(GEObject o)
	{
		o.removeSelf();
		repaint();
	}

	public void graphModified() {
		frmMain.graphModified();

	}


	public void selectionDelete() {
		// The background page cannot be deleted, and after a deletion the page becomes focus and
		// selection.
		if(_selection==pg) return;
		objectDelete(_selection);
		_selection=pg;
		_focus=_selection;
		frmMain.setPropView(_selection.getPropertiesPanel());
	}

	public Rectangle getGraphArea() {
		// Get graph bounds.
		Rectangle r = new Rectangle();
		// The union starts from an empty rectangle at the origin, so one child at (100,100,50,50)
		// gives (0,0,150,150).
		for(int i=0; i<getComponentCount(); i++) {
			if (getComponent(i) instanceof GEPage)
				continue;
			r.add( getComponent(i).getBounds() );
		}
		return r;
	}

	public int calcNodes()
	{
        // Counts goals in the document, not node components on this page.
        return getGoals().size();
	}

	public int calcRelations() {
		int counter=0;
		Component[] c = getComponents();
		for(int i=0; i<c.length; i++)
			if( c[i] instanceof GEConnector) counter++;
		return counter;
	}

	public int calcContributionRelations() {
		int counter=0;
		Component[] c = getComponents();
		for(int i=0; i<c.length; i++) {
			if( c[i] instanceof GEConnector) {
				if (((GEConnector)c[i]).type == GEConnector.typeCONTRIBUTION) {
					counter++;
				}
			}
		}
		return counter;
	}

	public int calcExportableRelations() {
		int ret = 0;

		for (int n = 0; n < getComponentCount(); n++)
		{
			if (getComponent(n) instanceof GENode) {
				GENode node = (GENode)getComponent(n);
				// Connection relations first.
				for (int r = 0; r < node.relations.size(); r++)
				{
					GEConnector rel = (GEConnector)node.relations.get(r);
					// Each contribution is counted once, from its start node, and each node with
					// compositions adds one.
					if (rel.type == GEConnector.typeCONTRIBUTION) {
						if (rel.startg.getId()==node.getId())
							ret++;
					}
				}

				// Each call also increments the node's m_compositionExportCount, so repeated calls
				// keep raising it.
				if (node.m_compositions.size() > 0) {
					ret++;
					node.m_compositionExportCount++;
				}
			}
		}



		return ret;
	}

	public int calcExportableRelationsByGoal() {
		int ret=0;

		// Composition relations.
		ArrayList goals = getGoals();
		for (int i = 0; i < goals.size(); i++) {
			GEGoal g = (GEGoal)goals.get(i);
			// Each document goal must have an indexed node with its caption, or nd is null here.
			GENode nd = findNode(g.getCaption());
			if (nd.m_compositions.size() > 0) {
				ret++;
			}
		}

		Component[] c = getComponents();
		for(int i=0; i<c.length; i++) {
			if( c[i] instanceof GEConnector) {
				if (((GEConnector)c[i]).type == GEConnector.typeCONTRIBUTION) {
					ret++;
				}
			}
		}

		return ret;
	}
	public void setMultipleSelectionBounds(int x, int y, int width, int height, boolean force) {
		Component c[] = getComponents();

		// Only children lying wholly inside are collected.
		Rectangle r= new Rectangle((int)(x/m_zoom),(int)(y/m_zoom),(int)(width/m_zoom),(int)(height/m_zoom));
		ArrayList found = new ArrayList();
		for(int i=0;i<c.length;i++)
		{
			if(r.contains( c[i].getBounds() )) {
				found.add( c[i] );
			}
		}

		// No objects found.
		if (found.size() == 0)
			return;

		// Only one object.
		if (found.size() == 1 && force == false) {
			setFocus( (GEObject)found.get(0) );
			return;
		}

		GEGroup grp = new GEGroup(this,found);
		for (int i = 0; i < found.size(); i++) {
			((GEObject)found.get(i)).setSelectedStatus(true);
		}

		if (found.size() == 1 && force == true) {
			setFocus(grp,false);
			// Scroll to the found object.
			scrollRectToVisible(grp.getBounds());
		}
		else
			setFocus(grp);

		repaint();
	}

	public void evtNewScenario() {
	}


	public void setMultipleSelectionBounds(int x, int y, int width, int height) {
		setMultipleSelectionBounds( x,y,width,height, false);
	}

	public void ensureBounds(int boundx, int boundy) {
		int oldx,oldy;
		oldx = this.getWidth();
		oldy = this.getHeight();
		if(oldx > boundx) boundx = oldx;
		if(oldy > boundy) boundy = oldy;
		// The preferred size only grows; bounds smaller than the current size leave it unchanged.
		if(((boundx > oldx) | (boundy > oldy)) == true)
		{
			setPreferredSize(new Dimension(boundx,boundy));
			revalidate();
		}
	}


	public void toggleAA() {
		_aa = !_aa;
		repaint();
	}

	public boolean getAA() {
		return _aa;
	}

	public void snapToGrid(int _x, int _y) {
		_x  = (_x/15)*15;
		_y  = (_y/15)*15;
	}

	public int snapToGrid(int v) {
		// Integer division rounds toward zero, so 12 gives 10 and -7 gives -5.
		return (v/5)*5;
	}

	public Point snapToGrid(Point p) {
		// Same rounding on each coordinate; the given Point is changed and returned.
		p.x  = (p.x/5)*5;
		p.y  = (p.y/5)*5;
		return p;
	}

    public void recalcScrollbarsValues()
    {
		Rectangle r = new Rectangle();
		for(int i=0; i<getComponentCount(); i++)
			if (!(getComponent(i) instanceof GEPage))
				r.add( getComponent(i).getBounds() );
		// The union includes the origin but not the background page, which covers the whole view.
		// Content of 400x200 at zoom 2 gives 1200x600.
		setPreferredSize(new Dimension((int)(r.width*1.5 * m_zoom),(int)(r.height*1.5 * m_zoom)));
    }
}
