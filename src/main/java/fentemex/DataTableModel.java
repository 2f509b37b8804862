/*
 * Table model that shows the goals of the view's current scenario, one row per goal, with column
 * names and editability taken from columnInfo. getValueAt formats each goal field per column, and
 * setValueAt writes user edits on the editable columns back into the GEGoal, then marks the
 * application's graph modified and repaints the cell. The scenario's goal list is read on every
 * call, so rows follow its current contents.
 */
package fentemex;

import javax.swing.table.AbstractTableModel;

class DataTableModel extends AbstractTableModel {
    public DataTableModel(GEDataView vw) {
        super();
        view = vw;
    }

    public String getColumnName(int col) {
        return columnInfo[col][0].toString();
    }

    public int getRowCount() {
        // Row count is read live from the scenario, so rows appear or disappear as goals change
        // without a structure-change event.
        return view.getScenario().goals.size();
    }

    public int getColumnCount() {
        return columnInfo.length;
    }

    public Object getValueAt(int row, int col) {
        GEGoal g = (GEGoal)view.getScenario().goals.get(row);
        switch(col) {
            case 0: return ""+g.getNumber();
            case 1: return ""+g.getGuid();
            case 2: return g.getCaption();
            // Columns 3 and 4 return Integer so that getColumnClass reports Integer and the table
            // uses a numeric editor for them.
            case 3: return new Integer( g.getInputForced() );
            case 4: return new Integer( g.getTop() );
            case 5: return GEValueField.formatValue( g.getInputSat() );
            case 6: return GEValueField.formatValue( g.getInputDen() );
            case 7: return GEValueField.formatValue( g.getSolverSat() );
            case 8: return GEValueField.formatValue( g.getSolverDen() );
        }
        return "";
    }

    public void setValueAt(Object value, int row, int col) {
        GEGoal g = (GEGoal)view.getScenario().goals.get(row);
        switch(col) {
            case 2:
                g.setCaption(value.toString());
                break;
            case 3:
                // The cast relies on getColumnClass reporting Integer for this column, so the
                // editor hands back an Integer.
                g.setInputForced( ((Integer)value).intValue() );
                break;
            case 4:
                g.setTop( ((Integer)value).intValue() );
                break;
            case 5:
                // The goal's current value is passed to decodeValue together with the typed text.
                g.setInputSat( GEValueField.decodeValue(value.toString(), g.getInputSat() ) );
                break;
            case 6:
                g.setInputDen( GEValueField.decodeValue(value.toString(), g.getInputDen() ) );
                break;
        }
        // Fires, and marks the model modified, even for columns that no case above handles.
        GEApp.frame.graphModified();
        fireTableCellUpdated(row, col);
    }

    public Class getColumnClass(int c) {
        // Column classes are taken from row 0, so at least one goal must exist when the table
        // asks, or getting it fails.
        return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
        return ((Boolean)columnInfo[col][1]).booleanValue();
    }

    /**
     * Each row is {name, editable}, and its position must match the column numbers used by
     * getValueAt and setValueAt; for example the sixth entry is column 5, "Input SAT".
     */
    Object[][] columnInfo={
        {"n", new Boolean(false)},
        {"id", new Boolean(false)},
        {"Goal", new Boolean(true)},
        {"Input", new Boolean(true)},
        {"Top", new Boolean(true)},
        {"Input SAT", new Boolean(true)},
        {"Input DEN", new Boolean(true)},
        {"Output SAT", new Boolean(false)},
        {"Output DEN", new Boolean(false)},
    };

    GEDataView view;

    final static int rowINPUT = 0;
    final static int rowTOP = 1;
}
