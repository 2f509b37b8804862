/*
 * Represents one goal or event box in the diagram as a Swing component, while the caption, type,
 * operator, description and values live in a reference-counted GEGoal that several nodes may
 * share. The node itself keeps geometry, fill colour, the connectors that touch it and cached
 * top/leaf flags. Connectors register through addRelation and leave through evtRelationRemoved,
 * and each change recomputes the flags that drive automatic colouring. Dragging, resizing through
 * eight selection handles and group moves all end by calling evtNodeDragged on every connector so
 * their ends follow the box. Most accessors forward to the goal, so a goal must be attached
 * through init, setGoal or setDescriptor before they are used.
 */
package fentemex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.RoundRectangle2D;
import java.io.FileWriter;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

import javax.swing.JPanel;

public class GENode extends GEObject implements GEMoveable
{

	public int m_compositionExportCount = 0;

	/**
	 * Shared goal; setGoal keeps its reference count in step, and paint and removeSelf read that
	 * count.
	 */
	private GEGoal goal = null; //reference to goal object

	/**
	 * Used only while m_colorAuto is false; otherwise getFillColor derives the colour from the
	 * top/leaf state.
	 */
	private Color m_color = GEObject.defFillColor;

	public GENode()
	{
		super(objectTypeNODE);
		init();
		setType(GENode.typeNORMAL);
	}
	/**
	 * Picks a default caption from the type: typeINPUT gets "Event", while typeNORMAL and
	 * typeFINAL get "Goal". setType runs first so that getType already returns t inside the
	 * switch.
	 */
	public GENode(int t)
	{
		super(objectTypeNODE);
		init();
		setType(t);
		switch (getType())
		{
		case typeNORMAL:
			setCaption("Goal");
			break;
		case typeINPUT:
			setCaption("Event");
			break;
		case typeFINAL:
			setCaption("Goal");
			break;
		default:
			break;
		}
	}
	/**
	 * Takes two corner points and turns them into a size, e.g. (10, 20, 110, 70) becomes x 10, y
	 * 20, width 100, height 50 before setBounds applies its minimum and grid snapping.
	 */
	public GENode(int ix1, int iy1, int ix2, int iy2)
	{
		super(objectTypeNODE);
		init();
		setType(GENode.typeNORMAL);
		setBounds(ix1, iy1, ix2 - ix1, iy2 - iy1);
	}

	public GENode(int t, int ix1, int iy1, int ix2, int iy2)
	{
		super(objectTypeNODE);
		init();
		setType(t);
		setBounds(ix1, iy1, ix2 - ix1, iy2 - iy1);
	}
	// end of constructors stuff /////////////////////////////////////

	void init()
	{
		// With s_autoGoal off no goal is created, and the caller must attach one before any
		// forwarding accessor is used.
		if (s_autoGoal)
		{
			setGoal(GEApp.doc.createGoal());
			GEApp.doc.getScenario().addGoal(goal);
		}
	}

	public void setAutoColor(boolean b)
	{
		m_colorAuto = b;
	}

	public boolean isColorAuto()
	{
		return m_colorAuto;
	}

	public boolean isInput()
	{
		return goal.isInput();
	}

	public void setId(int id)
	{
		guid = id;
	}

	public int getId()
	{
		return guid;
	}

	public GEGoal getGoal()
	{
		return goal;
	}

	/**
	 * Releases the old goal before taking the new one, so a node never holds two references at
	 * once. setCaption then pushes the goal's own caption back into it and rebuilds the drawn
	 * text.
	 */
	public void setGoal(GEGoal new_goal)
	{
		if (goal != null)
		{
			goal.decreaseRefCount();
		}
		goal = new_goal;
		setCaption(goal.getCaption());
		goal.increaseRefCount();
	}

	public ArrayList getConnectors()
	{
		return relations;
	}

	public float getInputSat()
	{
		return goal.getInputSat();
	}

	public float getInputDen()
	{
		return goal.getInputDen();
	}

