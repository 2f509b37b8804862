/*
 * Swing panel that starts the solver the rest of the application has selected and collects its
 * options: a conflict-avoidance mode, automatic input values and, for one solver, the executable
 * name. Rows are stacked top to bottom with SpringLayout in the order they are added. setSolver()
 * decides which controls are enabled or visible for solver index 0 to 3 and resizes the panel to
 * fit them. The Start button passes the chosen index to GEApp.frame, and getConflictSwitch() turns
 * the selected radio button into the command-line switch for the encoder.
 */
package fentemex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

class GESolverSettingsPanel extends JPanel implements ActionListener
{
    /**
     * The group keeps the four modes mutually exclusive, and the no-conflict option starts out
     * selected.
     */
    ButtonGroup group = new ButtonGroup();
    JRadioButton optN = new JRadioButton("No conflict avoiding", true);
    JRadioButton optW = new JRadioButton("Weak conflict avoiding");
    JRadioButton optM = new JRadioButton("Medium conflict avoiding");
    JRadioButton optS = new JRadioButton("Strict conflict avoiding");
    JCheckBox chkDefInput = new JCheckBox("Automatic input values");
    JButton btnStart = new JButton("Start");
    JComboBox cmbSolver = new JComboBox();
    /**
     * -1 means no solver has been chosen yet, and Start refuses to run in that state.
     */
    int m_solver = -1;

    public GESolverSettingsPanel()
    {
        setLayout(new SpringLayout());
        group.add(optN);
        group.add(optW);
        group.add(optM);
        group.add(optS);

        Component northc = null;

        northc = addRowComponent(btnStart, northc);
        btnStart.addActionListener(this);

        // The item names are stored verbatim in the "encoderTD" setting when the user picks one.
        cmbSolver.addItem("goalsolve");
        cmbSolver.addItem("goalminsolve");
        cmbSolver.addActionListener(this);


        // The modes stay disabled until setSolver() enables the ones that apply to the chosen
        // solver.
        optN.setEnabled(false);
        optW.setEnabled(false);
        optM.setEnabled(false);
        optS.setEnabled(false);

        // The combo stays hidden until solver 0 is selected.
        cmbSolver.hide();

        optN.addActionListener(this);
        optW.addActionListener(this);
        optM.addActionListener(this);
        optS.addActionListener(this);
        chkDefInput.addActionListener(this);
        // The checkbox starts from the saved "autoInputGoals" setting, and true is used when that
        // setting is absent.
        chkDefInput.setSelected(GEApp.conf.getBool("autoInputGoals", true));

        northc = addRowComponent(optN, northc);
        northc = addRowComponent(optW, northc);
        northc = addRowComponent(optM, northc);
        northc = addRowComponent(optS, northc);
        northc = addRowComponent(chkDefInput, northc);
        northc = addRowComponent(cmbSolver, northc);

        // Only the 150-pixel height matters here, because the width is read before the panel has
        // been laid out.
        setPreferredSize(new Dimension(getWidth(), 150));
    }

    /**
     * Each component is stretched to the panel's right edge with a 5-pixel left inset, and placed
     * 5 pixels below the previous row, or 5 pixels below the top for the first row. Returning the
     * added component lets each call chain the next row beneath it.
     */
    Component addRowComponent(Component cmp, Component northc)
    {
        ((SpringLayout)getLayout()).putConstraint(SpringLayout.EAST, cmp, 0, SpringLayout.EAST, this);
        ((SpringLayout)getLayout()).putConstraint(SpringLayout.WEST, cmp, 5, SpringLayout.WEST, this);

        if(northc != null)
            ((SpringLayout)getLayout()).putConstraint(SpringLayout.NORTH, cmp, 5, SpringLayout.SOUTH, northc);

        else
            ((SpringLayout)getLayout()).putConstraint(SpringLayout.NORTH, cmp, 5, SpringLayout.NORTH, this);

        return add(cmp);
    }

