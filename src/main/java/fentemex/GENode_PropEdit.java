package fentemex;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Property panel of a goal node that applies every edit to the node as soon as it is made.
 */
class GENode_PropEdit extends JPanel implements ActionListener, DocumentListener
{
    GENode node;
    JTextField txtCaption = new JTextField();
    JTextArea txtDescription = new JTextArea(4, 0);
    GEOpComboBox cmbOp = new GEOpComboBox();
    JButton btnGoal = new JButton("Goal...");

    Component addRowComponent(Component cmp, Component northc)
    {
        SpringLayout l = (SpringLayout) this.getLayout();
        l.putConstraint(SpringLayout.EAST, cmp, 0, SpringLayout.EAST, this);
        l.putConstraint(SpringLayout.WEST, cmp, 5, SpringLayout.WEST, this);
        if (northc != null)
            l.putConstraint(SpringLayout.NORTH, cmp, 5, SpringLayout.SOUTH, northc);
        else
            l.putConstraint(SpringLayout.NORTH, cmp, 5, SpringLayout.NORTH, this);
        this.add(cmp);
        return cmp;
    }

    /**
     * The empty panel, built before any node or view exists.
     */
    GENode_PropEdit()
    {
        this.setLayout(new SpringLayout());

        Component northc = addRowComponent(new JLabel("Goal"), null);
        northc.setFont(northc.getFont().deriveFont(Font.BOLD));

        northc = addRowComponent(new JLabel("Caption"), northc);
        northc = addRowComponent(txtCaption, northc);
        northc = addRowComponent(new JLabel("Description"), northc);
        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);
        northc = addRowComponent(new JScrollPane(txtDescription), northc);
        northc = addRowComponent(new JLabel("Decomposition"), northc);
        northc = addRowComponent(cmbOp, northc);
        northc = addRowComponent(new JLabel("Shared goal"), northc);
        addRowComponent(btnGoal, northc);
    }

    GENode_PropEdit(GENode nd)
    {
        this();
        node = nd;
        showNode();
        // Listeners are added only after the fields are filled, so filling them triggers no edits.
        txtCaption.getDocument().addDocumentListener(this);
        txtDescription.getDocument().addDocumentListener(this);
        cmbOp.addActionListener(this);
        btnGoal.addActionListener(this);
    }

    void showNode()
    {
        txtCaption.setText(node.getCaption());
        txtDescription.setText(node.getDescription());
        cmbOp.setOp(node.getOp());
    }

    void changed()
    {
        node.getParent().repaint();
        GEApp.frame.graphModified();
    }

    public void insertUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        if (e.getDocument() == txtCaption.getDocument())
        {
            // Also called when showNode shows the caption of a newly chosen goal. A node cannot show
            // an empty caption, so the text emptied on the way to a new one is not applied.
            if (txtCaption.getText().length() == 0 || txtCaption.getText().equals(node.getCaption()))
                return;
            node.setCaption(txtCaption.getText());
            // The other nodes of a shared goal show its new caption too.
            GENode[] nodes = node.getView().getNodes();
            for (int i = 0; i < nodes.length; i++)
                if (nodes[i] != node && nodes[i].getGoal() == node.getGoal())
                    nodes[i].setCaption(txtCaption.getText());
        }
        else
        {
            if (txtDescription.getText().equals(node.getDescription()))
                return;
            node.setDescription(txtDescription.getText());
        }
        changed();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == cmbOp)
        {
            if (cmbOp.getOp() == node.getOp())
                return;
            node.setOp(cmbOp.getOp());
        }
        if (e.getSource() == btnGoal)
        {
            if (!chooseGoal())
                return;
            showNode();
        }
        changed();
    }

    /**
     * Points the node at the goal chosen in a GEGoalChooser: an existing goal by its caption, or,
     * for "[own]", a new goal of its own when its goal is shared. A goal no node points at any
     * more leaves the scenario. Returns whether the node's goal changed.
     */
    boolean chooseGoal()
    {
        String caption = new GEGoalChooser(GEApp.frame).chooseGoal(node);
        if (caption == null || caption.length() == 0)
            return false;
        GEGoal old = node.getGoal();
        GEGoal g;
        if (caption.equals("[own]"))
        {
            if (old.getRefCount() < 2)
                return false;
            g = GEApp.doc.createGoal();
            g.setType(old.getType());
            g.setOp(old.getOp());
            g.setDescription(old.getDescription());
            GEApp.doc.getScenario().addGoal(g);
            g.setCaption(node.getView().createCaption(g.getCaption()));
        }
        else
        {
            g = GEApp.doc.getScenario().findGoalByCaption(caption);
            if (g == null || g == old)
                return false;
        }
        node.setGoal(g);
        if (old.getRefCount() < 1)
            GEApp.doc.deleteGoal(old);
        return true;
    }
}
