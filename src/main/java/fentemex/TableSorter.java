/*
 * Wraps another table model and shows its rows through an index array that maps each view row to a
 * model row, rebuilt and sorted by one column. setSortingStatus, or a header click wired by
 * setTableHeader, picks the column and direction. Change events from the wrapped model sort the
 * rows again. Every cell read or write maps the view row back before it reaches the wrapped model,
 * while column indexes pass through unchanged.
 */
package fentemex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model sorted by one column. Edits go to the wrapped model's
 * row, and its changes sort the rows again.
 */
class TableSorter extends AbstractTableModel implements TableModelListener
{
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    TableModel model;
    /**
     * Stays -1 until a column is chosen, and sort keeps the model order while it is negative.
     */
    int sortColumn = -1;
    /**
     * Holds one of the three constants above and also serves as the comparator's sign multiplier,
     * so DESCENDING reverses every comparison.
     */
    int status = NOT_SORTED;
    // view row -> model row
    Integer[] rows = new Integer[0];

    public TableSorter(TableModel model)
    {
        this.model = model;
        model.addTableModelListener(this);
        sort();
    }

    public void setSortingStatus(int column, int status)
    {
        sortColumn = column;
        this.status = status;
        sort();
        // The whole table is reported as changed because any row may have moved.
        fireTableDataChanged();
    }

    /**
     * A click on a column header sorts by that column; a second click on the same column reverses
     * the order.
     */
    public void setTableHeader(final JTableHeader header)
    {
        header.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int col = header.columnAtPoint(e.getPoint());
                // columnAtPoint gives -1 for a click outside every column.
                if (col < 0)
                    return;
                // Header columns can be dragged into another order, so the view index is turned
                // into the wrapped model's index.
                col = header.getColumnModel().getColumn(col).getModelIndex();
                // Example: while column 1 is ascending, a click on 1 gives descending, and a click
                // on 2, or on 1 while descending, gives ascending.
                setSortingStatus(col, (col == sortColumn && status == ASCENDING) ? DESCENDING : ASCENDING);
            }
        });
    }

    void sort()
    {
        // The array is rebuilt so it follows the wrapped model's current row count, and it starts
        // as the identity mapping.
        rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = Integer.valueOf(i);
        if (status == NOT_SORTED || sortColumn < 0)
            return;
        // Arrays.sort on objects is stable, so rows with equal keys keep their model order.
        Arrays.sort(rows, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                Object va = model.getValueAt(((Integer) a).intValue(), sortColumn);
                Object vb = model.getValueAt(((Integer) b).intValue(), sortColumn);
                int c;
                // When ascending, null sorts before a value: null against "x" gives 0 - 1 = -1,
                // and two nulls give 0.
                if (va == null || vb == null)
                    c = (va == null ? 0 : 1) - (vb == null ? 0 : 1);
                else if (va instanceof Comparable && va.getClass() == vb.getClass())
                    c = ((Comparable) va).compareTo(vb);
                else
                    c = va.toString().compareTo(vb.toString());
                return status * c;
            }
        });
    }

    int modelRow(int row)
    {
        return rows[row].intValue();
    }

    public void tableChanged(TableModelEvent e)
    {
        sort();
        // Any event from the wrapped model lands here, including one it fires after an edit, so an
        // edited cell can move to another row.
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return rows.length;
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return model.isCellEditable(modelRow(row), column);
    }

    public Object getValueAt(int row, int column)
    {
        return model.getValueAt(modelRow(row), column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        // Nothing is fired here; the refresh arrives through tableChanged when the wrapped model
        // reports the edit.
        model.setValueAt(value, modelRow(row), column);
    }
}
