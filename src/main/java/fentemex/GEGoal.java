/*
 * Holds one goal's caption, op, type, input and solver satisfaction/denial values, top and
 * input-forcing settings and a reference count, and writes them to and reads them from a GOAL
 * XmlNode. The relation queries look up the goal's GENode through GEApp.frame.findGoalNode and
 * read that node's m_compositions and relations connector lists. They return an empty list or null
 * when the found node holds a different goal. isRoot, isLeaf and isTop build on
 * hasOutgoingRelations and hasIncomingRelations, which scan those relation lists for this goal's
 * guid at a relation's start or end.
 */
package fentemex;

import java.util.ArrayList;

public class GEGoal implements IXmlObject 
{
  public GEGoal()
  {
    caption  = new String("Goal");
    number   = 0;
    // Each new goal takes an id from UID.pop; setDescriptor and duplicate later replace it through
    // setGuid.
    guid     = UID.pop();
    m_ref    = 0;

  }
  /**
   * Replaces the id and reports it to UID.seen, which is the path loaded or copied ids take.
   */
  public void setGuid(long g)
  {
    this.guid = g;
    UID.seen(g);
  }
  public long getGuid()
  {
    return this.guid;
  }
  public void setNumber(int n)
  {
    this.number = n;
  }
  public int getNumber()
  {
    return this.number;
  }
  //goals at the ends of this node's composition connectors
  public ArrayList getSubGoals()
  {
    ArrayList list = new ArrayList();
    GENode node;
    node = GEApp.frame.findGoalNode(this);
    if (node==null)
      return list;
    // The node must hold a goal with this same guid; otherwise the result is empty, as it is when
    // no node is found.
    if (node.getGoal().getGuid()!=this.getGuid())
    {
      return list;
    }
      

    if (node.m_compositions.size()<1)
      return list;
    for (int i=0; i<node.m_compositions.size(); i++)
      list.add (((GEConnector)node.m_compositions.get(i)).endg.getGoal());
    return list;
  }

  /**
   * Lists the end goals of the node's contribution connectors. Unlike getSubGoals it compares the
   * node's goal by identity, so a copy from duplicate with the same guid gets an empty list.
   */
  public ArrayList getContributionGoals()
  {    
    ArrayList list = new ArrayList();
    GENode node;
    node = GEApp.frame.findGoalNode(this);
    if (node.getGoal()!=this)
      return list;
    if (node.relations.size()<1)
      return list;
    for (int i=0; i<node.relations.size(); i++)
    {
      GEConnector ctn = (GEConnector)node.relations.get(i);
      // Only contribution connectors count here.
      if (ctn.type==GEConnector.typeCONTRIBUTION)
        list.add(ctn.endg.getGoal());
    }
    return list;
  }
  public GECompositionRelation getCompositionRelation()
  {
    //возвращает только 1 отношения - decomposition, т.к. такое может быть только одно
    GENode node;
    node = GEApp.frame.findGoalNode(this);
    // Same identity check as getContributionGoals; here null, not an empty relation, means there
    // is nothing to report.
    if (node.getGoal()!=this)
      return null;
    if (node.m_compositions.size()<1)
      return null;    
    // All composition connectors of the node fold into one composition relation carrying this
    // goal's op.
    GECompositionRelation r = new GECompositionRelation();
    r.setType(GEConnector.typeCOMPOSITION);
    r.setOp(this.getOp());
    for (int i=0; i<node.m_compositions.size();i++)
    {
      r.addSubGoal(((GEConnector)node.m_compositions.get(i)).endg.getGoal());
    }
    return r;
  }
  /**
   * Returns null, not an empty list, when no matching node exists or the node has no relations, so
   * getRelations and the has...Relations checks test for null first. A non-null result can still
   * be empty when every connector is a composition.
   */
  public ArrayList getContributionRelations()
  {
    GENode node;
    node = GEApp.frame.findGoalNode(this);

    if (node==null || node.getGoal().getGuid()!=this.getGuid())
    {
      return null;
    }

    if (node.relations.size()<1)
      return null;

    ArrayList list = new ArrayList();
    
    for (int i=0; i<node.relations.size();i++)
    {
      GEConnector ctn = (GEConnector)node.relations.get(i);
      if (ctn.type==GEConnector.typeCONTRIBUTION)
        list.add(ctn.getRelation());
    }    

    return list;
  }
  /**
   * Reads node.relations, not m_compositions, and keeps only composition connectors; null on the
   * same conditions as getContributionRelations.
   */
  public ArrayList getCompositionRelations()
  {
    GENode node;
    node = GEApp.frame.findGoalNode(this);

    if (node==null || node.getGoal().getGuid()!=this.getGuid())
    {
      return null;
    }

    if (node.relations.size()<1)
      return null;

    ArrayList list = new ArrayList();
    
    for (int i=0; i<node.relations.size();i++)
    {
      GEConnector ctn = (GEConnector)node.relations.get(i);
      if (ctn.type==GEConnector.typeCOMPOSITION)
        list.add(ctn.getRelation());
    }    

    return list;
  }

