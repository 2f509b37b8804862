package fentemex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Background of the page: it covers the whole view, so there is an object under every point, and
 * a drag on it selects what lies inside the dragged rectangle.
 */
class GEPage extends GEObject {

	/**
	 * Corners of the selection rectangle in view pixels; null while none is dragged.
	 */
	Point m_p1 = null, m_p2 = null;

	public GEPage() {
		super(objectTypePAGE);
	}

	/**
	 * Sizes the page to the view and keeps it so. GEPageView.removeAll drops the listener again.
	 */
	public void makeBkgndObject(final GEPageView vw) {
		setBounds(0, 0, vw.getWidth(), vw.getHeight());
		vw.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				setSize(vw.getWidth(), vw.getHeight());
			}
		});
	}

	public boolean canHaveFocus() {
		return true;
	}

	JPanel getPropertiesPanel() {
		return new GEPage_PropEditor(this);
	}

	public void evtMousePressed(MouseEvent e) {
		m_p1 = e.getPoint();
		m_p2 = null;
	}

	/**
	 * The page never moves: a drag only stretches the selection rectangle.
	 */
	public void evtMouseDragged(MouseEvent e) {
		if (m_p1 == null)
			return;
		m_p2 = e.getPoint();
		repaint();
	}

	/**
	 * A plain click selects nothing; a rectangle dragged up or left is turned around first.
	 */
	public void evtMouseReleased(MouseEvent e) {
		Point p1 = m_p1;
		m_p1 = null;
		m_p2 = null;
		if (p1 == null || getView() == null)
			return;
		Rectangle r = new Rectangle(p1);
		r.add(e.getPoint());
		repaint();
		if (!r.isEmpty())
			getView().setMultipleSelectionBounds(r.x, r.y, r.width, r.height);
	}

	/**
	 * Children are painted scaled by the zoom, so the rectangle is scaled back to view pixels.
	 */
	public void paint(Graphics g) {
		if (m_p1 == null || m_p2 == null || getView() == null)
			return;
		Rectangle r = new Rectangle(m_p1);
		r.add(m_p2);
		double z = getView().getZoom();
		g.setColor(Color.GRAY);
		g.drawRect((int) (r.x / z), (int) (r.y / z), (int) (r.width / z), (int) (r.height / z));
	}

	/**
	 * GEPageView keeps objects of this type out of a multiple selection, so a Ctrl+click beside
	 * the goals never puts the whole page into a group.
	 */
	public static final int objectTypePAGE = 20;
}