	public void setInputSat(float val)
	{
		goal.setInputSat(val);
	}

	public void setInputDen(float val)
	{
		goal.setInputDen(val);
	}

	public float getSolverSat()
	{
		return goal.getSolverSat();
	}

	public float getSolverDen()
	{
		return goal.getSolverDen();
	}

	public void setSolverSat(float val)
	{
		goal.setSolverSat(val);
	}

	public void setSolverDen(float val)
	{
		goal.setSolverDen(val);
	}

	public XmlNode createDescriptor()
	{
		return new XmlNode("NODE");
	}

	/**
	 * BKCOLOR holds either the boolean true for automatic colour or the packed RGB int of the
	 * manual colour; setDescriptor reads it back in the same two ways.
	 */
	public XmlNode getDescriptor()
	{
		XmlNode d = super.getDescriptor();
		d.add("X", getX());
		d.add("Y", getY());
		d.add("W", getWidth());
		d.add("H", getHeight());
		if (m_colorAuto)
		{
			d.add("BKCOLOR", true);
		}
		else
		{
			d.add("BKCOLOR", getFillColor().getRGB());
		}
		d.add("GOAL", (int) goal.getGuid());
		d.add("ID", guid);
		d.add("DESCRIPTION", getDescription());
		return d;
	}

	public void setDescriptor(XmlNode nd)
	{
		setBounds(Integer.parseInt(nd.item("X").getValue()), Integer.parseInt(nd
				.item("Y").getValue()), Integer.parseInt(nd.item("W").getValue()),
				Integer.parseInt(nd.item("H").getValue()));
		// getBoolean(true) decides automatic colour; only when it is false is the same item parsed
		// as an RGB int further down.
		m_colorAuto = nd.item("BKCOLOR").getBoolean(true);
		// Without an ID item the goal id is reused as the node id.
		if (nd.item("ID") != null)
		{
			guid = Integer.parseInt(nd.item("ID").getValue());
		}
		else
		{
			guid = Integer.parseInt(nd.item("GOAL").getValue());
		}
		UID.seen(guid);
		int gid = Integer.parseInt(nd.item("GOAL").getValue());
		GEGoal g = GEApp.doc.getScenario().findGoalByUid(gid);
		if (g != null)
		{
			//old goal found
			setGoal(g);
		}
		else
		{
			//old goal not found
			GEGoal ng = new GEGoal();
			GEApp.doc.getScenario().addGoal(ng);
			setGoal(ng);
			setCaption("ERROR: node #" + gid + " not found");
		}
		if (!m_colorAuto)
		{
			setFillColor(new Color(Integer.parseInt(nd.item("BKCOLOR").getValue())));
		}
	}

	/**
	 * Returns an angle in degrees from the arcsine of the vertical component, mirrored when the
	 * vector points right, so results lie from -90 up to below 270. For (0,0)->(10,0) asin gives 0
	 * and the mirror gives 180; for (0,0)->(10,10) asin gives 45 and the result is 135; for
	 * (0,0)->(-10,0) it stays 0. The int cast truncates toward zero.
	 */
	int calcAngle(int vx1, int vy1, int vx2, int vy2)
	{
		double lengthX = vx2 - vx1;
		double lengthY = vy2 - vy1;
		double lineLength = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
		int startAngle = (int) Math.toDegrees(Math.asin(lengthY / lineLength));
		if (lengthX > 0)
			startAngle = 180 - startAngle;
		return startAngle;
	}

	public Color getFillColor()
	{
		// Top is tested before leaf, so a node that is both gets colorTop.
		if (m_colorAuto)
		{
			if (isTop())
				return colorTop;
			if (isLeaf())
				return colorLeaf;
			return GEObject.defFillColor;
		}
		else
		{
			return m_color;
		}
	}

