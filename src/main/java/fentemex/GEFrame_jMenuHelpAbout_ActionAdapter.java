/*
 * Passes each action event it receives, unchanged, to the jMenuHelpAbout_actionPerformed handler
 * of the frame it was built with.
 */
package fentemex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GEFrame_jMenuHelpAbout_ActionAdapter implements ActionListener {
    GEFrame adaptee;

    GEFrame_jMenuHelpAbout_ActionAdapter(GEFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuHelpAbout_actionPerformed(e);
    }
}
