package fentemex;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base of everything on the page. It enables no mouse events of its own: GEPageView receives them
 * and hands press, drag and release to the focused object.
 */
public class GEObject extends JComponent
{
	public int objectType;

	/**
	 * Snapped point of the last press or drag step, in view pixels; null while no button is down.
	 */
	Point pt = null;

	private boolean m_selected = false;

	public GEObject(int type)
	{
		super();
		objectType = type;
	}

	public int getObjectType()
	{
		return objectType;
	}

	public GEPageView getView()
	{
		if (getParent() instanceof GEPageView)
			return (GEPageView) getParent();
		return null;
	}

	public int snapToGrid(int v)
	{
		return (v / GRID_SIZE) * GRID_SIZE;
	}

	/**
	 * The point is changed in place and then returned.
	 */
	public Point snapToGrid(Point p)
	{
		p.x = snapToGrid(p.x);
		p.y = snapToGrid(p.y);
		return p;
	}

	public boolean isSelected()
	{
		return m_selected;
	}

	public boolean getSelectedStatus()
	{
		return m_selected;
	}

	public void setSelectedStatus(boolean b)
	{
		m_selected = b;
	}

	void evtSelected()
	{
		m_selected = true;
		repaint();
	}

	void evtUnselected()
	{
		m_selected = false;
		repaint();
	}

	public boolean canHaveFocus()
	{
		return false;
	}

	public void evtMousePressed(MouseEvent e)
	{
		pt = snapToGrid(e.getPoint());
	}

	/**
	 * Moves the object by the snapped mouse delta over the zoom, as GEGroup moves a group.
	 */
	public void evtMouseDragged(MouseEvent e)
	{
		if (pt == null || getView() == null)
			return;
		Point np = snapToGrid(e.getPoint());
		int dx = snapToGrid((int) ((np.x - pt.x) / getView().getZoom()));
		int dy = snapToGrid((int) ((np.y - pt.y) / getView().getZoom()));
		if (dx != 0 | dy != 0)
		{
			move(getX() + dx, getY() + dy);
			pt = np;
			getView().graphModified();
			getView().repaint();
		}
	}

	public void evtMouseReleased(MouseEvent e)
	{
		pt = null;
	}

	public void evtGroupDragged(Point delta)
	{
		move(getX() + delta.x, getY() + delta.y);
	}

	JPanel getPropertiesPanel()
	{
		return null;
	}

	public XmlNode createDescriptor()
	{
		return null;
	}

	public XmlNode getDescriptor()
	{
		return createDescriptor();
	}

	public void removeSelf()
	{
		GEPageView vw = getView();
		if (vw != null)
		{
			vw.remove(this);
			vw.graphModified();
			vw.repaint();
		}
	}

	public Color getForeColor()
	{
		return defForeColor;
	}

	/**
	 * 5 snaps to the grid, 1 turns snapping off.
	 */
	public static int GRID_SIZE = 5;
	public static Color defFillColor = new Color(GEApp.conf.getInt("NodeColorDefault", 0xFFFFCC));
	public static Color defForeColor = new Color(GEApp.conf.getInt("NodeColorForegroundDefault", 0x800000));
	public static final Color colorSEMITRANSPARENT = new Color(255, 255, 255, 180);
}