    /**
     * Solver 0 enables every mode and shows the checkbox and the combo. Solver 2 enables every
     * mode except medium. Solvers 1 and 3 disable all modes. Any other index changes only
     * m_solver.
     */
    public void setSolver(int s)
    {
        m_solver = s;

        switch(m_solver)
        {
            case 0 :
                optN.setEnabled(true);
                optW.setEnabled(true);
                optM.setEnabled(true);
                optS.setEnabled(true);
                chkDefInput.setVisible(true);
                cmbSolver.setVisible(true);

                // The new height comes from the components' current positions, so it is correct
                // only once the panel has been laid out.
                setSize(new Dimension(getWidth(), cmbSolver.getY()+cmbSolver.getHeight()));
                setPreferredSize(getSize());
            break;
            case 1 :
                optN.setEnabled(false);
                optW.setEnabled(false);
                optM.setEnabled(false);
                optS.setEnabled(false);
                chkDefInput.setVisible(false);
                cmbSolver.setVisible(false);

                // The height is cut to the top of the checkbox, which hides the rows from the
                // checkbox down.
                setSize(new Dimension(getWidth(), chkDefInput.getY()));
                setPreferredSize(getSize());
            break;
            case 2 :
                optN.setEnabled(true);
                optW.setEnabled(true);
                optM.setEnabled(false);
                optS.setEnabled(true);
                chkDefInput.setVisible(false);
                cmbSolver.setVisible(false);

                setSize(new Dimension(getWidth(), chkDefInput.getY()));
                setPreferredSize(getSize());
            break;
            case 3 :
                optN.setEnabled(false);
                optW.setEnabled(false);
                optM.setEnabled(false);
                optS.setEnabled(false);
                chkDefInput.setVisible(false);
                cmbSolver.setVisible(false);

                setSize(new Dimension(getWidth(), chkDefInput.getY()));
                setPreferredSize(getSize());
            break;
        }
    }

    public int getSolver()
    {
        return m_solver;
    }

    /**
     * Start is handled only when a solver index is set. A combo choice is saved as "encoderTD",
     * and the checkbox state is saved as the string "true" or "false" under "autoInputGoals".
     */
    public void actionPerformed(ActionEvent evt)
    {
        if(evt.getSource() == btnStart)
        {
            if(m_solver == -1)
            {
                JOptionPane.showMessageDialog(GEApp.frame, "No solver selected", "FenteMex", JOptionPane.ERROR_MESSAGE);
                return;
            }

            GEApp.frame.startSolver(m_solver);
        }

        else if(evt.getSource() == cmbSolver)
            GEApp.conf.set("encoderTD", ((JComboBox)evt.getSource()).getSelectedItem().toString());

        else if(evt.getSource() == chkDefInput)
            GEApp.conf.set("autoInputGoals", String.valueOf(((JCheckBox)evt.getSource()).getModel().isSelected()));
    }

    /**
     * Each later check overwrites the earlier ones, but the button group lets only one mode be
     * selected. Solvers 1 and 3, and any other index including -1, give an empty switch.
     */
    public String getConflictSwitch()
    {
        String ret = "";

        switch(m_solver)
        {
            case 0 :
                if(optN.isSelected())
                   ret = "-n";

                if(optW.isSelected())
                   ret = "-w";

                if(optM.isSelected())
                   ret = "-m";

                if(optS.isSelected())
                   ret = "-s";
            break;
            case 1 :
                ret = "";
            break;
            case 2 :
                if(optN.isSelected())
                   ret = "-n";

                if(optW.isSelected())
                   ret = "-w";

                if(optM.isSelected())
                   ret = "-m";

                if(optS.isSelected())
                   ret = "-s";
            break;
            case 3 :
                ret = "";
            break;
        }

        return ret;
    }

    /**
     * JComboBox selects the first item added, so this returns "goalsolve" until the user picks
     * another.
     */
    public String getSolverExecutable()
    {
        return cmbSolver.getSelectedItem().toString();
    }

    /**
     * The checkbox state is returned even while the checkbox is hidden.
     */
    public boolean isAutoInputEnabled()
    {
        return chkDefInput.getModel().isSelected();
    }
}
