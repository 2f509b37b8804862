/*
 * Dialog with three tables, for contribution relations, composition relations and nodes, each on
 * its own tab and each sorted ascending by its first column at start. Goal columns edit through a
 * goal combo, the contribution value through a relation value field, and the nodes' second column
 * through an op combo. Closing disposes the dialog and refreshes the main frame.
 */
package fentemex;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class GERelationsDialog extends JDialog implements ActionListener
{
    JButton btnClose = new JButton("Close");

    JTabbedPane m_panel = new JTabbedPane();
  
    JTable m_contrTable = new JTable();
    JTable m_nodesTable = new JTable();
    JTable m_compositionTable = new JTable();

    public GERelationsDialog(Frame parent)
    {
	super(parent, "Define relations");
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(m_panel, BorderLayout.CENTER);

	btnClose.addActionListener(this);
	getContentPane().add(btnClose, BorderLayout.SOUTH);
  
	JScrollPane panel = new JScrollPane();
	panel.getViewport().add(m_contrTable);
	m_panel.addTab("Contribution relations", panel);
	TableSorter sorter = new  TableSorter(new RelationsTableModel(GEConnector.typeCONTRIBUTION));
	sorter.setSortingStatus(0, TableSorter.ASCENDING);
	m_contrTable.setModel(sorter);
	// One combo instance serves the goal columns of both relation tables; a JTable edits only one
	// cell at a time and only one tab shows.
	GEGoalComboBox cmbGoals = new GEGoalComboBox();
	// The goal list is built once, when the dialog is constructed, and both relation tables offer
	// that same list.
	cmbGoals.setList(GEGoalComboBox.createList(GEGoalComboBox.filterNo));
	GERelationValueField cmbValue = new GERelationValueField();
	m_contrTable.getColumnModel().getColumn(0).setCellEditor( new DefaultCellEditor(cmbGoals) );
	m_contrTable.getColumnModel().getColumn(1).setCellEditor( new DefaultCellEditor(cmbValue) );
	m_contrTable.getColumnModel().getColumn(2).setCellEditor( new DefaultCellEditor(cmbGoals) );
	// Caps the value column at 50 px so the goal columns take the remaining width.
	m_contrTable.getColumnModel().getColumn(1).setMaxWidth(50);
	sorter.setTableHeader(m_contrTable.getTableHeader());

	panel = new JScrollPane();
	panel.getViewport().add(m_compositionTable);
	m_panel.addTab("Composition relations", panel);
	sorter = new  TableSorter(new RelationsTableModel(GEConnector.typeCOMPOSITION));
	sorter.setSortingStatus(0, TableSorter.ASCENDING);
	m_compositionTable.setModel(sorter);
	m_compositionTable.getColumnModel().getColumn(0).setCellEditor( new DefaultCellEditor(cmbGoals) );
	m_compositionTable.getColumnModel().getColumn(2).setCellEditor( new DefaultCellEditor(cmbGoals) );
	// Compositions carry no value, so that column is not shown.
	m_compositionTable.removeColumn(m_compositionTable.getColumnModel().getColumn(1));
	sorter.setTableHeader(m_compositionTable.getTableHeader());
	panel = new JScrollPane();
	panel.getViewport().add(m_nodesTable);
	m_panel.addTab("Nodes", panel);

	sorter = new  TableSorter(new NodesTableModel());
	sorter.setSortingStatus(0, TableSorter.ASCENDING);
	m_nodesTable.setModel(sorter);
	GEOpComboBox cmbOp = new GEOpComboBox();
	m_nodesTable.getColumnModel().getColumn(1).setCellEditor( new DefaultCellEditor(cmbOp) );
	m_nodesTable.getColumnModel().getColumn(1).setMaxWidth(100);
	sorter.setTableHeader(m_nodesTable.getTableHeader());

  	// pack sizes the dialog to the preferred sizes of its tabs and button.
  	pack();
    }


    public void actionPerformed(ActionEvent e)
    {
	if (e.getSource()==btnClose) {
	    dispose();
	    // Repaints the main view and rebuilds the side bar's panel, so table edits show on both.
	    GEApp.frame.vw.repaint();
	    GEApp.frame.setPropView(GEApp.frame.vw.getSelection().getPropertiesPanel());
	}
    }
}
