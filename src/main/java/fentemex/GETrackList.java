package fentemex;

import java.awt.Container;
import java.util.ArrayList;

/**
 * The handles of one target, placed on the page while the target is selected. Each handle tells
 * the target when it is dragged.
 */
class GETrackList {

	public ArrayList list = new ArrayList();

	GEMoveable m_target;
	Container m_parent;
	int m_w = 8, m_h = 8;

	public void setTarget(GEMoveable t) {
		m_target = t;
	}

	public void setParent(Container c) {
		m_parent = c;
	}

	/**
	 * Size of the handles added from now on.
	 */
	public void setSize(int w, int h) {
		m_w = w;
		m_h = h;
	}

	/**
	 * Adds a handle for the target to the page, centred on (x, y).
	 */
	public GEHandle addHandle(int mnemonic, int x, int y) {
		GEHandle h = new GEHandle();
		h.mnemonic = mnemonic;
		h.target = m_target;
		h.setSize(m_w, m_h);
		h.setParent(m_parent);
		h.setPoint(x, y);
		list.add(h);
		return h;
	}

	public GEHandle getHandle(int i) {
		return (GEHandle) list.get(i);
	}

	/**
	 * Takes every handle off the page.
	 */
	public void clear() {
		for (int i = 0; i < list.size(); i++) {
			GEHandle h = (GEHandle) list.get(i);
			Container p = h.getParent();
			if (p != null) {
				p.remove(h);
				p.repaint();
			}
		}
		list.clear();
	}
}
