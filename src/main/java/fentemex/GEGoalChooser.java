/*
 * Modal dialog that lists the caption of every goal in GEApp.doc and asks whether a node should
 * point to an existing goal. chooseGoal preselects the node's caption and the link box, then shows
 * the dialog through showDialog. It turns the OK/Cancel result recorded by ok and cancel into a
 * string: empty on cancel, "[own]" when the box is cleared, or the selected caption.
 */
package fentemex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class GEGoalChooser extends JDialog implements ActionListener
{
  //attributes  
  JButton btnOk       = new JButton("Ok");
  JButton btnCancel   = new JButton("Cancel");
  JList m_lstGoals    = new JList();
  JCheckBox m_chkLink = new JCheckBox("Point to an existing goal:");
  protected boolean m_changes;
  //methods
  private ArrayList SortArrayList(ArrayList list)
  {
    DuplicateMap map = new DuplicateMap();
    ArrayList ret_list = new ArrayList();
    for (int i = 0; i < list.size(); i++)
    {
      GEGoal g = (GEGoal) list.get(i);
      map.put(g.getCaption(), g);
    }
  Set keys = map.keySet();
  Iterator it = keys.iterator();
  while (it.hasNext())
  {
    int n = 0;
    String key = (String) it.next();
    GEGoal g = (GEGoal)map.get(key);
    while (g != null)
    {
      ret_list.add(g);
      n++;
      g = (GEGoal)map.get(key, n);
    }
  }
  return ret_list;
  }
  public GEGoalChooser(Frame parent)
  {
    Rectangle r = parent.getBounds();
    this.setSize(new Dimension(300,200));
    // Centres the dialog on the parent; for example, a parent at x=100 and 800 wide gives
    // 100+400-150=350.
    this.setLocation(r.x + (int)(r.getWidth()/2) - this.getWidth()/2, r.y + (int)(r.getHeight()/2) - this.getHeight()/2);
    // Because the dialog is modal, show() in showDialog blocks until ok or cancel disposes it, and
    // dataChanged then reads the final choice.
    this.setModal(true);
    this.setTitle("FenteMex :: Select node");
    this.getContentPane().setBackground(SystemColor.control);
    this.getContentPane().setLayout(new BorderLayout());
    JPanel pnlBottom = new JPanel();
    btnOk.setBounds(new Rectangle(194, 198, 115, 44));
    pnlBottom.add(btnOk);
    pnlBottom.add(btnCancel);
    
    ArrayList goals = SortArrayList(GEApp.doc.getGoals());
    ArrayList captions = new ArrayList();
    for (int i = 0; i < goals.size(); i++)
    {
      GEGoal g = (GEGoal)goals.get(i);
      captions.add(g.getCaption());
    }
    m_lstGoals.setListData(captions.toArray());
    m_lstGoals.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    JScrollPane scr = new JScrollPane();
    scr.getViewport().setView(m_lstGoals);
    this.getContentPane().add(m_chkLink, BorderLayout.NORTH);
    this.getContentPane().add(scr, BorderLayout.CENTER);
    this.getContentPane().add(pnlBottom, BorderLayout.SOUTH);
    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
}
  public boolean dataChanged()
  {
    return m_changes;
  }
  void ok()
  {
    m_changes = true;
    dispose();
  }
  void cancel()
  {
    m_changes = false;
    dispose();
  }
  public boolean showDialog()
  {
    this.show();
    return this.dataChanged();
  }
  public String chooseGoal(GENode node)
  {
    m_lstGoals.setSelectedValue(node.getCaption(),true);
    m_chkLink.setSelected(node.getGoal().getRefCount()>1);
    // Cancel leaves m_changes false, so an empty string comes back. OK with the box ticked but no
    // row selected returns null from getSelectedValue.
    if (!this.showDialog())
      return "";
    else
    {
      if (!m_chkLink.isSelected())
        return "[own]";
      else
        return (String)m_lstGoals.getSelectedValue();
    }
  }


  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource()==btnOk)
    {
      ok();
    }
    if (e.getSource()==btnCancel)
    {
      cancel();
    }
}

}