	/**
	 * Lets every connector repaint first, passing this node as the origin, then repaints the node.
	 */
	public void chainPaint()
	{
		System.out.println(getCaption() + "::chainPaint()");
		for (int i = 0; i < relations.size(); i++)
		{
			((GEConnector) relations.get(i)).chainPaint(this);
		}
		repaint();
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		Graphics2D g2 = (Graphics2D) g;
		FontMetrics f = g.getFontMetrics();
		int tw;
		switch (getType())
		{
		case GENode.typeNORMAL:
		case GENode.typeFINAL:
			// Using the shorter side as the corner arc makes the short ends fully round, e.g. a
			// 100x40 box gets 40-pixel arcs and semicircular ends.
			int adim = Math.min(getHeight(), getWidth());
			g.setColor(getFillColor());
			g.fillRoundRect(0, 0, getSize().width - 1, getSize().height - 1, adim,
					adim);
			g.setColor(getForeColor());
			if (goal.getRefCount() <= 1)
			{
				;
			}
			g2.drawRoundRect(0, 0, getSize().width - 1, getSize().height - 1, adim,
					adim);
			drawCenteredText(g2, m_attributedString);

			// mark goals that are shared by several nodes
			if (goal.getRefCount() > 1)
			{
				// An 8x8 filled mark in the top-left corner shows that more than one node refers
				// to this goal.
				g.setColor(getForeColor());
				g.fillRoundRect(0, 0, 8, 8, adim, adim);
			}
			break;
		case GENode.typeINPUT:
			g.setColor(getFillColor());
			// The fill covers the whole component and the outline is drawn one pixel smaller, so
			// the border stays inside the bounds.
			g.fillRect(0, 0, getSize().width, getSize().height);
			g.setColor(getForeColor());
			g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
			drawCenteredText(g2, m_attributedString);
			break;
		default:
			g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
		}

		// Solver values go above the box (green satisfaction at the left, red denial at the right)
		// and input values below it in black; a zero value draws nothing.
		if (_showSolverVal)
		{
			// The labels sit at y -1 and height + 10, outside the box, so the clip is cleared to
			// keep them from being cut off.
			g.setClip(null);
			String t;

			if (getSolverSat() != 0)
			{
				t = GEValueField.formatValue(getSolverSat());
				g.setColor(colorDARK_GREEN);
				g.drawString(t, 0, -1);
			}
			if (getSolverDen() != 0)
			{
				t = GEValueField.formatValue(getSolverDen());
				g.setColor(Color.RED);
				g.drawString(t, getWidth() - g.getFontMetrics().stringWidth(t), -1);
			}
			g.setColor(Color.BLACK);
			if (getInputSat() != 0)
			{
				t = GEValueField.formatValue(getInputSat());
				g.drawString(t, 0, getHeight() + 10);
			}
			if (getInputDen() != 0)
			{
				t = GEValueField.formatValue(getInputDen());
				g.drawString(t, getWidth() - g.getFontMetrics().stringWidth(t),
						getHeight() + 10);
			}
			g.setColor(getForeColor());
		}
		// The arc spans the range of angles of all composition connectors started here. aStart
		// starts at 180 and aEnd at 0, so a single connector at 135 yields start 135, extent 0,
		// while two at 100 and 135 yield start 280 and extent 35.
		if (m_compositions.size() > 0)
		{
			int aStart = 180, aEnd = 0;
			for (int i = 0; i < m_compositions.size(); i++)
			{
				GEConnector r = (GEConnector) m_compositions.get(i);
				int a = calcAngle(r.x1, r.y1, r.x2, r.y2);
				if (a > aEnd)
					aEnd = a;
				if (a < aStart)
					aStart = a;
			}
			tw = f.stringWidth(opLabel[getOp()]);
			g.setClip(null);
			// The 20-pixel circle is centred on the bottom middle of the box, where the
			// composition lines leave it.
			g.drawArc(getWidth() / 2 - 10, getHeight() - 10, 20, 20, aStart + 180,
					aEnd - aStart);
			g.setColor(GEObject.colorSEMITRANSPARENT);
			// A translucent oval twice the label width sits behind the AND/OR label, which is
			// centred below the arc.
			g.fillOval(getWidth() / 2 - tw, getHeight() + 11, tw * 2, 20);
			g.setColor(getForeColor());
			g.drawString(opLabel[getOp()], getWidth() / 2 - tw / 2, getHeight() + 25);
		}
	}//paint
	/**
	 * Works like drawCenteredText but wraps and centres within the size of r. The position of r is
	 * ignored, so lines are placed relative to the graphics origin.
	 */
	void drawCaption(Graphics2D g, AttributedString s, Rectangle r)
	{
		AttributedCharacterIterator it = s.getIterator();

		// Get the range of the paragraph
		int paragraphStart = it.getBeginIndex();
		int paragraphEnd = it.getEndIndex();

		// Get the LineBreakMeasurer for the paragraph.
		LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(it,
				g.getFontRenderContext());

		// Get size of draw area and set wrapping width to match.
		Dimension size = r.getSize();
		// Ten pixels less than the area width leaves a margin around the wrapped lines.
		float formatWidth = (float) size.width - 10;

		// drawPos keeps track of the pen position during drawing.
		float drawPosY = 0;

		lineMeasurer.setPosition(paragraphStart);

		// sum up the ascents of the lines
		int sz = 0;
		TextLayout layout;
		// First pass only measures: the summed ascents give the block height used to centre it
		// vertically.
		while (lineMeasurer.getPosition() < paragraphEnd)
		{
			layout = lineMeasurer.nextLayout(formatWidth);
			sz += layout.getAscent();
		}
		// Rewinds the measurer so the second pass lays out the same lines again for drawing.
		lineMeasurer.setPosition(0);
		while (lineMeasurer.getPosition() < paragraphEnd)
		{
			layout = lineMeasurer.nextLayout(formatWidth);

			// Move y-coordinate by the ascent of the layout.
			drawPosY += layout.getAscent();
			// Draw the line centered in the area.
			layout.draw(g, size.width / 2 - layout.getAdvance() / 2f, size.height / 2
					+ drawPosY - sz / 2 - layout.getDescent());

			// Move y-coordinate in preparation for next layout.
			drawPosY += layout.getDescent() + layout.getLeading();
		}
	}

