package fentemex;

import javax.swing.table.AbstractTableModel;

/**
 * The goal nodes of the page, one a row: caption and decomposition operator ("AND" or "OR").
 * Edits are applied to the node at once.
 */
class NodesTableModel extends AbstractTableModel
{
    static final String[] columns = { "Goal", "Operator" };

    GENode[] nodes;

    public NodesTableModel()
    {
        nodes = GEApp.frame.vw.getGoalNodes();
    }

    public int getRowCount()
    {
        return nodes.length;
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
        if (column == 0)
            return nodes[row].getCaption();
        return nodes[row].getOpLabel();
    }

    public void setValueAt(Object value, int row, int column)
    {
        if (column == 0)
            nodes[row].setCaption(String.valueOf(value));
        else
            nodes[row].setOp("OR".equals(value) ? GENode.opOR : GENode.opAND);
        GEApp.frame.vw.repaint();
        GEApp.frame.graphModified();
        fireTableCellUpdated(row, column);
    }
}
