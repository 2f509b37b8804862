/*
 * Invisible selection group on a GEPageView that keeps the selected GEObjects in _members, with
 * its bounds as the union of theirs. add and remove switch each member's selected status and
 * adjust the bounds. Dragging moves the group and passes the snapped offset to node members.
 * Unselecting detaches the group and clears its members, and removeSelf removes node members
 * before the group itself.
 */
package fentemex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public class GEGroup extends GEObject 
{
  public GEGroup(GEPageView pvw)
  {
    super(objectTypeGROUP);    
    // Inserted before the view's last child, whereas the list constructor inserts at index 0.
    pvw.add(this,pvw.getComponentCount()-1); 
    

  }
  public GEGroup(GEPageView pvw, ArrayList initl)
  {
    super(objectTypeGROUP);    
    pvw.add(this,0); 
    _members = initl;
    // recalcBounds reads element 0, so initl must not be empty.
    recalcBounds();
    
  }
  public boolean canHaveFocus()
  {
    return true;
  }
  /**
   * Returns the first member whose bounds contain pt, edges included.
   */
  public GEObject getObjectAt(Point pt)
  {
    for (int i = 0; i < _members.size(); i++) 
    {
      GEObject o = (GEObject)_members.get(i);

      if(
        (o.getBounds().getX() <= pt.x) &&
        (o.getBounds().getX()+o.getBounds().getWidth() >= pt.x) &&
        (o.getBounds().getY() <= pt.y) &&
        (o.getBounds().getY()+o.getBounds().getHeight() >= pt.y))
        return o;
    }
    return null;
  }
  public void add(GEObject o)
  {
    // For the first member the union starts from that member's own rectangle, so the group's
    // earlier bounds do not widen it.
    Rectangle r = _members.isEmpty() ? o.getBounds() : new Rectangle(this.getBounds());
    r.add(o.getBounds());
    setBounds(r);
    o.setSelectedStatus(true);
    _members.add(o);
    
    
  }
  public void remove(GEObject o)
  {
    int idx = _members.indexOf(o);  
    if (idx!=-1)
    {
      o.setSelectedStatus(false);
      _members.remove(idx);
      
    }
    // Removing the last member leaves the bounds as they were, since recalcBounds needs at least
    // one member.
    if (!_members.isEmpty())
      this.recalcBounds();
  }
  void recalcBounds()
  {
    Rectangle r = ((GEObject)_members.get(0)).getBounds();
    for (int i=1; i<_members.size(); i++)
      r.add(((GEObject)_members.get(i)).getBounds());
    setBounds(r);
  }
  /**
   * A point is inside the group if any member contains it after shifting by the member's offset
   * from the group; for example, with the group at x=10 and a member at x=40, group x=50 becomes
   * member x=20.
   */
  public boolean contains(int x, int y)
  {
    for (int i = 0; i < _members.size(); i++) {
      if (((GEObject)_members.get(i)).contains(
        x - (((GEObject)_members.get(i)).getX()-this.getX()),
        y - (((GEObject)_members.get(i)).getY()-this.getY()))
        )
      {
        return true;
      }
    }
    return false;

  }
  public void paint(Graphics g1)
  {
  }
  //form evt_handlers
  void evtUnselected()
  {
    this.getParent().remove(this);
    for (int i = 0; i < _members.size(); i++)
    {
      ((GEObject)_members.get(i)).setSelectedStatus(false);
    }
    _members.clear();
  }


  public void evtMouseDragged(MouseEvent e)
  {
    if (pt!=null)
    {
      Point np = this.snapToGrid(e.getPoint());
      // The mouse offset is in zoomed pixels and is divided by the zoom to get model units; for
      // example, a 20-pixel drag at zoom 2.0 gives 10 before snapping.
      int dx = this.snapToGrid((int)((np.x-pt.x)*(1.0/this.getView().getZoom())));
      int dy = this.snapToGrid((int)((np.y-pt.y)*(1.0/this.getView().getZoom())));
         if (dx!=0 | dy!=0)
         {//only if mouse moved
             move(snapToGrid(getX()+dx), snapToGrid(getY()+dy));
             
             Point delta = new Point(dx,dy);
           
            
             for (int i = 0; i < _members.size(); i++) {
                 GEObject o = (GEObject)_members.get(i);
                 // Only nodes are moved with the group.
                 if (o.getObjectType() == GENode.objectTypeNODE)
                 {
                   o.evtGroupDragged(delta);
                 }
               }
             // pt is updated only after a move, so small drags add up until they reach a grid
             // step.
             pt = this.snapToGrid(e.getPoint());
             this.getView().scrollRectToVisible(new Rectangle((int)(getX()*getView().getZoom()),(int)(getY()*getView().getZoom()),(int)(getWidth()*getView().getZoom()),(int)(getHeight()*getView().getZoom())));
             getParent().repaint();
  }
             
}
  }
  public void removeSelf()
  {
    for (int i = 0; i < _members.size(); i++) 
    {
        // Members are matched by exact class name, so only GENode instances are removed here, not
        // subclasses.
        if (_members.get(i).getClass().getName().equals("fentemex.GENode"))
        {
            ((GEObject)_members.get(i)).removeSelf();
        }
    }
    super.removeSelf();
  }
  void _drawHandle(Graphics g, int x, int y)
  {
    g.setColor(Color.WHITE);
    g.fillRect(x,y,6,6);
    g.setColor(Color.BLACK);
    g.drawRect(x,y,6,6);
  }

    ArrayList _members = new ArrayList();
    public static final int objectTypeGROUP=40;
}
