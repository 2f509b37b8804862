/*
 * Small filled square that the user drags to reshape a GEMoveable target. Drag points are snapped
 * to the grid, and each step that changes the snapped point calls target.evtHandleMoved. The
 * target can read that step through deltaX and deltaY before p1 is advanced.
 */
package fentemex;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

class GEHandle extends GEObject 
{
  public int x, y, type;
  public Cursor cursor;
  public int mnemonic;

  Point p1 = new Point();
  Point p2 = new Point();

  GEMoveable target;
  public GEHandle()
  {
    super(objectTypeHANDLE);
  }
  public void paint(Graphics g)
  {
    g.fillRect(0,0,this.getWidth(),this.getHeight());
  }
  public void setParent(Container c)
  {
    c.add(this, 0);
    this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  }  
  //form events
  public void evtMousePressed(MouseEvent e)
  {
    super.evtMousePressed(e);
    p1 = snapToGrid(e.getPoint());
    this.getParent().setCursor(this.getCursor());
  }
  public void evtMouseReleased(MouseEvent e)
  {
    getParent().setCursor(Cursor.getDefaultCursor());
    super.evtMouseReleased(e);
  }
  public void evtMouseDragged(MouseEvent e)
  {
     p2 = snapToGrid(e.getPoint());
     // Drags that stay within one snapped point are ignored, so the target sees only nonzero
     // steps.
     if (!((p1.x != p2.x) | (p1.y != p2.y)) ) return;
     super.evtMouseDragged(e);
     target.evtHandleMoved(this,e);
     p1 = snapToGrid(e.getPoint());
  }
  public int deltaX()
  {
    return p2.x-p1.x;
  }
  public int deltaY()
  {
    return p2.y-p1.y;
  }

  public void setPoint(int _x, int _y)
  {
    // Centres the handle on the given point; for example, a handle 6 wide placed at x=100 moves to
    // 97.
    move(_x-getWidth()/2, _y-getHeight()/2);
  }

  public static final int objectTypeHANDLE=10;

}
