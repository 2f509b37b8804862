/*
 * Dialog that shows the parent frame's _appTitle centred above a single Ok button. Pressing Ok
 * disposes it, because its only listener is this dialog itself.
 */
package fentemex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class GEFrame_AboutBox extends JDialog implements ActionListener {
    JButton btnOk = new JButton("Ok");

    public GEFrame_AboutBox(GEFrame parent) {
        super(parent, "About");
        JLabel lblTitle = new JLabel(parent._appTitle, JLabel.CENTER);
        // The empty border of 20 pixels above and below and 40 at each side sets the dialog's size
        // around the title.
        lblTitle.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
        JPanel pnlBottom = new JPanel();
        pnlBottom.add(btnOk);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(lblTitle, BorderLayout.CENTER);
        getContentPane().add(pnlBottom, BorderLayout.SOUTH);
        btnOk.addActionListener(this);
        // The fixed size keeps that padded layout.
        setResizable(false);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOk) {
            dispose();
        }
    }
}
