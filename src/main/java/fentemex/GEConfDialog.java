/*
 * Shows a modal settings dialog with four tabs for colors, rounding thresholds, paths and
 * miscellaneous options, and saves the edits only when the user confirms. Each tab is a nested
 * panel implementing GEConfDialogPanel. jbInit calls init on each panel to load current values and
 * build its controls, then adds it as a tab. ok() calls every panel's ok to write values back and
 * sets the changed flag, while Cancel or closing the window disposes without writing and clears
 * it. The colors panel uses GEApp.conf and updates node drawing defaults at once; the other panels
 * use the configuration passed to the constructor.
 */
package fentemex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

class GEConfDialog extends JDialog implements ActionListener
{
	/**
	 * Configuration passed by the caller; the Rounding, Path and Misc panels read and write it
	 * through their dialog reference.
	 */
	GEConf conf = null;
	/**
	 * Set to true only by ok() and to false by cancel(), so after the modal dialog returns,
	 * dataChanged tells whether values were written.
	 */
	boolean m_changes = false;

	public GEConfDialog(Frame parent, GEConf ini_conf)
	{
		super(parent);
		conf = ini_conf;
		// Enables window events so processWindowEvent receives WINDOW_CLOSING even though no
		// WindowListener is registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try
		{
			// Field initializers for panels, tabPanel and the buttons run right after
			// super(parent), so they exist before jbInit uses them.
			jbInit();
		}
		catch (Exception e)
		{
			// A failure is only printed, so the caller may still get a partly built dialog.
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		// Modal, so showing the dialog blocks the caller until ok() or cancel() disposes it.
		setModal(true);
		setTitle("FenteMex :: About");
		getContentPane().setBackground(SystemColor.control);
		getContentPane().setLayout(new BorderLayout());
		
		// init must run before getComponent is added, because init fills the panel; tabs appear in
		// the order of the panels array.
		for (int i = 0; i < panels.length; i++)
		{
			panels[i].init();
			tabPanel.addTab(panels[i].getLabel(), panels[i].getComponent());
		}

		JPanel pnlBottom = new JPanel();
		btnOk.setBounds(new Rectangle(194, 198, 115, 44));
		pnlBottom.add(btnOk);
		pnlBottom.add(btnCancel);

		getContentPane().add(tabPanel, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);

		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);

		tabPanel.setSelectedComponent(panels[0].getComponent());
		super.pack();
	}

	/**
	 * Contract for each tab: init once before display, ok once on confirmation, and getComponent
	 * returns the panel shown in the tab.
	 */
	interface GEConfDialogPanel
	{
		public void init();
		public void ok();
		public String getLabel();
		public JPanel getComponent();
	};

	public boolean dataChanged()
	{
		return m_changes;
	}