	/**
	 * Wraps the caption to the node width minus 10 and draws each line centred. Two passes are
	 * needed because the vertical start depends on the total height. sz is an int, so each ascent
	 * added is truncated, and sz / 2 is integer division.
	 */
	void drawCenteredText(Graphics2D g, AttributedString s)
	{
		AttributedCharacterIterator it = s.getIterator();

		// Get the range of the paragraph
		int paragraphStart = it.getBeginIndex();
		int paragraphEnd = it.getEndIndex();

		// Get the LineBreakMeasurer for the paragraph.
		LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(it,
				g.getFontRenderContext());

		// Get size of draw area and set wrapping width to match.
		Dimension size = getSize();
		float formatWidth = (float) size.width - 10;

		// drawPos keeps track of the pen position during drawing.
		float drawPosY = 0;

		lineMeasurer.setPosition(paragraphStart);

		// sum up the ascents of the lines
		int sz = 0;
		TextLayout layout;
		// Only ascents are summed, so descent and leading do not count toward the height used for
		// vertical centring.
		while (lineMeasurer.getPosition() < paragraphEnd)
		{
			layout = lineMeasurer.nextLayout(formatWidth);
			sz += layout.getAscent();
		}
		lineMeasurer.setPosition(0);
		while (lineMeasurer.getPosition() < paragraphEnd)
		{
			layout = lineMeasurer.nextLayout(formatWidth);

			// Move y-coordinate by the ascent of the layout.
			drawPosY += layout.getAscent();
			// Draw the line centered in the node.
			layout.draw(g, getWidth() / 2 - layout.getAdvance() / 2f,
					getHeight() / 2 + drawPosY - sz / 2 - layout.getDescent());

			// Move y-coordinate in preparation for next layout.
			drawPosY += layout.getDescent() + layout.getLeading();
		}
	}

