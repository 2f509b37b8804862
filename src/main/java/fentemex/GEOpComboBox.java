package fentemex;

import javax.swing.JComboBox;

/**
 * Choice of a goal's decomposition operator. The items are GENode.opLabel, so an item's index is
 * its op (GENode.opAND, GENode.opOR).
 */
class GEOpComboBox extends JComboBox
{
    public GEOpComboBox()
    {
        super(GENode.opLabel);
    }

    public int getOp()
    {
        return getSelectedIndex();
    }

    public void setOp(int op)
    {
        setSelectedIndex(op);
    }
}