	/** Close the dialog on a window close	 */
	protected void processWindowEvent(WindowEvent e)
	{
		// Closing the window counts as Cancel, and the event still goes to the superclass for
		// default handling.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			cancel();
		}
		super.processWindowEvent(e);
	}
	
	void ok()
	{
		// Panels save in array order. Rounding's ok throws NumberFormatException on non-numeric
		// text, which leaves Path and Misc unsaved, m_changes false and the dialog open.
		for (int i = 0; i < panels.length; i++)
			panels[i].ok();
		m_changes = true;
		dispose();
	}
	
	void cancel()
	{
		m_changes = false;
		dispose();
	}

	/** Close the dialog */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnOk)
		{
			ok();
		}
		if (e.getSource() == btnCancel)
		{
			cancel();
		}
	}

	/**
	 * Offers a fixed palette per combo box. The entry matching the stored color is preselected,
	 * and on ok the choices are stored and pushed into the static node colors.
	 */
	static class GEConfDialogColors extends JPanel implements GEConfDialogPanel
	{
		public String getLabel()
		{
			return "Colors";
		}

		public JPanel getComponent()
		{
			return this;
		}

		public void init()
		{
			setLayout(new SpringLayout());

			addColors(cmbColorNormal, "NodeColorDefault");
			addColors(cmbColorTop, "NodeColorTopDefault");
			addColors(cmbColorInput, "NodeColorInputDefault");
			// The foreground combo gets the dark palette, while the three fill combos get the
			// light one.
			addDarkColors(cmbColorFore, "NodeColorForegroundDefault");
			add(new Label("Default goal color:"));
			add(cmbColorNormal);
			add(new Label("Default top goal color:"));
			add(cmbColorTop);
			add(new Label("Default input goal color:"));
			add(cmbColorInput);
			add(new Label("Default foreground color:"));
			add(cmbColorFore);
			SpringUtilities.makeLabelTextGrid(this, 2, 4, 6);
		}

		private void addColors(ColorComboBox cmb, String regEntry)
		{
			addColor(cmb, "Yellow", regEntry, 0xFFFFCC);
			addColor(cmb, "Red", regEntry, 0xFFCCCC);
			addColor(cmb, "Blue", regEntry, 0xCCCCFF);
			addColor(cmb, "Green", regEntry, 0xCCFFCC);
			addColor(cmb, "White", regEntry, Color.WHITE.getRGB());
			addColor(cmb, "Grey", regEntry, Color.LIGHT_GRAY.getRGB());
		}
		private void addDarkColors(ColorComboBox cmb, String regEntry)
		{
			addColor(cmb, "Dark yellow", regEntry, 0x808000);
			addColor(cmb, "Dark red", regEntry, 0x800000);
			addColor(cmb, "Dark blue", regEntry, 0x000080);
			addColor(cmb, "Dark green", regEntry, 0x008000);
			addColor(cmb, "Black", regEntry, Color.BLACK.getRGB());
		}

		// the entry is selected when it matches the color stored in the configuration
		private void addColor(ColorComboBox cmb, String name, String regEntry, int c)
		{
			// c is also the fallback passed to getInt. Both sides go through new Color(int), which
			// forces alpha opaque: a stored 0xFFFFFFCC (-52) and c = 0xFFFFCC both give
			// 0xFFFFFFCC, so Yellow is flagged. If getInt returns the fallback, every entry
			// compares equal and is passed true.
			cmb.addColor(name, new Color(c), (new Color(GEApp.conf.getInt(regEntry, c))).getRGB() == (new Color(c)).getRGB());
		}

		public void ok()
		{
			// getRGB includes the alpha byte, so stored values are negative ints such as
			// 0xFFFFFFCC.
			GEApp.conf.set("NodeColorDefault", cmbColorNormal.getSelectedColor().getRGB());
			GEApp.conf.set("NodeColorTopDefault", cmbColorTop.getSelectedColor().getRGB());
			GEApp.conf.set("NodeColorInputDefault", cmbColorInput.getSelectedColor().getRGB());
			GEApp.conf.set("NodeColorForegroundDefault", cmbColorFore.getSelectedColor().getRGB());
			// Updates the static defaults used for nodes and repaints the view so the new colors
			// show without a restart.
			GENode.defFillColor = cmbColorNormal.getSelectedColor();
			GENode.colorTop = cmbColorTop.getSelectedColor();
			GENode.colorLeaf = cmbColorInput.getSelectedColor();
			GEObject.defForeColor = cmbColorFore.getSelectedColor();
			GEApp.frame.vw.repaint();
		}

		private final GEConfDialog dialog;
		GEConfDialogColors(GEConfDialog dialog)
		{
			this.dialog = dialog;
			cmbColorTop = new ColorComboBox();
			cmbColorInput = new ColorComboBox();
			cmbColorNormal = new ColorComboBox();
			cmbColorFore = new ColorComboBox();
		}
		ColorComboBox cmbColorTop;
		ColorComboBox cmbColorInput;
		ColorComboBox cmbColorNormal;
		ColorComboBox cmbColorFore;
	}

	static class GEConfDialogMisc extends JPanel implements GEConfDialogPanel
	{
		public String getLabel()
		{
			return "Misc";
		}

		public JPanel getComponent()
		{
			return this;
		}

		public void init()
		{
			setLayout(new SpringLayout());

			// The box is checked when the key is absent.
			chkDeleteFiles.setSelected(dialog.conf.getBool("deleteSolverFiles", true));
			add(chkDeleteFiles);
			SpringUtilities.makeLabelTextGrid(this, 1, 3, 3);
		}
		
		public void ok()
		{
			// Stored as the text "true" or "false", which getBool reads back in init.
			dialog.conf.set("deleteSolverFiles", String.valueOf(chkDeleteFiles.isSelected()));
		}

		private final GEConfDialog dialog;
		JCheckBox chkDeleteFiles;

		GEConfDialogMisc(GEConfDialog dialog)
		{
			this.dialog = dialog;
			chkDeleteFiles = new JCheckBox("Delete solver files after simulation");
		}
	}

	static class GEConfDialogPath extends JPanel implements GEConfDialogPanel
	{
		public String getLabel()
		{
			return "Path";
		}

		public JPanel getComponent()
		{
			return this;
		}

		public void init()
		{
			setLayout(new SpringLayout());

			// Each field shows the current value of its configuration key; the nine keys here are
			// the same nine written back in ok.
			txtEncoderTD.setText(dialog.conf.get("encoderTD"));
			txtEncoderNTD.setText(dialog.conf.get("encoderNTD"));
			txtEncoderBU.setText(dialog.conf.get("encoderBU"));
			txtEncoderNBU.setText(dialog.conf.get("encoderNBU"));
			txtDirTD.setText(dialog.conf.get("dirTD"));
			txtDirNTD.setText(dialog.conf.get("dirNTD"));
			txtDirBU.setText(dialog.conf.get("dirBU"));
			txtDirNBU.setText(dialog.conf.get("dirNBU"));
			txtPathLingo.setText(dialog.conf.get("pathLingo"));
			
			add(new JLabel("Directory TD:", JLabel.RIGHT));
			add(txtDirTD);
			add(new JLabel("Directory NTD:", JLabel.RIGHT));
			add(txtDirNTD);
			add(new JLabel("Directory BU:", JLabel.RIGHT));
			add(txtDirBU);
			add(new JLabel("Directory NBU:", JLabel.RIGHT));
			add(txtDirNBU);
			add(new JLabel("Encoder TD:", JLabel.RIGHT));
			add(txtEncoderTD);
			add(new JLabel("Encoder NTD:", JLabel.RIGHT));
			add(txtEncoderNTD);
			add(new JLabel("Encoder BU:", JLabel.RIGHT));
			add(txtEncoderBU);
			add(new JLabel("Encoder NBU:", JLabel.RIGHT));
			add(txtEncoderNBU);
			add(new JLabel("Lingo:", JLabel.RIGHT));
			add(txtPathLingo);
			SpringUtilities.makeLabelTextGrid(this, 2, 3, 3);
		}

		
		public void ok()
		{
			// Every key is rewritten even if unchanged; the order differs from the layout but the
			// keys are independent.
			dialog.conf.set("encoderTD", txtEncoderTD.getText());
			dialog.conf.set("encoderNTD", txtEncoderNTD.getText());
			dialog.conf.set("encoderBU", txtEncoderBU.getText());
			dialog.conf.set("encoderNBU", txtEncoderNBU.getText());
			dialog.conf.set("dirBU", txtDirBU.getText());
			dialog.conf.set("dirNBU", txtDirNBU.getText());
			dialog.conf.set("dirTD", txtDirTD.getText());
			dialog.conf.set("dirNTD", txtDirNTD.getText());
			dialog.conf.set("pathLingo", txtPathLingo.getText());
		}

		private final GEConfDialog dialog;

		JTextField txtEncoderTD = new JTextField();
		JTextField txtEncoderNTD = new JTextField();
		JTextField txtEncoderBU = new JTextField();
		JTextField txtEncoderNBU = new JTextField();

		JTextField txtDirTD = new JTextField();
		JTextField txtDirNTD = new JTextField();
		JTextField txtDirBU = new JTextField();
		JTextField txtDirNBU = new JTextField();

		JTextField txtResultTD = new JTextField();
		JTextField txtResultNTD = new JTextField();
		JTextField txtResultBU = new JTextField();
		JTextField txtResultNBU = new JTextField();

		JTextField txtPathLingo = new JTextField();

		GEConfDialogPath(GEConfDialog dialog)
		{
			this.dialog = dialog;
		}
	}

	static class GEConfDialogRounding extends JPanel implements GEConfDialogPanel
	{
		public String getLabel()
		{
			return "Rounding";
		}

		public JPanel getComponent()
		{
			return this;
		}

		public void init()
		{
			setLayout(new SpringLayout());

			// Shown with String.valueOf, so a threshold of 0.5 appears as "0.5" and is parsed back
			// by ok.
			txtTotally.setText(String.valueOf(dialog.conf.getTval()));
			txtPartially.setText(String.valueOf(dialog.conf.getPval()));
			
			add(new JLabel("Goal \"Totally Sat/Den\" >"));
			add(txtTotally);
			add(new JLabel("Goal \"Partially Sat/Den\" >"));
			add(txtPartially);
			SpringUtilities.makeLabelTextGrid(this, 2, 4, 6);
		}

		/**
		 * Pins cmp to the panel's full width with a 5-pixel left margin, and places it 5 pixels
		 * below northc, or 5 pixels below the panel top when northc is null. The return value lets
		 * it serve as northc for the next row.
		 */
		Component addRowComponent(Component cmp, Component northc)
		{
			//create anchors
			((SpringLayout)getLayout()).putConstraint(SpringLayout.EAST, cmp, 0, SpringLayout.EAST, this);
			((SpringLayout)getLayout()).putConstraint(SpringLayout.WEST, cmp, 5, SpringLayout.WEST, this);
			//create anchors
			if (northc != null)
				((SpringLayout)getLayout()).putConstraint(SpringLayout.NORTH, cmp, 5, SpringLayout.SOUTH, northc);
			else
				((SpringLayout)getLayout()).putConstraint(SpringLayout.NORTH, cmp, 5, SpringLayout.NORTH, this);
			add(cmp);
			return cmp;
		}

		public void ok()
		{
			// The total threshold is set before the partial text is parsed, so an invalid partial
			// value still leaves the new total stored.
			dialog.conf.setTval(Double.parseDouble(txtTotally.getText()));
			dialog.conf.setPval(Double.parseDouble(txtPartially.getText()));
		}

		private final GEConfDialog dialog;

		JTextField txtTotally = new JTextField();
		JTextField txtPartially = new JTextField();

		GEConfDialogRounding(GEConfDialog dialog)
		{
			this.dialog = dialog;
		}
	}


	JTabbedPane tabPanel = new JTabbedPane();
	/**
	 * The array order sets the tab order and the save order, and index 0 (Colors) is selected at
	 * startup. Each panel gets this dialog during field initialization, before the constructor
	 * body runs.
	 */
	GEConfDialogPanel[] panels = {
			new GEConfDialogColors(this),
			new GEConfDialogRounding(this),
			new GEConfDialogPath(this),
			new GEConfDialogMisc(this)
		};
	JButton btnOk = new JButton("Ok");
	JButton btnCancel = new JButton("Cancel");
}
