/*
 * Builds a Swing panel that edits one GEConnector: its type, satisfy/deny setting, value,
 * connector shape and two goals. addRowComponent stacks the rows top to bottom; each row is preset
 * from the connector's state and only then wired to listeners. Each change goes straight into the
 * connector, and then the line is recalculated if the end exists, the page repaints and the frame
 * is told the graph changed.
 */
package fentemex;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

class GEConnector_PropEdit extends JPanel implements ActionListener, ItemListener
{
    /**
     * The connector being edited; its start node must be set, since the constructor reads its goal
     * caption.
     */
    GEConnector rel;
    JComboBox cmbType = new JComboBox();
    JComboBox cmbImpl = new JComboBox();
    JComboBox cmbSatDen = new JComboBox();
    GERelationValueField fldValue = new GERelationValueField();
    GEGoalComboBox cmbStartg = new GEGoalComboBox();
    GEGoalComboBox cmbEndg   = new GEGoalComboBox();
    JComboBox cmbConn = new JComboBox();
    /**
     * Pins cmp to the panel's right edge and 5 pixels in from its left, then 5 pixels below
     * northc, or below the panel top when northc is null. Returning cmp lets the caller chain
     * rows.
     */
    Component addRowComponent(Component cmp, Component northc)
    {
       ((SpringLayout) this.getLayout())
	  .putConstraint(SpringLayout.EAST,  cmp, 0,SpringLayout.EAST,  this);
       ((SpringLayout) this.getLayout())
	  .putConstraint(SpringLayout.WEST,  cmp, 5,SpringLayout.WEST,  this);
       if (northc!=null)
       ((SpringLayout) this.getLayout())
	  .putConstraint(SpringLayout.NORTH, cmp, 5,SpringLayout.SOUTH, northc);
       else
       ((SpringLayout) this.getLayout())
	  .putConstraint(SpringLayout.NORTH, cmp, 5,SpringLayout.NORTH, this);
       this.add(cmp);
       return cmp;
    }
    GEConnector_PropEdit(GEConnector r)
    {
        rel = r;
        this.setLayout(new SpringLayout());

        Component northc = addRowComponent(new JLabel("Relation"),null);
	northc.setFont(northc.getFont().deriveFont(Font.BOLD));

        northc = addRowComponent(new JLabel("Type"),northc);
        northc = addRowComponent(cmbType,northc);
        ComboBoxItem c;
        c=new ComboBoxItem("Contribution",GEConnector.typeCONTRIBUTION);
        cmbType.addItem(c); 
        // Each option is selected as it is added if it matches the connector, so the box opens on
        // the current value.
        if (rel.type == GEConnector.typeCONTRIBUTION) cmbType.setSelectedItem(c);

        c=new ComboBoxItem("Composition",GEConnector.typeCOMPOSITION);
        cmbType.addItem(c);
        if (rel.type == GEConnector.typeCOMPOSITION) cmbType.setSelectedItem(c);

        northc = addRowComponent(new JLabel("S/D"),northc);
        northc = addRowComponent(cmbSatDen,northc);
        c=new ComboBoxItem("[Unspecified]",GEConnector.satNONE);
        cmbSatDen.addItem(c); 
        if (rel.sat == GEConnector.satNONE) cmbSatDen.setSelectedItem(c);
        c=new ComboBoxItem("Satisfy",GEConnector.satSATISFY);
        cmbSatDen.addItem(c); 
        if (rel.sat == GEConnector.satSATISFY) cmbSatDen.setSelectedItem(c);
        c=new ComboBoxItem("Deny",GEConnector.satDENY);
        cmbSatDen.addItem(c); 
        if (rel.sat == GEConnector.satDENY) cmbSatDen.setSelectedItem(c);

        northc = addRowComponent(new JLabel("Value"),northc);
        northc = addRowComponent(fldValue,northc);
        fldValue.setValue(rel.value);

        northc = addRowComponent(new JLabel("Connector type"),northc);
        northc = addRowComponent(cmbConn,northc);

        c=new ComboBoxItem("Line",GEConnector.shapeLINE);
        cmbConn.addItem(c); 
        if (rel.getConnectorType() == GEConnector.shapeLINE) cmbConn.setSelectedItem(c);

        c=new ComboBoxItem("Polyline",GEConnector.shapePOLYLINE);
        cmbConn.addItem(c);
        if (rel.getConnectorType() == GEConnector.shapePOLYLINE) cmbConn.setSelectedItem(c);

        c=new ComboBoxItem("Spline",GEConnector.shapeSPLINE);
        cmbConn.addItem(c);
        if (rel.getConnectorType() == GEConnector.shapeSPLINE) cmbConn.setSelectedItem(c);
        northc = addRowComponent(new JLabel("Start goal:"),northc);
        northc = addRowComponent(cmbStartg,northc);
        northc = addRowComponent(new JLabel("End goal:"),northc);
        northc = addRowComponent(cmbEndg,northc);
        // One list instance backs both goal boxes, and goals are selected by caption.
        ArrayList goalList = GEGoalComboBox.createList(GEGoalComboBox.filterNo);
        cmbStartg.setList(goalList);
        cmbStartg.setSelectedItem(rel.startg.getGoal().getCaption());
        cmbEndg.setList(goalList);
        // A connector still being inserted may lack an end, so this box is then left unselected.
        if (rel.endg!=null) cmbEndg.setSelectedItem(rel.endg.getGoal().getCaption());
        // Compositions have no sign, sat or value, so those editors are disabled.
        if (rel.type == GEConnector.typeCOMPOSITION)
        {
            cmbImpl.setEnabled(false);
            cmbSatDen.setEnabled(false);
            fldValue.setEnabled(false);
        }
        if (rel.type == GEConnector.typeCONTRIBUTION)
        {
        }

        // Listeners are added only after presetting, so the setSelectedItem calls above do not
        // fire actionPerformed and write back into the connector.
        cmbType.addActionListener(this);
        cmbImpl.addActionListener(this);
        cmbSatDen.addActionListener(this);
        cmbStartg.addActionListener(this);
        cmbEndg.addActionListener(this);
        cmbConn.addActionListener(this);
        fldValue.addActionListener(this);
        fldValue.addItemListener(this);
    }
    /**
     * Changes to the value field update the connector and repaint it, without the recalculation
     * that actionPerformed does.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource()==fldValue)
        {
            rel.setValue(fldValue.getValue());
            rel.repaint();
        }
    }
    /**
     * Each branch writes one setting into rel; the shared tail then recalculates, repaints and
     * reports the change.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == cmbType)
        {
            int newtype = ((ComboBoxItem)((JComboBox)e.getSource()).getSelectedItem()).toInt();
            if (newtype!=rel.type)
            {
                // The ends are swapped before setType, so its notification reaches the new start
                // node. A connector with no end yet keeps its start.
                if (rel.endg!=null)
                {
                    GENode tn = rel.startg;
                    rel.startg = rel.endg;
                    rel.endg   = tn;
                }

                // setType notifies the node that is now the start.
                rel.setType(newtype);
                rel.startg.evtRelationTypeChanged(rel);
                if (rel.endg!=null)
                {
                    rel.endg.evtRelationTypeChanged(rel);
                    rel.recalcLine();
                }
                // The panel is rebuilt because which editors are enabled depends on the type.
                GEApp.frame.setPropView(rel.getPropertiesPanel());
            }
        }
        if (e.getSource() == cmbImpl)
        {
        }
        if (e.getSource() == cmbSatDen)
        {
            // Stores the selected item's int code directly in sat.
            rel.sat=((ComboBoxItem)((JComboBox)e.getSource()).getSelectedItem()).toInt();
        }
        if (e.getSource() == fldValue)
        {
            // A value the field cannot parse is ignored, and the old value stays.
            try
            {
                rel.value = ((GERelationValueField)e.getSource()).getValue();
            }
            catch (Exception ex)
            {
            }
        }
        
        if (e.getSource() == cmbStartg)
        {
            // The old start node is notified first, then the node with the chosen caption is
            // attached as the new start.
            rel.startg.evtRelationRemoved(rel);
            rel.setStartGoal(rel.getView().findNode(
            				(String)((JComboBox)e.getSource()).getSelectedItem(), true));
        }
        if (e.getSource() == cmbEndg)
        {
            // Same for the end, which must already be set.
            rel.endg.evtRelationRemoved(rel);
            rel.setEndGoal(rel.getView().findNode(
            				(String)((JComboBox)e.getSource()).getSelectedItem(), true));
        }
        if (e.getSource() == cmbConn)
        {
            // Replaces _shape with a newly built shape of the chosen kind.
            rel.setConnectorType(((ComboBoxItem)((JComboBox)e.getSource()).getSelectedItem()).toInt());
        }
        // Runs after every event once the end is attached; recalcLine requires both ends.
        if (rel.endg!=null) rel.recalcLine();
        // Repaints the page that holds the connector, then calls graphModified on the frame.
        rel.getParent().repaint();
        GEApp.frame.graphModified();
    } 
}
