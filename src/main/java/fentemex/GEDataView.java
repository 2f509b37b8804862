package fentemex;

import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The Inspect view: the goals of the current scenario in a table, with their input and output
 * values.
 */
class GEDataView extends JScrollPane implements GEView {
    JTable m_table;
    DataTableModel m_model;

    public GEDataView() {
        super();
        m_model = new DataTableModel(this);
        m_table = new JTable(m_model);
        getViewport().add(m_table);
    }

    public GEScenario getScenario() {
        return GEApp.doc.getScenario();
    }

    public void evtActivated() {
        m_model.fireTableDataChanged();
        GEApp.frame.tbbNewScenario.show();
    }

    public void evtDeactivated() {
        if (m_table.isEditing()) {
            m_table.getCellEditor().stopCellEditing();
        }
        GEApp.frame.tbbNewScenario.hide();
    }

    public void evtRefresh() {
        m_model.fireTableDataChanged();
    }

    /**
     * The copy keeps each goal's guid, so the page binds its nodes to the copies when it comes
     * back.
     */
    public void evtNewScenario() {
        int n = GEApp.doc.enumScenarios().size() + 1;
        while (GEApp.doc.getScenario("Scenario " + n) != null) {
            n++;
        }
        GEScenario scn = new GEScenario("Scenario " + n);
        ArrayList goals = getScenario().getGoals();
        for (int i = 0; i < goals.size(); i++) {
            scn.addGoal(((GEGoal) goals.get(i)).duplicate());
        }
        GEApp.doc.setScenario(scn);
        m_model.fireTableDataChanged();
        GEApp.frame.graphModified();
    }
}
