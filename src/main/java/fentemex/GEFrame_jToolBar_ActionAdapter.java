package fentemex;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

/**
 * Builds the toolbar buttons and hands their mouse events to the frame. A button's command code
 * is kept as its mnemonic, which the frame's handlers switch on.
 */
class GEFrame_jToolBar_ActionAdapter implements MouseListener {
    GEFrame adaptee;

    GEFrame_jToolBar_ActionAdapter(GEFrame adaptee) {
        this.adaptee = adaptee;
    }

    public AbstractButton addButton(JToolBar bar, AbstractButton btn, String icon, int code, String tip) {
        btn.setIcon(new ImageIcon(GEFrame.class.getResource(icon)));
        btn.setMnemonic(code);
        btn.setToolTipText(tip);
        btn.addMouseListener(this);
        bar.add(btn);
        return btn;
    }

    public void mousePressed(MouseEvent e) {
        adaptee.jToolBar_mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        adaptee.jToolBar_mouseReleased(e);
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.jToolBar_mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
