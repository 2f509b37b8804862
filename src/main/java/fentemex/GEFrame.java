/*
 * Main window of a goal-model editor. It builds the menus, toolbars, a solver side bar and a split
 * view, and routes their commands to file, export, view and solver actions. Menu items carry a
 * numeric command code as their mnemonic, and the toolbar handlers also switch on the pressed
 * button's mnemonic. The model lives in GEApp.doc and in the page view vw: openXml fills both from
 * a GOALMODEL XML file, saveXml writes them back, and fileNew empties them after asking to save
 * when m_modified is set. The view shown on the right is vw or datavw, held in view and told about
 * changes through its evtDeactivated, evtActivated and evtRefresh calls.
 */
package fentemex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.SpringLayout;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Acts as the zoom box's action listener and as a global key dispatcher; menu and toolbar events
 * arrive through adapter objects that are built with this frame.
 */
public class GEFrame extends JFrame implements ActionListener, KeyEventDispatcher {
    JPanel contentPane;
    JPanel pnlProperties;
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    /**
     * The second constructor argument is the item's mnemonic, which jMenuFile_actionPerformed
     * reads back as the command code.
     */
    JMenuItem jMenuFileNew = new JMenuItem("New", GEFrame.MENU_FILE_NEW);
    JMenuItem jMenuFileOpen = new JMenuItem("Open...", GEFrame.MENU_FILE_OPEN);
    JMenuItem jMenuFileSave = new JMenuItem("Save", GEFrame.MENU_FILE_SAVE);
    JMenuItem jMenuFileSaveAs = new JMenuItem("Save as...", GEFrame.MENU_FILE_SAVEAS);
    JMenuItem jMenuFileExit = new JMenuItem("Exit", GEFrame.MENU_FILE_EXIT);

    JMenu jMenuEdit = new JMenu("Edit");

    JMenuItem jMenuEditUndo = new JMenuItem("Undo", GEFrame.MENU_FILE_NEW);
    JMenuItem jMenuEditRedo = new JMenuItem("Redo", GEFrame.MENU_FILE_NEW);
    JMenuItem jMenuEditCut = new JMenuItem("Taglia", GEFrame.MENU_FILE_NEW);
    JMenuItem jMenuEditCopy = new JMenuItem("Copia", GEFrame.MENU_FILE_NEW);
    JMenuItem jMenuEditPaste = new JMenuItem("Incolla", GEFrame.MENU_FILE_NEW);
    JMenuItem jMenuEditDelete = new JMenuItem("Cancella", GEFrame.MENU_FILE_NEW);



    JMenu jMenuTools = new JMenu("Tools");
    /**
     * Tools items use the same scheme and are handled by the same dispatcher as the File items.
     */
    JMenuItem jMenuToolsPng = new JMenuItem("Export as png...", GEFrame.MENU_TOOLS_PNG);
    JMenuItem jMenuToolsAA = new JMenuItem("Antialiasing (activated)", GEFrame.MENU_TOOLS_AA);
    JMenuItem jMenuToolsSnap = new JMenuItem("Snap to grid (activated)", GEFrame.MENU_TOOLS_SNAP);
    JMenuItem jMenuToolsCheck = new JMenuItem("Check file integrity...", GEFrame.MENU_TOOLS_CHECK);
    JMenuItem jMenuToolsRelations = new JMenuItem("View or edit relations...", GEFrame.MENU_TOOLS_RELS);
    JMenuItem jMenuToolsOptions = new JMenuItem("Options", GEFrame.MENU_TOOLS_OPTIONS);


    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    JToolBar jToolBar = new JToolBar();
    JPanel sideBar = new JPanel();
    /**
     * The property panel shown now. setPropView and setPropViewInSideBar both use this reference
     * to remove the previous panel before they show the next.
     */
    JPanel _panel = null;
    /**
     * Editable zoom box whose entries are percentages; actionPerformed turns the text into a zoom
     * factor for vw.
     */
    JComboBox cmbZoom = new JComboBox();
    JScrollPane pageScroller = new JScrollPane();
    JScrollBar hScroll = new JScrollBar();
    JScrollBar vScroll = new JScrollBar(JScrollBar.VERTICAL, 0, 100, 0, 100);

    JToggleButton tbbGrid;
    SLabelToggleButton tbbSLabels;
    AAToggleButton tbbAA;
    JToggleButton tbbEdit;
    JToggleButton tbbInspect;
    JToolBar tbrSolver = new JToolBar();
    JButton tbbNewScenario = new JButton();

    JButton tbbShowLabels = new JButton();
    /**
     * Holds the selected solver code (0 to 3) that startSolver, isSolverNumeric and the Ctrl+Enter
     * shortcut read, and the conflict switch that is handed to the top-down solvers.
     */
    GESolverSettingsPanel m_pnlSolverSettings = new GESolverSettingsPanel();
    JScrollPane m_panelScroller = new JScrollPane();

    String _appTitle = new String("Goal Editor");
    /**
     * Path of the current model, and the relative name new.goal for a fresh one. fileSave
     * overwrites it only if that path exists on disk, and startSolver passes its last path part to
     * the codec.
     */
    String _curFile = new String("new.goal");

    /**
     * Toolbar command codes. The toolbar handlers match the pressed button's mnemonic against
     * them, so each value here is distinct; the literal 99999 used for Clear solver data is also
     * outside this set.
     */
    public static final int cFILENEW = 1;
    public static final int cFILEOPEN = 2;
    public static final int cFILESAVE = 3;
    public static final int cNEWGOAL = 4;
    public static final int cNEWGOAL_CONTRIB = 40;
    public static final int cNEWEVENT = 5;
    public static final int cNEWREL = 6;
    public static final int cNEWRELPL = 7;
    public static final int cNEWRELSPL = 8;
    public static final int cNEWRELSUB = 9;
    public static final int cNODEFINAL = 10;
    public static final int cDELETE = 11;
    public static final int cPOINTER = 12;
    public static final int cHAND = 38546;
    public static final int cSIMULATION = 13;
    public static final int cAA = 19;
    public static final int cGRID = 20;
    public static final int cEDIT = 21;
    public static final int cINSPECT = 22;
    public static final int cUSECASE = 354643;
    public static final int tbbSTARTBU = 14;
    public static final int tbbSTARTTD = 15;
    public static final int tbbSTARTNBU = 16;
    public static final int tbbSTARTNTD = 17;
    public static final int tbbSHOWVALS = 18;
    public static final int tbbCLONEVIEW = 23;


    /**
     * Menu command codes stored as item mnemonics. MENU_FILE_MRU plus 1 to 4 names the four
     * recent-file slots, and every export-plugin item shares MENU_TOOLS_PLUGIN.
     */
    final public static int MENU_FILE = 0x10100000;
    final public static int MENU_FILE_EXIT = 0x10100001;
    final public static int MENU_FILE_SAVE = 0x10100002;
    final public static int MENU_FILE_SAVEAS = 0x10100003;
    final public static int MENU_FILE_OPEN = 0x10100004;
    final public static int MENU_FILE_NEW = 0x10100005;
    final public static int MENU_FILE_MRU = 0x10100064;
    final public static int MENU_TOOLS = 0x10200000;
    final public static int MENU_TOOLS_PNG = 0x10200001;
    final public static int MENU_TOOLS_AA = 0x10200002;
    final public static int MENU_TOOLS_SNAP = 0x10200003;
    final public static int MENU_TOOLS_OPTIONS = 0x10200004;
    final public static int MENU_TOOLS_CHECK = 0x10200005;
    final public static int MENU_TOOLS_RELS = 0x10200006;
    final public static int MENU_TOOLS_PLUGIN = 0x10200064;