  /**
   * Concatenates contribution relations and then composition relations, skipping a null from
   * either, so the result is never null.
   */
  public ArrayList getRelations()
  {
    ArrayList list = new ArrayList();
    ArrayList contributions = getContributionRelations();
    if (contributions!=null)
      list.addAll(contributions);
    ArrayList compositions = getCompositionRelations();
    if (compositions!=null)
      list.addAll(compositions);
    return list;
  }
  public XmlNode createDescriptor()
  {
    return new XmlNode("GOAL");
  }
  /**
   * Writes each field as a named child of a GOAL node, which setDescriptor reads back by the same
   * names; the guid is narrowed to int here.
   */
  public XmlNode getDescriptor()
  {
    XmlNode d = createDescriptor();
    d.add("ID", (int) this.getGuid());
    d.add("CAPTION", this.getCaption());
    d.add("OP", this.getOp());
    d.add("TYPE", this.getType());
    d.add("SAT", this.getInputSat());
    d.add("DEN", this.getInputDen());
    d.add("OUTPUTSAT", this.getSolverSat());
    d.add("OUTPUTDEN", this.getSolverDen());
    d.add("INPUT", this.isInput());
    d.add("INPUTFORCED", this.getInputForced());
    d.add("TOP", this.getTop());
    d.add("DESCRIPTION", this.getDescription());
    return d;
  }

  /**
   * INPUT, INPUTFORCED and TOP are read with defaults of false, inputForceDISABLE and topAUTO
   * passed to the getters; the other children are read with no default given.
   */
  public void setDescriptor(XmlNode nd)
  {
    this.setGuid(nd.item("ID").getInt());
    this.setCaption(nd.item("CAPTION").getValue());
    this.setOp(nd.item("OP").getInt());
    this.setType(nd.item("TYPE").getInt());
    this.setInputSat(nd.item("SAT").getFloat());
    this.setInputDen(nd.item("DEN").getFloat());
    this.setSolverSat(nd.item("OUTPUTSAT").getFloat());
    this.setSolverDen(nd.item("OUTPUTDEN").getFloat());
    this.setInput(nd.item("INPUT").getBoolean(false));
    this.setInputForced(nd.item("INPUTFORCED").getInt(GEGoal.inputForceDISABLE));
    this.setTop(nd.item("TOP").getInt(GEGoal.topAUTO));
    this.setDescription(nd.item("DESCRIPTION").getValue());
  }
  /**
   * Same effect as increaseRefCount; GEGoalChooser reads the count and ticks its link box when it
   * is above 1.
   */
  public void addRefCount()
  {
    this.increaseRefCount();
  }
  public void increaseRefCount()
  {
    this.m_ref++;
  }
  public void decreaseRefCount()
  {
    this.m_ref--;
  }
  public int getRefCount()
  {
    return this.m_ref;
  }
  public int getType()
  {
    return this.type;
  }
  public void setType(int new_type)
  {
    this.type=new_type;
  }
  public boolean isInput()
  {
    return this.m_input;
  }
  /**
   * Values for m_top: topYES and topNO decide isTop directly, while topAUTO or any other value
   * defers to isRoot.
   */
  public static final int topAUTO = 0;  
  public static final int topYES  = 1;
  public static final int topNO   = 2;

  public void setTop(int in)
  {
    this.m_top = in;
  }
  public int getTop()
  {
    return this.m_top;
  }

  /**
   * Example: with getTop()==topAUTO and a contribution starting at this goal, hasOutgoingRelations
   * is true, isRoot is false, so isTop is false.
   */
  public boolean isTop()
  {
    if (this.getTop() == GEGoal.topNO)  return false; else
    if (this.getTop() == GEGoal.topYES) return true;
    
    return this.isRoot();
  }
  public boolean isRoot()
  {
    return !hasOutgoingRelations(); 
  }
  /**
   * True if a contribution starts at this goal or a composition ends at it.
   */
  public boolean hasOutgoingRelations()
  {
    ArrayList al = getContributionRelations();
    if (al!=null)
    {
      for (int j=0; j < al.size(); j++)
      {
        GERelation r = (GERelation)al.get(j);
        if (this.getGuid()==r.getStartGoal().getGuid())
          return true;
      }//for1
    }//if

    al = getCompositionRelations();
    if (al!=null)
    {
      for (int j=0; j < al.size(); j++)
      {
        GERelation r = (GERelation)al.get(j);
        // A composition counts as outgoing only when its end goal is this goal; relations with a
        // null end goal are skipped.
        if (r.getType()==GEConnector.typeCOMPOSITION)
        if (r.getEndGoal()!=null)
          if (this.getGuid()==r.getEndGoal().getGuid())
            return true;          
      }//for1
    }//if
    return false;
  }
  