	public void evtMousePressed(MouseEvent e)
	{
		if (e.getClickCount() == 2)
		{
		}
		else
		{
			for (int i = 0; i < relations.size(); i++)
			{
			}
		}
		super.evtMousePressed(e);
	}

	/**
	 * The superclass moves the component first; recalc then drags attached connector ends along.
	 */
	public void evtMouseDragged(MouseEvent e)
	{
		super.evtMouseDragged(e);
		recalc();
	}

	/**
	 * ensureBounds gets the node's bottom-right corner once per connector, so a node with no
	 * relations neither resizes the view nor notifies anything.
	 */
	void recalc()
	{
		for (int i = 0; i < relations.size(); i++)
		{
			getView().ensureBounds(getX() + getWidth(), getY() + getHeight());
			GEConnector r = (GEConnector) relations.get(i);
			r.evtNodeDragged(this);
		}
	}

	/**
	 * Assumes the side panel currently is a GENode_PropEdit; any other panel would throw
	 * ClassCastException. Selecting the whole caption text and focusing it lets typing replace the
	 * caption straight after a click.
	 */
	public void evtMouseReleased(MouseEvent e)
	{
		GENode_PropEdit pnl = (GENode_PropEdit) GEApp.frame.getSidePanel();
		pnl.txtCaption.setSelectionStart(0);
		pnl.txtCaption.setSelectionEnd(pnl.txtCaption.getText().length());
		pnl.txtCaption.requestFocus();

		for (int i = 0; i < relations.size(); i++)
		{
		}
		super.evtMouseReleased(e);
	}

	public boolean canHaveFocus()
	{
		return (true);
	}

	/**
	 * Flags are recomputed after every addition: a node is top when nothing leaves it and leaf
	 * when nothing enters it.
	 */
	public void addRelation(GEConnector r)
	{
		relations.add(r);
		m_isTop = !hasOutgoingRelations();
		m_isLeaf = !hasIncomingRelations();
	}

	/**
	 * With comp true the connector is also recorded as a composition child link, which paint and
	 * exportCompositionRelations read.
	 */
	public void addRelation(GEConnector r, boolean comp)
	{
		relations.add(r);
		if (comp)
		{
			m_compositions.add(r);
		}
		m_isTop = !hasOutgoingRelations();
		m_isLeaf = !hasIncomingRelations();
	}

	public boolean hasOutgoingRelations()
	{
		// When a goal is attached the goal's own answer is used and the loop below is skipped.
		if (goal != null)
		{
			return (goal.hasOutgoingRelations());
		}
		GEConnector r;
		for (int j = 0; j < relations.size(); j++)
		{
			r = (GEConnector) relations.get(j);
			if ((r.type == GEConnector.typeCOMPOSITION) && (r.endg != null)
					&& (goal.getGuid() == r.endg.getGoal().getGuid()))
				return (true);
			if ((r.type == GEConnector.typeCONTRIBUTION) && (r.startg != null)
					&& (r.startg.getGoal() != null))
			{
				return (true);
			}
		}
		return (false);
	}

	/**
	 * Incoming means a composition that starts at this goal, or a contribution that ends at it;
	 * goals are compared by guid, so nodes sharing a goal count as the same end.
	 */
	public boolean hasIncomingRelations()
	{
		GEConnector r;
		for (int j = 0; j < relations.size(); j++)
		{
			r = (GEConnector) relations.get(j);
			if ((r.type == GEConnector.typeCOMPOSITION)
					&& (goal.getGuid() == r.startg.getGoal().getGuid()))
				return (true);
			if ((r.type == GEConnector.typeCONTRIBUTION) && (r.endg != null)
					&& (goal.getGuid() == r.endg.getGoal().getGuid()))
			{
				return (true);
			}
		}
		return (false);
	}