    JLabel statusBar = new JLabel();
    /**
     * Page view that holds the graph components; loading, saving, export and the node lookups all
     * walk its component list.
     */
    GEPageView vw = new GEPageView();
    /**
     * Data view that takes the right side of the split in Inspect mode.
     */
    GEDataView datavw = new GEDataView();
    /**
     * Whichever of vw and datavw is on the right of the split. The Edit and Inspect buttons swap
     * it, and file and solver actions notify it through its evt calls.
     */
    GEView view;
    JSplitPane split = new JSplitPane();
    /**
     * Set by graphModified. fileNew, fileExit, fileOpen and the recent-file items read it after a
     * save prompt: still true means the user cancelled or the save did not finish.
     */
    boolean m_modified = false;

    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * The Select button; endInsert selects it again and the insert and pan tools clear it.
     */
    AbstractButton btnPointer;
    /**
     * Toolbar button pressed last. jToolBar_mousePressed records it and endInsert clears it.
     */
    AbstractButton btn;

    //Construct the frame
    public GEFrame() {
        // This mask makes processWindowEvent receive window events, so that closing the window
        // goes through fileExit.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // fileExit decides; a cancelled save prompt leaves the window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // A failure while building the UI is only printed, and the frame is left partly built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //Component initialization
    private void jbInit() throws Exception {
        // The toolbar, the status bar and the split pane are placed on this content pane with a
        // BorderLayout.
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.setSize(new Dimension(800, 600));
        // Also sets the window title to the application name and the file name.
        setCurFile("new.goal");
        statusBar.setText(" ");


        // One adapter serves every File and Tools item, and jMenuFile_actionPerformed tells them
        // apart by mnemonic.
        GEFrame_jMenuFile_ActionAdapter menuAdapter = new GEFrame_jMenuFile_ActionAdapter(this);
        jMenuFile.setText("File");

        jMenuFileNew.addActionListener(menuAdapter);
        jMenuFile.add(jMenuFileNew);

        jMenuFileOpen.addActionListener(menuAdapter);
        jMenuFile.add(jMenuFileOpen);



        jMenuFileSave.addActionListener(menuAdapter);
        jMenuFile.add(jMenuFileSave);

        jMenuFileSaveAs.addActionListener(menuAdapter);
        jMenuFile.add(jMenuFileSaveAs);


        jMenuFile.addSeparator();

        // Recent files
        if (_fileExists(GEApp.conf.getMRU(1))) {
            JMenuItem mruItem = new JMenuItem(GEApp.conf.getMRU(1), GEFrame.MENU_FILE_MRU + 1);
            mruItem.addActionListener(menuAdapter);
            jMenuFile.add(mruItem);
        }
        if (_fileExists(GEApp.conf.getMRU(2))) {
            JMenuItem mruItem = new JMenuItem(GEApp.conf.getMRU(2), GEFrame.MENU_FILE_MRU + 2);
            mruItem.addActionListener(menuAdapter);
            jMenuFile.add(mruItem);
        }
        if (_fileExists(GEApp.conf.getMRU(3))) {
            JMenuItem mruItem = new JMenuItem(GEApp.conf.getMRU(3), GEFrame.MENU_FILE_MRU + 3);
            mruItem.addActionListener(menuAdapter);
            jMenuFile.add(mruItem);
        }
        if (_fileExists(GEApp.conf.getMRU(4))) {
            JMenuItem mruItem = new JMenuItem(GEApp.conf.getMRU(4), GEFrame.MENU_FILE_MRU + 4);
            mruItem.addActionListener(menuAdapter);
            jMenuFile.add(mruItem);
        }

        jMenuFile.addSeparator();

        jMenuFileExit.addActionListener(menuAdapter);
        jMenuFile.add(jMenuFileExit);

// Tools

        jMenuToolsPng.addActionListener(menuAdapter);
        jMenuTools.add(jMenuToolsPng);

        // The plugin is registered before enumPlugins runs, so it appears in the export submenu
        // built below.
        GEExportFactory.registerPlugin(new TestPlugin());

        JMenu exportMenu = new JMenu("Export as image...");
        Set plugins = GEExportFactory.enumPlugins();
        Iterator it = plugins.iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            GEExportPlugin plugin = GEExportFactory.getPlugin(key);
            // Every plugin item has the MENU_TOOLS_PLUGIN code, so each one falls to the default
            // branch of jMenuFile_actionPerformed, which tells them apart by action command.
            JMenuItem item = exportMenu.add(new JMenuItem(plugin.getName(),MENU_TOOLS_PLUGIN));
            item.addActionListener(menuAdapter);
        }
        jMenuTools.add(exportMenu);

         
        try {
            ArrayList al = new ArrayList();
            File pluginDir = new File(GEApp.location.toString()+"/plugin");
            String[] files = pluginDir.list();
            URL[] urls = new URL[files.length];
            for (int i = 0; i<urls.length; i++) {
                urls[i] = (new File(pluginDir+"/"+files[i])).toURL();
            }
            URLClassLoader loader = new URLClassLoader(urls, GEFrame.class.getClassLoader());
            if (loader.findResource("test.Test")==null) {
                System.out.println("Class Test NOT found!");
            } else {
                System.out.println("Class found!!!");
            }


            for (int i = 0; i<files.length; i++) {
                if (files[i].lastIndexOf(".jar")==files[i].length()-4) {
                    al.add((new File(pluginDir+"/"+files[i])).toURL());

                }
            }
        } catch (Exception ex) {
        }



        jMenuToolsAA.addActionListener(menuAdapter);
        jMenuTools.add(jMenuToolsAA);
        jMenuToolsSnap.addActionListener(menuAdapter);
        jMenuTools.add(jMenuToolsSnap);
        jMenuToolsCheck.addActionListener(menuAdapter);
        jMenuTools.add(jMenuToolsCheck);
        jMenuToolsRelations.addActionListener(menuAdapter);
        jMenuTools.add(jMenuToolsRelations);
        jMenuToolsOptions.addActionListener(menuAdapter);
        jMenuTools.add(jMenuToolsOptions);


        jMenuEdit.add(jMenuEditUndo);
        jMenuEdit.add(jMenuEditRedo);
        jMenuEdit.addSeparator();
        jMenuEdit.add(jMenuEditCut);
        jMenuEdit.add(jMenuEditCopy);
        jMenuEdit.add(jMenuEditPaste);
        jMenuEdit.addSeparator();
        jMenuEdit.add(jMenuEditDelete);


        jMenuHelp.setText("Help");
        jMenuHelpAbout.setText("About");
        // The About item has its own adapter, which leads to jMenuHelpAbout_actionPerformed.
        jMenuHelpAbout.addActionListener(new GEFrame_jMenuHelpAbout_ActionAdapter(this));

        jMenuHelp.add(jMenuHelpAbout);

        enableEvents(AWTEvent.ACTION_EVENT_MASK);

        // Menu
        jMenuBar1.add(jMenuFile);
        jMenuBar1.add(jMenuTools);
        jMenuBar1.add(jMenuHelp);
        this.setJMenuBar(jMenuBar1);

        // Toolbar setup
        GEFrame_jToolBar_ActionAdapter jToolBarAdapter = new GEFrame_jToolBar_ActionAdapter(this);
        // addButton gives each button its icon file, command code and tooltip; the mouse handlers
        // later switch on the button's mnemonic.
        jToolBarAdapter.addButton(jToolBar, new JButton(), "newFile.png", cFILENEW, "New file");
        jToolBarAdapter.addButton(jToolBar, new JButton(), "openFile.png", cFILEOPEN, "Open file");
        jToolBarAdapter.addButton(jToolBar, new JButton(), "fileSave.png", cFILESAVE, "Save file");
        jToolBar.addSeparator();

        // Desktop mode
        ButtonGroup bg = new ButtonGroup();
        // Edit and Inspect share a button group, so only one can be on; they choose which view
        // fills the right side of the split. Edit starts selected to match view being vw.
        tbbEdit = (JToggleButton) jToolBarAdapter.addButton(jToolBar,new JToggleButton(),"tbbEdit.png",cEDIT,"Edit");
        tbbEdit.setSelected(true);
        tbbInspect = (JToggleButton) jToolBarAdapter.addButton(jToolBar,new JToggleButton(),"tbbInspect.png",cINSPECT,"Inspect");
        bg.add(tbbEdit);
        bg.add(tbbInspect);
        jToolBar.addSeparator();

        // View switchers
        tbbAA = (AAToggleButton)jToolBarAdapter.addButton(jToolBar,new AAToggleButton(this),"aa.png",cAA,"Activate/deactivate antialiasing");
        // This button's setSelected ignores its argument and reads the view's flag, so the call
        // only brings the button in line with vw.
        tbbAA.setSelected(vw.getAA());
        tbbGrid = (JToggleButton)jToolBarAdapter.addButton(jToolBar,new JToggleButton(),"grid.png",cGRID,"Grid on/off");
        // isGridOn is true only when GRID_SIZE is 5.
        tbbGrid.setSelected(isGridOn());
        // Like tbbAA, this button's setSelected reads GENode._showSolverVal itself.
        tbbSLabels = (SLabelToggleButton) jToolBarAdapter.addButton(jToolBar,new SLabelToggleButton(this),"showval.png",tbbSHOWVALS,"Show/hide solver values");
        tbbSLabels.setSelected(GENode._showSolverVal);





        jToolBar.addSeparator();
        cmbZoom.setMaximumSize(new Dimension(100, 50));
        cmbZoom.addItem(new String("100%"));
        cmbZoom.addItem(new String("25%"));
        cmbZoom.addItem(new String("50%"));
        cmbZoom.addItem(new String("200%"));
        // Editable, so any percentage can be typed; actionPerformed parses what was entered.
        cmbZoom.setEditable(true);
        cmbZoom.addActionListener(this);
        jToolBar.add(cmbZoom);
        jToolBar.addSeparator();
        jToolBarAdapter.addButton(jToolBar, new JButton(), "delete.png", cDELETE, "Delete selected node");
        jToolBar.addSeparator();


        // Pointers
        btnPointer = jToolBarAdapter.addButton(jToolBar, new JToggleButton(), "pointer.png", cPOINTER, "Select");
        // The Pan tool puts the page in mode 1 from jToolBar_mousePressed.
        jToolBarAdapter.addButton(jToolBar, new JToggleButton(), "hand.png", cHAND, "Pan");
        jToolBar.addSeparator();

        // Others
        jToolBarAdapter.addButton(jToolBar, new JToggleButton(), "newEndGoal.png", cNEWGOAL, "New goal");
        jToolBarAdapter.addButton(jToolBar, new JToggleButton(), "newContrGoal.png", cNEWGOAL_CONTRIB, "New goal (with contribution relation)");
        jToolBarAdapter.addButton(jToolBar, new JToggleButton(), "newGoal.png", cNEWEVENT, "New event");
        jToolBarAdapter.addButton(jToolBar, new JToggleButton(), "nodeFinal.png", cNODEFINAL, "New top goal");
        jToolBar.addSeparator();

        jToolBarAdapter.addButton(jToolBar, new JToggleButton(), "newRel.png", cNEWREL, "New relation (Contribution)");
        jToolBarAdapter.addButton(jToolBar, new JToggleButton(), "newRelSub.png", cNEWRELSUB, "New Relation (Composition)");


        // Default selection on the pointer
        btnPointer.setSelected(true);

    
        pageScroller.setHorizontalScrollBar(pageScroller.createHorizontalScrollBar());
        pageScroller.setVerticalScrollBar(pageScroller.createVerticalScrollBar());
        pageScroller.setLayout(new ScrollPaneLayout());
        // The page view goes into the scroller's viewport, so its preferred size sets the
        // scrollable extent.
        pageScroller.getViewport().add(vw);
        // Registered with the global focus manager, so Ctrl+Enter reaches dispatchKeyEvent
        // whichever component has focus.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);


        // Back-reference from the page view to this frame.
        vw.frmMain = this;

        vw.setBackground(Color.WHITE);
        // A 1000 by 1000 page is the starting scroll extent; zoom changes recompute the
        // scrollbars.
        vw.setPreferredSize(new Dimension(1000, 1000));
        contentPane.add(jToolBar, BorderLayout.NORTH);

        contentPane.add(statusBar, BorderLayout.SOUTH);


        // With no constraint given, the split takes the BorderLayout centre between the toolbar
        // and the status bar.
        contentPane.add(split);
        split.setLeftComponent(sideBar);
        split.setRightComponent(pageScroller);
        view = vw;
        split.setBorder(null);
        // Divider at 200 pixels; the Edit and Inspect handlers keep whatever position the user has
        // set.
        split.setDividerLocation(200);
        // Solver switchers
        sideBar.setLayout(new SpringLayout());
        bg = new ButtonGroup();
        bg.add(jToolBarAdapter.addButton(tbrSolver, new JToggleButton(), "starttd.png", tbbSTARTTD, "Goal analysis: Qualitative Top-down"));
        bg.add(jToolBarAdapter.addButton(tbrSolver, new JToggleButton(), "startbu.png", tbbSTARTBU, "Goal analysis: Qualitative Bottom-up"));
        // The quantitative solver buttons exist only when GEApp.VERSION is 1; their handlers
        // select solver codes 2 and 3.
        if (GEApp.VERSION == 1) {
            bg.add(jToolBarAdapter.addButton(tbrSolver, new JToggleButton(), "startntd.png", tbbSTARTNTD,"Goal analysis: Quantitative top-down"));
            bg.add(jToolBarAdapter.addButton(tbrSolver, new JToggleButton(), "startnbu.png", tbbSTARTNBU,"Goal analysis: Quantitative bottom-up"));
        }
        tbrSolver.addSeparator();
        // 99999 is the Clear solver data code, handled in jToolBar_mouseReleased.
        jToolBarAdapter.addButton(tbrSolver,new JButton(),"newFile.png",99999,"Clear solver data");
        jToolBarAdapter.addButton(tbrSolver,tbbNewScenario,"clone.png",tbbCLONEVIEW,"New scenario");
        // The New scenario button is created and wired, but starts hidden.
        tbbNewScenario.hide();



        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.WEST,tbrSolver,0,SpringLayout.WEST,sideBar);
        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.NORTH,tbrSolver,0,SpringLayout.NORTH,sideBar);
        sideBar.add(tbrSolver);




        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.EAST,m_pnlSolverSettings,0,SpringLayout.EAST,sideBar);
        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.WEST,m_pnlSolverSettings,0,SpringLayout.WEST,sideBar);
        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.NORTH,m_pnlSolverSettings,0,SpringLayout.SOUTH,tbrSolver);



        // The property scroller fills the side bar below the settings panel; setPropView puts
        // property panels into it.
        m_panelScroller.setLayout(new ScrollPaneLayout());
        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.EAST,m_panelScroller,-5,SpringLayout.EAST,sideBar);
        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.WEST,m_panelScroller,5,SpringLayout.WEST,sideBar);
        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.SOUTH,m_panelScroller,-5,SpringLayout.SOUTH,sideBar);
        ((SpringLayout)sideBar.getLayout()).putConstraint(SpringLayout.NORTH,m_panelScroller,5,SpringLayout.SOUTH,m_pnlSolverSettings);
        m_panelScroller.setBorder(BorderFactory.createEtchedBorder());

        sideBar.add(m_pnlSolverSettings);
        sideBar.add(m_panelScroller);

        // m_modified is still false here, so fileNew empties the document without a prompt.
        fileNew();
         vw.setFocus(vw.getBgObject());
    }

    JToolBar getSolverBar() {
        return tbrSolver;
    }

    JPanel getSolverPanel() {
        return m_pnlSolverSettings;
    }


    JPanel getSidePanel() {
        return _panel;
    }



    /**
     * Codes 2 and 3 are the quantitative top-down and bottom-up solvers in startSolver. The single
     * | evaluates both sides, so getSolver is called twice.
     */
    public boolean isSolverNumeric() {
        return
                (m_pnlSolverSettings.getSolver() == 2 | m_pnlSolverSettings.getSolver() == 3);
    }

    public int getSolver() {
        return m_pnlSolverSettings.getSolver();
    }

    /**
     * Returns the same document object as getDocument.
     */
    public GEDataSource getDataSource() {
        return GEApp.doc;
    }

    /**
     * Any parse failure, null text included, gives defVal; for example "abc" with defVal 75
     * returns 75.
     */
    int _parseInt(String txt, int defVal) {
        try {
            return Integer.parseInt(txt);
        } catch (Exception ex) {
            return defVal;
        }
    }


    public void actionPerformed(ActionEvent e) {

        // Only events from the zoom box are handled; any other source is ignored.
        if (e.getSource() == cmbZoom) {
            String txt = ((JComboBox) e.getSource()).getSelectedItem().toString();
            if (txt.endsWith("%")) {
                txt = txt.substring(0, txt.length() - 1);
            }
            // Unparsable text falls back to the current zoom: at zoom 0.5, typing "x" shows 50%
            // and keeps 0.5. Typing "150%" strips the sign and sets a zoom of 1.5.
            int inputZoom = _parseInt(txt, (int) (vw.getZoom() * 100));
            txt = inputZoom + "%";
            // Writes the text back in normalised form, so the box always shows a whole number
            // followed by %.
            cmbZoom.setSelectedItem(txt);
            vw.setZoom(inputZoom / 100.0);
            // The page size depends on the zoom, so the scrollbars and the parent layout are
            // recomputed after it changes.
            vw.recalcScrollbarsValues();
            vw.getParent().doLayout();
            return;
        }
    }

    public void processAction(ActionEvent e) {

    }

    // Ctrl+Enter starts the selected solver
    public boolean dispatchKeyEvent(KeyEvent evt) {
        // Only the press of Ctrl+Enter starts a solver, not its release. Returning false lets
        // every key event go on to its normal target.
        if (evt.isControlDown()) {
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                if (evt.getID() == KeyEvent.KEY_PRESSED) {
                    GEApp.frame.startSolver(m_pnlSolverSettings.getSolver());
                }
            }
        }
        return false;
    }

    //File | Exit action performed
    void fileExit() {
        // fileNew asks to save a modified model. If it leaves m_modified true, the user cancelled
        // and the program goes on.
        fileNew();
        if (m_modified) {
            return;
        }
        // The configuration is saved only on a completed exit, just before the JVM ends.
        GEApp.conf.save();
        System.exit(0);
    }

    public void jMenuFileExit_actionPerformed(ActionEvent e) 
    {
        fileExit();
    }

    public void jMenuFile_actionPerformed(ActionEvent e) {
        // The same dispatcher handles File, recent-file and Tools items, keyed by the clicked
        // item's mnemonic.
        switch (((JMenuItem)e.getSource()).getMnemonic()) {
            case GEFrame.MENU_FILE_NEW:
                fileNew();
                break;

            case GEFrame.MENU_FILE_EXIT:
                fileExit();
                break;

            case GEFrame.MENU_FILE_SAVE:
                fileSave();
                break;

            case GEFrame.MENU_FILE_SAVEAS:
                fileSaveAs();
                break;

            case GEFrame.MENU_FILE_OPEN:
                fileOpen();
                break;

            case MENU_FILE_MRU+1:
            case MENU_FILE_MRU+2:
            case MENU_FILE_MRU+3:
            case MENU_FILE_MRU+4:
                // The item text is the file path. Its existence is checked again at click time,
                // and a missing file makes the click do nothing. A cancelled save prompt keeps the
                // model, and a file that does not load is not made current.
                if (_fileExists(((JMenuItem)e.getSource()).getText())) {
                    fileNew();
                    if (m_modified) {
                        break;
                    }
                    // The wait cursor covers the load; the default cursor comes back whether or
                    // not the file opened.
                    setCursor(Cursor.WAIT_CURSOR);
                    if (openFile(((JMenuItem)e.getSource()).getText())) {
                        setCurFile(((JMenuItem)e.getSource()).getText());
                    }
                    setCursor(Cursor.DEFAULT_CURSOR);
                }
                break;

            case MENU_TOOLS_PNG:
                // An empty name makes exportPng ask for a file.
                exportPng("");
                break;

            case MENU_TOOLS_OPTIONS:
                GEApp.conf.showDialog(this);
                break;

            case MENU_TOOLS_AA:
                // These are the same toggles as the AA and Grid toolbar buttons, and they keep the
                // menu text and the buttons in step.
                toggleAA();
                break;

            case MENU_TOOLS_SNAP:
                toggleGrid();
                break;

            case MENU_TOOLS_CHECK: {
                //Create a file chooser
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle("Check goalmodel file integrity...");
                fc.setFileFilter(new GEFileFilter());
                // The chooser starts in the working directory; checkFile writes its report to
                // standard output.
                fc.setCurrentDirectory(new File("."));
                int returnVal = fc.showOpenDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) 
                {
                    try 
                    {
                        checkFile(fc.getSelectedFile().getCanonicalPath());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            break;
            case MENU_TOOLS_RELS: {
                GERelationsDialog dlg = new GERelationsDialog(this);
                dlg.show();
            }
            break;
            default: 
            if (((JMenuItem)e.getSource()).getMnemonic()==MENU_TOOLS_PLUGIN) 
            {
                // A JMenuItem's action command defaults to its text, which here is the plugin's
                // name.
                GEExportPlugin plugin = GEExportFactory.getPlugin(((JMenuItem)e.getSource()).getActionCommand());
                plugin.export(vw,"test");
            }
        }

    }


    /**
     * Flips the view's antialiasing, then sets the menu text from the new state and resyncs the
     * toolbar button, whose setSelected reads the flag itself.
     */
    void toggleAA() 
    {
        vw.toggleAA();
        jMenuToolsAA.setText("Antialiasing "+(vw.getAA() ? "(activated)" : "(deactivated)"));
        tbbAA.setSelected(vw.getAA());
    }

    void toggleGrid() 
    {
        // GRID_SIZE flips between 1 and 5, and any value other than 1 becomes 1. For example, 5
        // gives 1, the menu says deactivated and the Grid button turns off.
        if (GEObject.GRID_SIZE == 1) {
            GEObject.GRID_SIZE = 5;
            jMenuToolsSnap.setText("Snap to grid (activated)");
        }
        else {
            GEObject.GRID_SIZE = 1;
            jMenuToolsSnap.setText("Snap to grid (deactivated)");
        }  
        tbbGrid.setSelected(isGridOn());
    }

    boolean isGridOn()
    {
        return GEObject.GRID_SIZE == 5;
    }

    void exportPng(String filename) 
    {
        // An empty name opens a chooser; the name gets .png added unless it already ends with it,
        // and a cancelled chooser exports nothing.
        if (filename.length()<1) 
        {
            JFileChooser fc = new JFileChooser();
            fc.setFileFilter(new GEFileFilter(".png","Immagini png (*.png)"));
            fc.setDialogTitle("Export as...");
            int returnVal = fc.showSaveDialog(this);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return ;
            }
            try {
                filename = fc.getSelectedFile().getCanonicalPath();
                if (!filename.endsWith(".png")) {
                    filename+=".png";
                }
                if (_fileExists(filename)) {

                }
            } catch (IOException ex) {
            }

        }
        // The image is the graph area plus 100 by 50 pixels, plus 6 by 4 for margins: bounds 200
        // by 100 at (40, 30) give a 306 by 154 image, whose origin maps to (37, 28) so the area
        // starts at (3, 2).
        Rectangle bounds = vw.getGraphArea();
        Dimension d = new Dimension((int)bounds.getWidth()+100,(int)bounds.getHeight()+50);
        BufferedImage img = new BufferedImage(d.width+6, d.height+4, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = img.createGraphics();



        graphics.setColor(Color.WHITE);
        // A TYPE_INT_RGB image starts black, so it is filled white before painting.
        graphics.fillRect(0,0,img.getWidth(),img.getHeight());

        // Move the graph area to the image origin, with a small margin

        graphics.translate(-bounds.getX()+3,-bounds.getY()+2);

        // Painting at zoom 1.0 makes the export size independent of the on-screen zoom; the
        // previous zoom is restored right after painting.
        double z = vw.getZoom();
        vw.setZoom(1.0);
        vw.paint(graphics);
        vw.setZoom(z);
        // Write generated image to a file
        try {
            // Save as PNG
            File file = new File(filename);
            ImageIO.write(img, "png", file);
        } catch (IOException e) {
            // A write failure is shown in an error dialog with the exception's message.
            JOptionPane.showMessageDialog(this,e.getMessage(),"Error!",JOptionPane.ERROR_MESSAGE);
        }
    }

    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
        GEFrame_AboutBox dlg = new GEFrame_AboutBox(this);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = this.getSize();
        Point loc = this.getLocation();
        // Centres the dialog on the frame: an 800 by 600 frame at (100, 50) and a 300 by 200
        // dialog give (350, 250). The preferred size is read before pack.
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }


    public void setPropViewInSideBar(JPanel pnl) 
    {
        // Puts pnl straight into the side bar under the solver settings, sized to the whole side
        // bar, instead of inside m_panelScroller. A null pnl only removes the previous panel.
        if (_panel!=null) {
            sideBar.remove(_panel);
        }
        if (pnl!=null) {
            SpringLayout l = (SpringLayout)sideBar.getLayout();
            l.removeLayoutComponent(_panel);
            JScrollPane scroll_panel = new JScrollPane();
            scroll_panel.getViewport().add(pnl);
            _panel = pnl;


            pnl.setPreferredSize(new Dimension(sideBar.getWidth(),sideBar.getHeight()));

            l.putConstraint(SpringLayout.EAST,pnl,-5,SpringLayout.EAST,sideBar);
            l.putConstraint(SpringLayout.WEST,pnl,5,SpringLayout.WEST,sideBar);
            l.putConstraint(SpringLayout.SOUTH,pnl,-5,SpringLayout.SOUTH,sideBar);
            l.putConstraint(SpringLayout.NORTH,pnl,5,SpringLayout.SOUTH,m_pnlSolverSettings);
            sideBar.add(pnl);
            pnl.show();
            sideBar.doLayout();
            sideBar.validate();
            sideBar.repaint();
        }
    }

    public void setPropView(JPanel pnl) 
    {
        if (_panel!=null) {
            m_panelScroller.getViewport().remove(_panel);
        }
        // A null pnl only removes the previous panel from the scroller's viewport.
        if (pnl!=null) 
        {
            m_panelScroller.getViewport().add(pnl);

            _panel = pnl;

            // Layout runs first so that the viewport extent read below reflects the current side
            // bar size.
            sideBar.doLayout();
            sideBar.validate();


            m_panelScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            m_panelScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            // The width follows the viewport extent and the height the side bar. With the vertical
            // bar always on and the horizontal one never, taller content scrolls vertically only.
            pnl.setPreferredSize(new Dimension((int)m_panelScroller.getViewport().getExtentSize().getWidth()-m_panelScroller.getHorizontalScrollBar().getWidth(),sideBar.getHeight()));


            pnl.show();
            sideBar.repaint();
        }
    }

    public void fileNew() {
        // Asks to save a modified model, then empties GEApp.doc and the page view, renames the
        // model new.goal and re-activates the active view. Callers check m_modified afterwards:
        // true means the user cancelled or the save did not finish, and nothing was cleared.
        if (m_modified)
        {
            switch (JOptionPane.showConfirmDialog(GEApp.frame, "Current goal model has been modified. Do you want to save it?", "FenteMex", JOptionPane.YES_NO_CANCEL_OPTION))
            {

                case JOptionPane.YES_OPTION: // Yes
                {
                    // fileSave may open a chooser. Cancelling it or a failed write leaves
                    // m_modified true, and the method returns without clearing.
                    fileSave();
                    if (m_modified) {
                        return;
                    }
                    break;
                }

                case JOptionPane.NO_OPTION: // No
                {
                    m_modified = false;
                    break;
                }
                case JOptionPane.CLOSED_OPTION: // Escape or the close button
                case JOptionPane.CANCEL_OPTION: // Cancel
                {
                    return;
                }
                default:
                {
                    break;
                }
            }
        }
        getDataSource().clear();
        vw.removeAll();
        setCurFile("new.goal");
        // The same deactivate-then-activate pair as in openFile lets the active view pick up the
        // emptied document.
        view.evtDeactivated();
        view.evtActivated();
        vw.setFocus(vw.getBgObject());
    }


    boolean _fileExists(String t) {
        // True for directories as well, since File.exists does not check the kind of entry.
        File f = new File(t);
        return (f.exists());
    }

    public void fileSave() {
        // Writes in place only when _curFile exists on disk; otherwise it asks for a name through
        // fileSaveAs.
        if (_fileExists(_curFile)) {
            saveFileAs(_curFile);
        } else {
            fileSaveAs();
        }
    }


    public void fileSaveAs() {
        String t = _curFile;
        //Create a file chooser
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new GEFileFilter());
        fc.setDialogTitle("Save as...");


        // An open-style chooser titled Save as. Cancelling changes nothing, so m_modified keeps
        // its value and a prompting fileNew stops.
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try
            {
                t = fc.getSelectedFile().getCanonicalPath();
                // ".goal" is added unless the name ends with it: "model" gives "model.goal", while
                // "a.goal.x" gives "a.goal.x.goal".
                if (t.lastIndexOf(".goal")!= t.length()-5) {
                    t+=".goal";
                }
                if (!_fileExists(t)) {

                }
                // The title shows the new name even if the write below fails.
                setCurFile(t);
                saveFileAs(t);

            } catch (IOException ex) {
            }

        }


    }

    /**
     * Chooser, then fileNew to clear (or stop if the user cancels), then load; only a successful
     * load puts the path at the head of the recent-file list.
     */
    public void fileOpen() {
        //Create a file chooser
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Open...");
        fc.setFileFilter(new GEFileFilter());
        fc.setCurrentDirectory(new File("."));
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                fileNew();
                if (m_modified) {
                    return;
                }
                setCursor(Cursor.WAIT_CURSOR);
                _curFile = fc.getSelectedFile().getCanonicalPath();
                // A file that does not load leaves the new document current and off the MRU list.
                boolean opened = openFile(_curFile);
                setCurFile(opened ? _curFile : "new.goal");
                setCursor(Cursor.DEFAULT_CURSOR);
                if (!opened) return;


                // Add the file to the MRU (if it's not already listed)
                for (int i = 1;i<5;i++) {
                    if (GEApp.conf.getMRU(i).compareTo(_curFile)==0) return;
                }
                GEApp.conf.setMRU(4,GEApp.conf.getMRU(3));
                GEApp.conf.setMRU(3,GEApp.conf.getMRU(2));
                GEApp.conf.setMRU(2,GEApp.conf.getMRU(1));
                GEApp.conf.setMRU(1,_curFile);

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Counts only direct element children whose name matches exactly, case included; text and
     * comment nodes are skipped.
     */
    private int _countNodeChilds(Node nd,String name) {
        NodeList nodes = nd.getChildNodes();
        int ret = 0;
        for (int i = 0; i<nodes.getLength(); i++) {
            if ((nodes.item(i).getNodeType()==Node.ELEMENT_NODE) && (nodes.item(i).getNodeName().compareTo(name)==0)) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Same matching as _countNodeChilds, returning the matching children in document order.
     */
    private ArrayList _getNodeChilds(Node nd,String name) {
        ArrayList list = new ArrayList();
        NodeList nodes = nd.getChildNodes();
        for (int i = 0; i<nodes.getLength(); i++) {
            if ((nodes.item(i).getNodeType()==Node.ELEMENT_NODE) && (nodes.item(i).getNodeName().compareTo(name)==0)) {
                list.add(nodes.item(i));
            }
        }
        return list;
    }
    /**
     * Returns the first matching direct element child, or null when there is none.
     */
    private Node _getNodeChild(Node nd,String name) {
        NodeList nodes = nd.getChildNodes();
        for (int i = 0; i<nodes.getLength(); i++) {
            if ((nodes.item(i).getNodeType()==Node.ELEMENT_NODE) && (nodes.item(i).getNodeName().compareTo(name)==0)) {
                return nodes.item(i);
            }
        }
        return null;
    }

    private void trace(String text) {
        trace(text, true);
    }

    /**
     * Prints to standard output and ends the line only when endl is true; checkFile passes false
     * so that Ok or Failed can finish the same line.
     */
    private void trace(String text,boolean endl) {
        System.out.print(text);
        if (endl) {
            System.out.println();
        }
    }
    private void trace() {
        trace("",true);
    }

    /**
     * Console report on a model file: parsing, the root name, graph and scenario counts, equal
     * goal counts in every scenario, and whether each graph NODE's GOAL id names a goal in every
     * scenario. Problems found after parsing are printed, not thrown.
     */
    public void checkFile(String filename) {
        
        Document document = null;
        DocumentBuilder documentBuilder = null;
        DocumentBuilderFactory documentBuilderFactory = null;
        System.out.print("Verifying xml structure integrity...");

        // Loads DOM
        try {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities and external DTD loading are turned off, so
            // parsing reads only the chosen file.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(new File(filename));
        } catch (Exception e) {
            alert("Parsing failure: this file is not a valid xml goalmodel or it is corrupted");
            System.out.println();
            e.printStackTrace();
            return;
        }
        System.out.println("Ok");
        trace("Verifying if the file is a goalmodel...",false);
        // Only the document's first child node is tested; it must be an element named GOALMODEL.
        if (document.getChildNodes().item(0).getNodeName().compareTo("GOALMODEL")!=0) {
            alert("Xml error: root node is not a GOALMODEL tag");
            return;
        }

        try {
            trace("Yes");
            int nScenarios = _countNodeChilds(document.getChildNodes().item(0),"SCENARIO");
            trace("The model contains "+_countNodeChilds(document.getChildNodes().item(0),"GRAPH")+" Graph(s) and "+nScenarios+" scenarios");
            // One map per scenario from goal ID to caption, indexed like the scenarios list; a
            // duplicate ID keeps the last caption.
            TreeMap mapGoals[] = new TreeMap[nScenarios];

            ArrayList scenarios = _getNodeChilds(document.getChildNodes().item(0),"SCENARIO");

            // -1 means no scenario has been seen yet. Each count is compared with the one before,
            // so counts 3, 3, 4 clear goalsParity at the third scenario.
            int goalsCount = -1;
            boolean goalsParity = true;
            for (int i = 0; i<scenarios.size(); i++) {
                int nGoals = _countNodeChilds((Node)scenarios.get(i),"GOAL");
                System.out.println("Goals in Scenario #"+(i+1)+": "+nGoals);
                if ((goalsCount!=-1) && (goalsCount!=nGoals)) {
                    goalsParity = false;
                }
                goalsCount=nGoals;
                // Creates a goalmatrix
                ArrayList scenarioGoals = _getNodeChilds((Node)scenarios.get(i),"GOAL");
                mapGoals[i] = new TreeMap();
                for (int g = 0; g<scenarioGoals.size(); g++) {
                    XmlNode xn = new XmlNode((Node)scenarioGoals.get(g));
                    mapGoals[i].put(new Integer(xn.item("ID").getInt()),xn.item("CAPTION").getValue());
                }
            }
            if (!goalsParity) trace("### ERROR: Not all scenarios have the same goal count.");

            // Only the first GRAPH element is checked. If there is none, the null node makes the
            // count throw, and the catch below prints the trace before the completion line.
            Node nodeGraph = _getNodeChild(document.getChildNodes().item(0),"GRAPH");
            int nodesCount = _countNodeChilds(nodeGraph,"NODE");
            trace("The graph contains "+nodesCount+" nodes");

           ArrayList graphNodes = _getNodeChilds(nodeGraph,"NODE");
            trace("Checking node-goal references...",false);

            boolean nodesTargeted = true;
            for (int n = 0; n<graphNodes.size(); n++) {
                XmlNode xn = new XmlNode((Node)graphNodes.get(n));
                // Does the node exist in each goal scenarios?
                for (int s = 0; s<nScenarios; s++)
                {
                    // A NODE fails if any scenario lacks its goal id. Failed! is printed once, at
                    // the first miss, then one line per missing pair with a zero-based scenario
                    // index, so Scenario0 is the one reported as #1 above.
                    if (null==mapGoals[s].get(new Integer(xn.item("GOAL").getInt())))
                    {
                        if (nodesTargeted) trace("Failed!");
                        nodesTargeted = false;
                        trace("Scenario"+s+"::Goal "+xn.item("GOAL").getInt()+" not found");
                    }
                }
            }
            if (nodesTargeted) trace("Ok (all nodes point to existent goals)");
            else trace("### ERROR: at least one node points to a non-existing goal.");



        } catch (Exception ex){
            ex.printStackTrace();
        }
        trace("Integrity chek completed");
    }
    /**
     * The active view is deactivated and reactivated so it picks up the loaded document. Returns
     * false when the file did not parse.
     */
    public boolean openFile(String filename) {
        // Returns what openXml reports; the scrollbars and the active view are refreshed even when
        // parsing failed.
        boolean opened = openXml(filename);
        vw.recalcScrollbarsValues();

        view.evtDeactivated();
        view.evtActivated();
        vw.setFocus(vw.getBgObject());
        return opened;
    }

    /**
     * Loads scenarios and graph objects into the current document and view. It does not clear
     * them; callers run fileNew first. A file that does not parse is reported and loads nothing,
     * and false is returned.
     */
    boolean openXml(String filename) 
    {
        Document document = null;
        DocumentBuilder documentBuilder = null;
        DocumentBuilderFactory documentBuilderFactory = null;
        // UID.clear() runs before parsing, so a file that fails to parse still clears it.
        UID.clear();

        // Loads DOM
        try {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(new File(filename));
        } catch (Exception e) {
            e.printStackTrace();
            alert("Cannot open "+filename+": "+e.getMessage());
            return false;
        }

        // s_autoGoal stays off while nodes are built from their descriptors, and the finally block
        // turns it back on even if loading throws.
        GENode.s_autoGoal = false;
        try 
        {
            // The document's first child is taken as the root. Its element children are handled in
            // order, and tags other than SCENARIO and GRAPH are skipped.
            NodeList root = document.getChildNodes().item(0).getChildNodes();
            for (int i = 0; i<root.getLength(); i++) 
            {
                Node node = root.item(i);
                if (node.getNodeType()==Node.ELEMENT_NODE) 
                {
                    if (node.getNodeName().equals("SCENARIO")) 
                    {
                        NodeList childs = node.getChildNodes();
                        // Each SCENARIO becomes the current scenario and its GOAL children are
                        // added to it. A missing NAME attribute throws, which ends loading through
                        // the catch below.
                        GEApp.doc.setScenario(new GEScenario(node.getAttributes().getNamedItem("NAME").getNodeValue()));
                        for (int j = 0; j<childs.getLength(); j++) {
                            Node item = childs.item(j);
                            if (item.getNodeName().equals("GOAL")) {
                                XmlNode xn = new XmlNode(item);
                                GEGoal g = new GEGoal();
                                g.setDescriptor(xn);
                                GEApp.doc.getScenario().addGoal(g);
                            }
                        }
                    } else if (node.getNodeName().equals("GRAPH")) {
                        NodeList childs = node.getChildNodes();

                        for (int j = 0; j<childs.getLength(); j++) {
                            Node item = childs.item(j);
                            if (item.getNodeName().equals("NODE")) {
                                XmlNode xn = new XmlNode(item);
                                GENode nd = new GENode(0,0,100,100);
                                nd.setDescriptor(xn);
                                // Each NODE is inserted at index 0 and each CONNECTOR just before
                                // the last component, so component order differs from file order;
                                // with an empty view the index -1 appends.
                                vw.add(nd,0);
                            } else if (item.getNodeName().equals("CONNECTOR")) {
                                XmlNode xn = new XmlNode(item);
                                GEConnector ctn = new GEConnector();
                                ctn.setDescriptor(xn);
                                vw.add(ctn,vw.getComponentCount()-1);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Errors after parsing are only printed; whatever loaded so far stays, and true is
            // returned.
            ex.printStackTrace();
        } finally {
            GENode.s_autoGoal = true;
        }
        return true;
    }


    private void printNode(Node node,String indent) {
        NamedNodeMap m = node.getAttributes();

        System.out.print(indent+node.getNodeName()+" (");

        for (int i = 0; i<m.getLength(); i++) {
            System.out.print(""+m.item(i).getNodeName()+" = "+m.item(i).getNodeValue());
        }
        System.out.print(")");

        Node text = node.getFirstChild();
        if (text!=null) {
            System.out.print(text.getNodeType()==Node.ELEMENT_NODE ? "" : " => "+text.getNodeValue());
        }
        System.out.println();
        NodeList childs = node.getChildNodes();
        String value = "";
        for (int i = 0; i<childs.getLength(); i++) {
            if (childs.item(i).getNodeType()==Node.ELEMENT_NODE) {
                printNode(childs.item(i),new String(indent+"  "));
            } else
            if (childs.item(i).getNodeType()==Node.TEXT_NODE) {
                value+=childs.item(i).getNodeValue();
            }
        }
        if (value.trim().length()>0) {
            System.out.println(value);
        }
    }

    public GENode findNodeByUID(int uid) {
        // Widens the id to long and uses the long lookup.
        return (findNodeByUID((long)uid));
    }

    public GENode findNodeByUID(long uid) {
        // Linear scan in component order. Every child of vw must be a GEObject for the cast; the
        // first GENode with a matching id wins, and null means no match.
        for (int i = 0; i<vw.getComponentCount(); i++) {
            GEObject o = (GEObject)vw.getComponent(i);
            if ((o instanceof GENode) && (((GENode)o).getId()==uid)) {
                return (GENode)o;
            }
        }
        return null;
    }

    public GENode findGoalNode(GEGoal g) {
        // Matches on the goal's guid; each GENode in the view must have a goal for getGoal to be
        // used here.
        for (int i = 0; i<vw.getComponentCount(); i++) {
            GEObject o = (GEObject)vw.getComponent(i);
            if ((o instanceof GENode) && (((GENode)o).getGoal().getGuid()==g.getGuid()  )) {
                return (GENode)o;
            }
        }
        return null;
    }

    public void jToolBar_mouseClicked(MouseEvent e) 
    {
    }

    public void jToolBar_mouseReleased(MouseEvent e) {
        // Second half of a toolbar click, running the command for the button's mnemonic. Insert
        // tools are only marked selected here, since mousePressed already began their insert.
        switch (((AbstractButton)e.getSource()).getMnemonic()) {
            case cFILENEW: {
                fileNew();
                break;
            }

            case cFILEOPEN: {
                fileOpen();
                break;
            }

            case cFILESAVE: {
                fileSave();
                break;
            }
            // The empty block falls through, so New goal is handled like the other insert tools.
            case cNEWGOAL: {
            }

            case cNEWEVENT: 
            case cNEWREL:
            case cNEWRELPL:
            case cNEWRELSPL:
            case cNEWRELSUB:
            case cNODEFINAL:
            case cNEWGOAL_CONTRIB:
            case cUSECASE:
            
            {
                ((AbstractButton)e.getSource()).setSelected(true);
                break;
            }

            case cDELETE: {
                vw.selectionDelete();
                break;
            }

            case cPOINTER:
            {
                vw.setMode(0);
                vw.endInsert();
                break;
            }

            // The four solver buttons only store a solver code (top-down 0, bottom-up 1,
            // quantitative top-down 2, quantitative bottom-up 3) and refresh the view; Ctrl+Enter
            // is what runs the solver.
            case tbbSTARTBU: {
                m_pnlSolverSettings.setSolver(1);
                view.evtRefresh();
                break;
            }
            case tbbSTARTTD: {
                m_pnlSolverSettings.setSolver(0);
                view.evtRefresh();
                break;
            }
            case tbbSTARTNBU: {
                m_pnlSolverSettings.setSolver(3);
                view.evtRefresh();
                break;
            }
            case tbbSTARTNTD: {
                m_pnlSolverSettings.setSolver(2);
                view.evtRefresh();
                break;
            }
            case tbbSHOWVALS: {
                // Flips the global flag that decides whether nodes show solver values, then
                // repaints the page.
                GENode._showSolverVal = !GENode._showSolverVal;

                vw.repaint();
                System.out.println(GENode._showSolverVal);
                break;
            }
            case cAA: {
                toggleAA();
                break;
            }
            case cGRID: {
                toggleGrid();
                break;
            }
            case cEDIT: {
                // The divider position is read before the right component is swapped and set back
                // afterwards.
                int sz = split.getDividerLocation();
                view.evtDeactivated();
                split.setRightComponent(pageScroller);
                split.setDividerLocation(sz);
                
                // The old view was deactivated before the swap and the new one is activated after
                // it; view is updated last.
                vw.evtActivated();
                tbbEdit.setSelected(true);
                tbbInspect.setSelected(false);
                view = vw;
                break;
            }
            case cINSPECT: {
                int sz = split.getDividerLocation();
                view.evtDeactivated();
                split.setRightComponent(datavw);
                split.setDividerLocation(sz);
                datavw.evtActivated();
                tbbEdit.setSelected(false);
                tbbInspect.setSelected(true);
                view = datavw;
                break;
            }
            case tbbCLONEVIEW: {
                // Asks the active view, whichever one it is, to create a new scenario.
                view.evtNewScenario();
                break;
            }
            case 99999: {
                // Resets the current scenario's solver results to zero, then redraws.
                clearPreviousResults();
                view.evtRefresh();
                break;
            }
        }
    }


    public void jToolBar_mousePressed(MouseEvent e) {
        // First half of a toolbar click: any insert pending from an earlier button is ended, then
        // this button is recorded in btn.
        if (btn != null) {
            endInsert();
        }
        btn = (AbstractButton)e.getSource();
        switch (btn.getMnemonic()) {
            case cNEWGOAL: 
            case cNEWEVENT: 
            case cNEWREL:
            case cNEWRELPL:
            case cNEWRELSPL:
            case cNEWRELSUB:
            case cNODEFINAL:
            case cNEWGOAL_CONTRIB:
            case cUSECASE:
            {
                // Insert tools clear their own and the pointer's selection, put the page in mode 0
                // and begin an insert with the tool's code; mouseReleased then marks the tool
                // selected.
                btn.setSelected(false);
                btnPointer.setSelected(false);
                vw.setMode(0);
                vw.beginInsert(btn.getMnemonic());
                break;
            }
            case cHAND:
            {
                // Pan clears the pointer and puts the page in mode 1 until endInsert restores mode
                // 0.
                btnPointer.setSelected(false);
                vw.setMode(1);
                break;
            }

        }
    }

    /**
     * Closing the window always goes through fileExit, which ends the JVM unless the user cancels
     * its save prompt.
     */
    protected void processWindowEvent(WindowEvent e) {
        // super runs first so registered window listeners still get the event;
        // jMenuFileExit_actionPerformed does not read the event it is given, so null is passed.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            jMenuFileExit_actionPerformed(null);
        }
    }

    /**
     * Safe to call with no insert pending. It always leaves the pointer button selected and the
     * page in its select mode. The Grid button keeps the state that toggleGrid gave it.
     */
    public void endInsert() {
        if (btn != null && btn != tbbGrid) {
            btn.setSelected(false);
        }
        btn = null;
        btnPointer.setSelected(true);
        vw.setMode(0);
    }

    void clearPreviousResults() {
        // Only the current scenario's goals are reset; satisfaction and denial values both become
        // 0.
        ArrayList gg = GEApp.doc.getScenario().getGoals();
        for (int gnum = 0; gnum < gg.size(); gnum++) {
            GEGoal g = (GEGoal)gg.get(gnum);
            g.setSolverSat(0.0f);
            g.setSolverDen(0.0f);
        }
    }


    public void startSolver(int stype) 
    {
        packUIDs();
        clearPreviousResults();
         switch (stype) {
            case 0: // qualitative top-down
              // getName keeps only the last path part, so /models/plant.goal passes plant.goal;
              // the top-down solvers also get the conflict switch.
              startSolver(new GESolverTD(m_pnlSolverSettings.getConflictSwitch()),new File(_curFile).getName());
              break;

            case 1: // qualitative bottom-up
                startSolver(GECodec.createCodec(GECodec.SOLVER_BU),new File(_curFile).getName());
                break;

            case 2: // quantitative top-down
               startSolver(new GESolverNTD(m_pnlSolverSettings.getConflictSwitch()),new File(_curFile).getName());
               break;

            case 3: // quantitative bottom-up
               startSolver(GECodec.createCodec(GECodec.SOLVER_NBU),new File(_curFile).getName());
        }
        view.evtRefresh();
    }

    /**
     * The model is marked unmodified only when saveXml succeeded; after a failure it keeps its
     * mark, so the work is asked about again.
     */
    public void saveFileAs(String filename) {
        // Worked cases: a successful write gives false; a failed write with the flag set gives
        // true; a failed write on an unmodified model gives false. graphModified also redraws the
        // title mark.
        graphModified(!saveXml(filename) && m_modified);
    }


    /**
     * Shows the error and returns false when the file could not be written.
     */
    boolean saveXml(String filename) {
        // The serializer writes the bytes itself, in the ISO-8859-1 it declares, and the file is
        // closed on every path.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(filename)) {
            StreamResult streamResult = new StreamResult(out);
            javax.xml.transform.sax.SAXTransformerFactory tf =
                    (javax.xml.transform.sax.SAXTransformerFactory)javax.xml.transform.sax.SAXTransformerFactory.newInstance();
            // create an identity TransformerHandler
            javax.xml.transform.sax.TransformerHandler hd = tf.newTransformerHandler();

            // get the transformer and set the output properties 
            javax.xml.transform.Transformer serializer = hd.getTransformer();
            // The encoding is declared in the output's XML declaration, which the parser in
            // openXml reads back; indentation puts elements on separate lines.
            serializer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING,"ISO-8859-1");
            serializer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT,"yes");
            
            hd.setResult(streamResult);
            hd.startDocument();
            AttributesImpl atts = new AttributesImpl();
        
            
             
            atts.clear();
            // The root GOALMODEL element carries VERSION 0.1.
            atts.addAttribute("","","VERSION","CDATA","0.1");
            hd.startElement("","","GOALMODEL",atts);

            ArrayList listScenario = GEApp.doc.enumScenarios();
            for (int i = 0; i<listScenario.size(); i++) {
                // Scenarios are written in enumScenarios order, each as a SCENARIO element with
                // its NAME and its goals' descriptors.
                GEScenario scn = GEApp.doc.getScenario((String)listScenario.get(i));
                atts.clear();
                atts.addAttribute("","","NAME","CDATA",scn.getName());
                hd.startElement("","","SCENARIO",atts);

                ArrayList goals = scn.getGoals();
                // Goals are numbered 1, 2, 3 in list order before their descriptors are written,
                // so numbering restarts in each scenario; packUIDs numbers from 0 instead.
                int nuid = 0;
                for (int gnum = 0; gnum < goals.size(); gnum++) {
                   GEGoal g = (GEGoal)goals.get(gnum);
                   nuid++;
                   g.setNumber(nuid);
                   g.getDescriptor().write(hd);
                }
                hd.endElement("","","SCENARIO");
            }

            atts.clear();
            hd.startElement("","","GRAPH",atts);



            // save everything but connectors first, then the connectors
            for (int i = 0; i<vw.getComponentCount(); i++) {
                GEObject o = (GEObject)vw.getComponent(i);
                if (o instanceof GEConnector) {
                } else  {
                    if (o instanceof GENode) {

                    }
                    XmlNode descriptor = o.getDescriptor();
                    // Components without a descriptor are left out of the file.
                    if (descriptor != null) {
                        descriptor.write(hd);
                    }
                }
            }

            for (int i = 0; i<vw.getComponentCount(); i++) {
                GEObject o = (GEObject)vw.getComponent(i);
                if (!(o instanceof GENode)) {
                    XmlNode descriptor = o.getDescriptor();
                    if (descriptor != null) {
                        descriptor.write(hd);
                    }
                }
            }





            hd.endElement("","","GRAPH");
            hd.endElement("","","GOALMODEL");


            hd.endDocument();



        } catch (Exception e) {
            // Any failure is printed and shown with the file name, and false tells saveFileAs to
            // keep the modified mark.
            e.printStackTrace();
            alert(filename+": "+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Numbers the goals of every scenario from 0 in list order, so three goals get 0, 1, 2;
     * startSolver runs it before each solve.
     */
    void packUIDs() {

        ArrayList scenari = GEApp.doc.enumScenarios();
        for (int s = 0; s<scenari.size(); s++) {
            GEScenario scenario = GEApp.doc.getScenario((String)scenari.get(s));
            ArrayList gg = scenario.getGoals();
            for (int gnum = 0; gnum < gg.size(); gnum++) {
               GEGoal g = (GEGoal)gg.get(gnum);
               g.setNumber(gnum);
            }
        }
    }



    /**
     * Counts the document's goals whose reference count is above zero.
     */
    int calcGoalsNum() {
        ArrayList goals = GEApp.doc.getGoals();
        int ret = 0;
        for (int i = 0; i<goals.size(); i++) {
            if (((GEGoal)goals.get(i)).getRefCount()>0) {
                ret++;
            }
        }
        return ret;
    }

    public void alert(String s) {
        // A warning dialog parented on GEApp.frame.
        JOptionPane.showMessageDialog(GEApp.frame, s, "FenteMex", JOptionPane.WARNING_MESSAGE);
    }


    public GEDocument getDocument() {
        return GEApp.doc;
    }



    void startSolver(GECodec codec,String filename) {
        // Binds the codec to GEApp.doc and runs it on the file name. An exception is shown and no
        // results are loaded; otherwise its results go into the current scenario.
        codec.setDataSource(GEApp.doc);
        try {
            codec.run(filename);
        } catch (Exception ex) 
        {
            alert(ex.getClass()+" - "+ex.getMessage());
            ex.printStackTrace();
            return;
        }
        getDocument().getScenario().load(codec.getResults());
    }



    void echo(String s) {
        System.out.println(s);
    }


    public void setCurFile(String t) {
        // The title is set without the modified mark, even when m_modified is true; graphModified
        // adds the mark.
        _curFile = t;
        this.setTitle(_appTitle+" - "+_curFile);
    }

    public void graphModified() {
        graphModified(true);
    }

    public void graphModified(boolean b) {
        // Sets the flag and redraws the title, for example "Goal Editor - plant.goal*" while the
        // model is modified.
        m_modified = b;
        this.setTitle(_appTitle+" - "+_curFile+(m_modified ? "*":""));
    }

    // Toggle button whose state always mirrors the view's antialiasing flag
    static class AAToggleButton extends JToggleButton
    {
        /**
         * Used only to read the page view's _aa flag.
         */
        private final GEFrame frame;

        public void setSelected(boolean b)
        {
            // Ignore ;
            super.setSelected(frame.vw._aa);
        }


        AAToggleButton(GEFrame frame)
        {
            super();
            this.frame = frame;
        }
    }

    // Toggle button whose state always mirrors the solver values visibility
    static class SLabelToggleButton extends JToggleButton
    {
        private final GEFrame frame;

        /**
         * The argument is discarded; the state is read from GENode._showSolverVal at call time.
         */
        public void setSelected(boolean b)
        {
            // Ignore ;
            super.setSelected(GENode._showSolverVal);
        }


        SLabelToggleButton(GEFrame frame)
        {
            super();
            this.frame = frame;
        }
    }

}