  /**
   * Negation of hasOutgoingRelations, except that the composition loop does not test the relation
   * type; it returns true whenever no match turns up, including when both lists are null.
   */
  public boolean hasNoOutgoingRelations()
  {
    ArrayList al = getContributionRelations();
    if (al!=null)
    {
      for (int j=0; j < al.size(); j++)
      {
        GERelation r = (GERelation)al.get(j);
        if (this.getGuid()==r.getStartGoal().getGuid())
          return false;
      }//for1
    }//if

    al = getCompositionRelations();
    if (al!=null)
    {
      for (int j=0; j < al.size(); j++)
      {
        GERelation r = (GERelation)al.get(j);
        if (r.getEndGoal()!=null)
          if (this.getGuid()==r.getEndGoal().getGuid())
            return false;          
      }//for1
      return true;
    }//if
    return true;
  }

  /**
   * Incoming means a contribution ends at this goal or a composition starts at it, the reverse of
   * hasOutgoingRelations.
   */
  public boolean hasIncomingRelations()
  {
    ArrayList al = getContributionRelations();
    if (al!=null)
    {
      for (int j=0; j < al.size(); j++)
      {
        GERelation r = (GERelation)al.get(j);
        if (r.getEndGoal()!=null)
        if (this.getGuid()==r.getEndGoal().getGuid())
          return true;
      }//for1
    }//if
    al = getCompositionRelations();
    if (al!=null)
    {
      for (int j=0; j < al.size(); j++)
      {
        GERelation r = (GERelation)al.get(j);
          if (this.getGuid()==r.getStartGoal().getGuid())
            return true;          
      }//for1
      return false;
    }//if
    return false;
  }

  /**
   * Example: a goal whose node has no relations gets null from both list methods, so it is a leaf
   * and also a root, and under topAUTO it is top.
   */
  public boolean isLeaf()
  {
    return !hasIncomingRelations();
  }
  /**
   * Expects inputForceDISABLE, inputForceON or inputForceOFF; the value is neither checked here
   * nor tied to m_input.
   */
  public void setInputForced(int in)
  {
    this.m_inputForced = in;
  }
  public int getInputForced()
  {
    return this.m_inputForced;
  }
  public void setInput(boolean b)
  {
    this.m_input = b;
  }
  public int getOp()
  {
    return this.op;
  }
  public void setOp(int new_op)
  {
    this.op = new_op;
  }
  public float getInputSat()
  {
    return this.input_sat;
  }
  public float getInputDen()
  {
    return this.input_den;
  }
  public void setInputSat(float val)
  {
    this.input_sat=val;
  }
  public void setInputDen(float val)
  {
    this.input_den=val;
  }
  public float getSolverSat()
  {
    return this.solver_sat;
  }
  public float getSolverDen()
  {
    return this.solver_den;
  }
  public void setSolverSat(float val)
  {
    this.solver_sat=val;
  }
  public void setSolverDen(float val)
  {
    this.solver_den=val;
  }
  public String getCaption()
  {
    return this.caption;
  }
  public void setCaption(String new_caption)
  {
    this.caption = new_caption;
  }
  public String getDescription()
  {
    return m_description;
  }
  public void setDescription(String s)
  {
    m_description = s;
  }
  /**
   * Copies the fields into a new goal, then setGuid replaces the id from UID.pop with this goal's
   * guid, so the copy shares its guid. Top, inputForced, description and ref count are not copied
   * and stay at topAUTO, inputForceDISABLE, empty and 0.
   */
  public GEGoal duplicate()
  {
    GEGoal g = new GEGoal();
    g.setCaption(getCaption());
    g.setOp(getOp());
    g.setInputSat(getInputSat());
    g.setInputDen(getInputDen());
    g.setSolverSat(getSolverSat());
    g.setSolverDen(getSolverDen());
    g.setType(getType());
    g.setInput(isInput());
    g.setNumber(getNumber());
    g.setGuid(getGuid());
    return g;
  }
  /**
   * Starts empty so that getDescriptor has a value to write even if setDescription is never
   * called.
   */
  private String m_description = "";
  private int type;
  private boolean m_input;
  private int m_inputForced;

  public static final int inputForceDISABLE = 0;
  public static final int inputForceON      = 1;
  public static final int inputForceOFF     = 2;
  
  private int op;
  private int m_top;
  /**
   * The input pair is written as SAT/DEN and the solver pair as OUTPUTSAT/OUTPUTDEN.
   */
  private float input_sat, input_den;
  private float solver_sat, solver_den;
  private String caption;
  private int number;
  private long guid;
  /**
   * Starts at 0 and changes only through increaseRefCount, addRefCount and decreaseRefCount.
   */
  private int m_ref;
}