	/**
	 * The returned shape uses parent coordinates and the same corner arc as paint, so hit testing
	 * matches the drawn outline.
	 */
	public Shape getShape()
	{
		switch (getType())
		{
		case GENode.typeNORMAL:
		case GENode.typeFINAL:
			return new RoundRectangle2D.Float(getX(), getY(), getWidth(), getHeight(),
					Math.min(getHeight(), getWidth()), Math.min(getHeight(), getWidth()));
		default:
			return new Rectangle(getX(), getY(), getWidth(), getHeight());
		}
	}

	public void removeSelf()
	{
		// A count below 2 means this node holds the last reference, so the goal is deleted from
		// the document before the count drops.
		if (goal.getRefCount() < 2)
		{
			GEApp.doc.deleteGoal(goal);
		}
		goal.decreaseRefCount();
		if (handles.list.size() > 0)
		{
			handles.clear();
		}
		// The count is fixed before the loop and index 0 is read each pass, so the loop relies on
		// each evtNodeRemoved call taking that connector out of relations.
		int bound = relations.size();
		for (int i = 0; i < bound; i++)
		{
			((GEConnector) relations.get(0)).evtNodeRemoved(this);
		}
		super.removeSelf();
	}

	public void evtRelationRemoved(GEConnector r)
	{
		// ArrayList.remove does nothing when r is absent, so non-composition connectors pass
		// through safely.
		relations.remove(r);
		m_compositions.remove(r);
		// After a removal the top flag comes from this node's relation list, the leaf flag from the goal.
		m_isTop = !hasOutgoingRelations();
		m_isLeaf = goal.isLeaf();

	}

	/**
	 * The page index is told the old and new caption before the goal changes. The drawn text is
	 * rebuilt in Helvetica even when no goal is attached yet.
	 */
	public void setCaption(String s)
	{
		GEPageView pvw = getView();
		if (pvw != null)
			pvw.changeIndex(goal.getCaption(), s);
		m_attributedString = new AttributedString(s);
		m_attributedString.addAttribute(TextAttribute.FAMILY, "Helvetica");

		if (goal != null)
		{
			goal.setCaption(s);
		}
	}

	public String getCaption()
	{
		// With no goal attached the call throws and the catch yields an empty string.
		try
		{
			return goal.getCaption();
		}
		catch (Exception ext)
		{

		}
		return "";
	}

	public String getDescription()
	{
		return goal.getDescription();
	}

	public void setDescription(String s)
	{
		goal.setDescription(s);
	}

	public void setInputForced(int in)
	{
		goal.setInputForced(in);
	}

	public int getInputForced()
	{
		return goal.getInputForced();
	}

	/**
	 * Ignored while no goal is attached, as is setType below.
	 */
	public void setOp(int new_op)
	{
		if (goal != null)
			goal.setOp(new_op);
	}

	public void setType(int new_type)
	{
		if (goal != null)
			goal.setType(new_type);
	}

	public JPanel getPropertiesPanel()
	{
		return (new GENode_PropEdit(this));
	}

	/**
	 * Writes one line "R <op> <node id> <child ids...>" ending in CRLF, e.g. "R AND 12 15 16" for
	 * two composition children. _rel_written makes later calls return at once, and the flag is set
	 * even when writing throws an IOException.
	 */
	public void exportCompositionRelations(FileWriter file)
	{
		if (_rel_written)
			return;
		try
		{
			file.write("R " + opLabel[getOp()] + " " + guid);
			for (int i = 0; i < m_compositions.size(); i++)
			{
				file.write(" " + ((GEConnector) m_compositions.get(i)).endg.guid);
			}
			file.write("\r\n");
		}
		catch (IOException e)
		{
		}
		_rel_written = true;
	}

	/**
	 * Moves by the group offset and updates connectors directly, without the view resizing that
	 * recalc does.
	 */
	public void evtGroupDragged(Point delta)
	{
		move(getX() + delta.x, getY() + delta.y);
		for (int i = 0; i < relations.size(); i++)
		{
			((GEConnector) relations.get(i)).evtNodeDragged(this);
		}
	}

