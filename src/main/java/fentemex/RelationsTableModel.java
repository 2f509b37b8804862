package fentemex;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The connectors of the given type on the page, one a row: start goal, value and end goal. Edits are
 * applied to the connector at once.
 */
class RelationsTableModel extends AbstractTableModel
{
    static final String[] columns = { "Start goal", "Value", "End goal" };

    ArrayList relations = new ArrayList();

    public RelationsTableModel(int type)
    {
        Component[] c = GEApp.frame.vw.getComponents();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] instanceof GEConnector && ((GEConnector) c[i]).type == type)
                relations.add(c[i]);
        }
    }

    public int getRowCount()
    {
        return relations.size();
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public String getColumnName(int column)
    {
        return columns[column];
    }

    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    public Object getValueAt(int row, int column)
    {
        GEConnector rel = (GEConnector) relations.get(row);
        switch (column)
        {
        case 0:
            return rel.startg.getCaption();
        case 1:
            return rel.getValueLabel();
        default:
            return rel.endg.getCaption();
        }
    }

    /**
     * A goal cell points that end at the page's node of the given caption; the connector leaves
     * the node it pointed at before.
     */
    public void setValueAt(Object value, int row, int column)
    {
        GEConnector rel = (GEConnector) relations.get(row);
        if (column == 1)
        {
            rel.setValue(GERelationValueField.safeGetValue(String.valueOf(value), rel.getValue()));
        }
        else
        {
            GENode nd = rel.getView().findNode(String.valueOf(value), true);
            GENode old = (column == 0) ? rel.startg : rel.endg;
            if (nd == null || nd == old)
                return;
            old.evtRelationRemoved(rel);
            if (column == 0)
                rel.setStartGoal(nd);
            else
                rel.setEndGoal(nd);
            rel.recalcLine();
        }
        GEApp.frame.vw.repaint();
        GEApp.frame.graphModified();
        fireTableCellUpdated(row, column);
    }
}
