package fentemex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the File and Tools menu items to the frame.
 */
class GEFrame_jMenuFile_ActionAdapter implements ActionListener {
    GEFrame adaptee;

    GEFrame_jMenuFile_ActionAdapter(GEFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuFile_actionPerformed(e);
    }
}
