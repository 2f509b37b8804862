/*
 * Combo box of goal captions taken from GEApp.doc, grouped by caption through a DuplicateMap and
 * passed through a GEGoalComboBoxFilter that decides which goals are dropped. createList builds
 * the caption list, setList loads it into the box, and selectGoal selects an entry by caption.
 */
package fentemex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComboBox;

class GEGoalComboBox extends JComboBox 
{
  public GEGoalComboBox()
  {
    super();
  }
  public GEGoalComboBox(GEGoalComboBoxFilter filter)
  {
    super();    
    setList(createList(filter));
  }

 
  public void setList(ArrayList list)
  {
    // labels is static, so every combo box shares the list most recently set by any of them.
    labels = list;
    super.removeAllItems();
    for (int i = 0; i < labels.size(); i++)
      this.addItem(labels.get(i));

  }
  public ArrayList getList()
  {
    return labels;
  } 

  public static ArrayList createList(GEGoalComboBoxFilter filter)
  {
    // A null filter keeps every goal; a goal is dropped when filterGoal returns true.
    if (filter==null)
      filter = new GEGoalComboBoxFilter_None();
    ArrayList captions = new ArrayList();
    ArrayList goals = GEGoalComboBox.SortArrayList(GEApp.doc.getGoals());
    for (int i = 0; i < goals.size(); i++)
    {
      GEGoal g = (GEGoal)goals.get(i);
      if (!filter.filterGoal(g))
      captions.add(g.getCaption());
    }
    return captions;
  }



  private static DuplicateMap getSortedMap(ArrayList list)
  {
    DuplicateMap map = new DuplicateMap();

    for (int i = 0; i < list.size(); i++)
    {
      GEGoal g = (GEGoal)list.get(i);
      map.put(g.getCaption(), g);
    }
    return map;
}

public void selectGoal(GEGoal s)
{
  super.setSelectedItem(s.getCaption());

}



/**
 * Same grouping as GEGoalChooser: each caption key yields all of its goals in index order.
 */
private static ArrayList SortArrayList(ArrayList list)
{
  DuplicateMap map = GEGoalComboBox.getSortedMap(list);
  ArrayList ret_list = new ArrayList();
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


protected static ArrayList labels = new ArrayList();

public static final GEGoalComboBoxFilter_None filterNo = new GEGoalComboBoxFilter_None();


}