	public void evtRelationTypeChanged(GEConnector r)
	{
		// Composition connectors are kept in their start node's m_compositions without duplicates.
		// Contribution connectors are taken out.
		if (r.type == GEConnector.typeCOMPOSITION && r.startg == this)
			if (m_compositions.indexOf(r) < 0)
			{
				m_compositions.add(r);
			}
		if (r.type == GEConnector.typeCONTRIBUTION)
			m_compositions.remove(r);
		m_isTop = !hasOutgoingRelations();
		m_isLeaf = !hasIncomingRelations();
	}

	/**
	 * Eight handles, numbered row by row: 0 NW, 1 N, 2 NE, 3 W, 4 E, 5 SW, 6 S, 7 SE.
	 * evtHandleMoved and setBounds rely on these same numbers.
	 */
	void evtSelected()
	{
		super.evtSelected();
		handles.setTarget(this);
		handles.setParent(getView());
		handles.addHandle(0, getX(), getY()).setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
		handles.addHandle(1, getX() + getWidth() / 2, getY()).setCursor(
		        Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		handles.addHandle(2, getX() + getWidth(), getY()).setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
		handles.addHandle(3, getX(), getY() + getHeight() / 2).setCursor(
		        Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		handles.addHandle(4, getX() + getWidth(), getY() + getHeight() / 2).setCursor(
		        Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		handles.addHandle(5, getX(), getY() + getHeight()).setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
		handles.addHandle(6, getX() + getWidth() / 2, getY() + getHeight()).setCursor(
		        Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		handles.addHandle(7, getX() + getWidth(), getY() + getHeight()).setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
	}

	void evtUnselected()
	{
		super.evtUnselected();
		handles.clear();
	}

	/**
	 * Each case keeps the opposite edge fixed. Dragging handle 0 by (5, 5) adds 5 to x and y and
	 * takes 5 from width and height, so the bottom-right corner stays put.
	 */
	public void evtHandleMoved(GEHandle h, MouseEvent e)
	{
		switch (h.mnemonic)
		{
		case 0:
			setBounds(getX() + h.deltaX(), getY() + h.deltaY(), getWidth() - h.deltaX(),
					getHeight() - h.deltaY());
			break;
		case 1:
			setBounds(getX(), getY() + h.deltaY(), getWidth(), getHeight() - h.deltaY());
			break;
		case 2:
			setBounds(getX(), getY() + h.deltaY(), getWidth() + h.deltaX(),
					getHeight() - h.deltaY());
			break;
		case 3:
			setBounds(getX() + h.deltaX(), getY(), getWidth() - h.deltaX(), getHeight());
			break;
		case 4:
			setBounds(getX(), getY(), getWidth() + h.deltaX(), getHeight());
			break;
		case 5:
			setBounds(getX() + h.deltaX(), getY(), getWidth() - h.deltaX(), getHeight()
					+ h.deltaY());
			break;
		case 6:
			setBounds(getX(), getY(), getWidth(), getHeight() + h.deltaY());
			break;
		case 7:
			setBounds(getX(), getY(), getWidth() + h.deltaX(), getHeight()
					+ h.deltaY());
			break;
		}
		recalc();
	}//evtHandleMoved

	/**
	 * The minimum of 30 is applied before snapping to the grid. The handles are moved to the new
	 * corners and edge midpoints only while the node is selected and they exist.
	 */
	public void setBounds(int _x, int _y, int _w, int _h)
	{
		if (_w < 30)
			_w = 30;
		if (_h < 30)
			_h = 30;
		
		_x = snapToGrid(_x);
		_y = snapToGrid(_y);
		_w = snapToGrid(_w);
		_h = snapToGrid(_h);
		
		reshape(_x, _y, _w, _h);
		if (isSelected() && (handles.list.size() > 0))
		{
			handles.getHandle(0).setPoint(_x, _y);
			handles.getHandle(1).setPoint(_x + _w / 2, _y);
			handles.getHandle(2).setPoint(_x + _w, _y);

			handles.getHandle(3).setPoint(_x, _y + _h / 2);
			handles.getHandle(4).setPoint(_x + _w, _y + _h / 2);

			handles.getHandle(5).setPoint(_x, _y + _h);
			handles.getHandle(6).setPoint(_x + _w / 2, _y + _h);
			handles.getHandle(7).setPoint(_x + _w, _y + _h);
		}
	}

	public int getType()
	{
		return goal.getType();
	}

	public int getOp()
	{
		return goal.getOp();
	}

	/**
	 * Any op other than opOR reports "AND".
	 */
	public String getOpLabel()
	{
		if (getOp() == opOR)
			return "OR";
		else
			return "AND";
	}

	/**
	 * n indexes the composition connectors in the order they were added.
	 */
	public GEConnector getCompositionRel(int n)
	{
		return (GEConnector) m_compositions.get(n);
	}

	public void setFillColor(Color c)
	{
		m_color = c;
	}

	public void setTop(int in)
	{
		goal.setTop(in);
	}

	public int getTop()
	{
		return goal.getTop();
	}

	public boolean isTop()
	{
		// topYES forces true and topNO forces false. Any other value uses the flag computed from
		// relations.
		if (getTop() == GEGoal.topYES)
		{
			return true;
		}
		else if (getTop() == GEGoal.topNO)
		{
			return false;
		}
		return m_isTop;
	}

	public boolean isLeaf()
	{
		// inputForceON makes the node a leaf and inputForceOFF makes it not a leaf. Otherwise the
		// computed flag decides.
		if (getInputForced() == GEGoal.inputForceON)
		{
			return true;
		}
		else if (getInputForced() == GEGoal.inputForceOFF)
		{
			return false;
		}
		return m_isLeaf;
	}

	public boolean isRoot()
	{
		return goal.isRoot();
	}

	// variables /////////////////////////////////////////////////////

	static final String[] opLabel =
	{ "AND", "OR" };
	/**
	 * Dashed round-capped stroke: 5 on and 5 off.
	 */
	BasicStroke m_linkStroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
	        BasicStroke.JOIN_ROUND, 1, new float[]
	        { 5 }, 0);
	/**
	 * Every connector touching this node, in either direction; m_compositions below holds only
	 * composition connectors started here.
	 */
	ArrayList relations = new ArrayList();
	ArrayList m_compositions = new ArrayList();

	/**
	 * Set by exportCompositionRelations so each node writes its line at most once.
	 */
	boolean _rel_written = false;

	/**
	 * Taken from UID when the node is created and replaced by setDescriptor when loading.
	 */
	private int guid = UID.pop();

	// TrackList object
	GETrackList handles = new GETrackList();

	/**
	 * Both start true because a new node has no relations yet.
	 */
	private boolean m_isTop = true;
	private boolean m_isLeaf = true;

	/**
	 * Operator values also index opLabel: 0 is "AND" and 1 is "OR".
	 */
	public static final int opAND = 0;
	public static final int opOR = 1;

	public static final int typeNORMAL = 0;
	public static final int typeINPUT = 1;
	public static final int typeFINAL = 2;

	// sub types.

	//	no value specified
	public static final int satNONE = 0;

	//	Satisfaction:
	public static final int satSATISFY = 1;
	public static final int satDENY = 2;

	public static final int objectTypeNODE = 1;
	public static final GENode_PropEdit propPage = new GENode_PropEdit();

	public static boolean _showSolverVal = false;

	public static boolean s_autoGoal = true;
	/**
	 * Read from the configuration when the class loads, with the given RGB as the fallback.
	 */
	public static Color colorTop = new Color(GEApp.conf.getInt(
	        "NodeColorTopDefault", 0xffcccc));
	public static Color colorLeaf = new Color(GEApp.conf.getInt(
	        "NodeColorInputDefault", 0xccccff));

	static Color colorDARK_GREEN = new Color(0, 88, 0);

	/**
	 * Built by setCaption and drawn by drawCenteredText.
	 */
	protected AttributedString m_attributedString;

	static Color colorLinkedNode = new Color(0xffffdddd);
	private boolean m_colorAuto = true;
}//class GENode
