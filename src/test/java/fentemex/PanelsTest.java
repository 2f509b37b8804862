/*
 * Exercises the side panels and dialogs that edit the graph: the goal panel and the goal chooser
 * it opens, the connector panel, the page panel with its object tree, the relations dialog and the
 * options dialog. Each test edits through Swing controls, mostly inside edt tasks, then checks the
 * nodes, connectors or stored settings the edit should reach. Dialogs are answered by handlers
 * that are set up before the action that opens them. Small helpers select nodes, read painted
 * captions, test whether an endpoint touches a node and pull tables out of dialog tabs.
 */
package fentemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.CharacterIterator;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class PanelsTest extends GETestBase {

    /**
     * A click at the node's centre selects it; the cast assumes the side panel switched to the
     * goal editor.
     */
    static GENode_PropEdit select(GENode n) throws Exception {
        click(n.getX() + n.getWidth() / 2, n.getY() + n.getHeight() / 2);
        return (GENode_PropEdit) GEApp.frame.getSidePanel();
    }

    /** Answers the next goal chooser: ticks the link box and picks the caption, or unticks it for null. */
    static Future<String> chooser(String caption, String[] listed) {
        return whenDialog(w -> w instanceof GEGoalChooser, w -> {
            GEGoalChooser c = (GEGoalChooser) w;
            // listed may be null; otherwise its length sets how many list entries are copied, in
            // list order.
            for (int i = 0; listed != null && i < listed.length; i++) {
                listed[i] = (String) c.m_lstGoals.getModel().getElementAt(i);
            }
            // The link box is ticked only when a caption is given, so null asks for the node's own
            // goal.
            c.m_chkLink.setSelected(caption != null);
            c.m_lstGoals.setSelectedValue(caption, false);
            c.btnOk.doClick();
        });
    }

    @Test
    public void goalPanelRenamesDescribesAndSetsTheOperator() throws Exception {
        GENode a = newGoal(100, 100);
        GENode b = newGoal(100, 300);
        connect(GEFrame.cNEWRELSUB, a, b);
        GENode_PropEdit p = select(a);
        edt(() -> {
            // Each control applies as it changes: the page finds the node under its new caption at
            // once, and the old caption is gone.
            p.txtCaption.setText("Root");
            p.txtDescription.setText("the aim");
            p.cmbOp.setSelectedItem("OR");
            assertSame(a, page().findNode("Root"));
            assertNull(page().findNode("Goal 1"));
            assertEquals("OR", a.getOpLabel());
            assertEquals("the aim", a.getDescription());
            assertTrue(GEApp.frame.getTitle().endsWith("*"));
        });
    }

    /** The caption the node paints. */
    static String drawn(GENode n) {
        StringBuilder s = new StringBuilder();
        CharacterIterator it = n.m_attributedString.getIterator();
        // Walks the attributed string from first() until DONE, which yields the text without its
        // attributes.
        for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next()) {
            s.append(ch);
        }
        return s.toString();
    }

    @Test
    public void goalPanelPointsAtAnExistingGoalAndBackAtItsOwn() throws Exception {
        GENode a = newGoal(100, 100);
        GENode b = newGoal(300, 100);
        GEGoal own = b.getGoal();
        GENode_PropEdit p = select(b);

        // A cancelled chooser leaves b on its own goal.
        answerDialog("Cancel");
        edt(() -> p.btnGoal.doClick());
        assertSame(own, b.getGoal());

        String[] listed = new String[2];
        chooser(a.getCaption(), listed);
        edt(() -> p.btnGoal.doClick());
        // The chooser lists both goals in creation order; picking a's caption makes b share a's
        // goal, so the document has one goal counted twice, and b's panel shows that goal's
        // caption.
        assertEquals("Goal 1", listed[0]);
        assertEquals("Goal 2", listed[1]);
        assertSame(a.getGoal(), b.getGoal());
        assertEquals(2, a.getGoal().getRefCount());
        assertEquals(1, GEApp.doc.getGoals().size());
        assertEquals("Goal 1", p.txtCaption.getText());
        edt(() -> p.txtCaption.setText("Shared"));
        // Renaming through b's panel changes what a paints, since both nodes hold the same goal.
        assertEquals("Shared", drawn(a));

        // Its own goal again, under a caption that no goal has.
        chooser(null, null);
        edt(() -> p.btnGoal.doClick());
        assertTrue(a.getGoal() != b.getGoal());
        assertEquals("Shared", a.getCaption());
        assertEquals("Goal 2", b.getCaption());
        assertEquals(1, a.getGoal().getRefCount());
        assertEquals(2, GEApp.doc.getGoals().size());
        assertTrue(GEApp.doc.getGoals().contains(b.getGoal()));
    }

    static boolean touches(GENode n, int x, int y) {
        Rectangle r = n.getBounds();
        // Growing the bounds by 2 on each side lets a connector end that is clipped to the outline
        // count when it lies up to 2 pixels off.
        r.grow(2, 2);
        return r.contains(x, y);
    }

    /** Draws a contribution from a to b and selects it with a click on its line. */
    static GEConnector_PropEdit connectorPanel(GENode a, GENode b) throws Exception {
        connect(GEFrame.cNEWREL, a, b);
        // a spans x 50 to 140 and b spans 350 to 440, both centred at y 110, so (245, 110) lies on
        // the straight line between them.
        click((a.getX() + b.getX() + b.getWidth()) / 2, a.getY() + a.getHeight() / 2);
        return (GEConnector_PropEdit) GEApp.frame.getSidePanel();
    }

    @Test
    public void connectorPanelEditsShowOnThePage() throws Exception {
        GENode a = newGoal(100, 100);
        GENode b = newGoal(400, 100);
        GENode c = newGoal(400, 300);
        GEConnector_PropEdit p = connectorPanel(a, b);
        GEConnector r = p.rel;
        edt(() -> {
            GEApp.frame.graphModified(false);
            // Index 2 of the satisfaction combo is satDENY, as checked below; the title star
            // proves the change marks the graph modified.
            p.cmbSatDen.setSelectedIndex(2);
            assertTrue(GEApp.frame.getTitle().endsWith("*"));
            // "--" is read as -1.
            p.fldValue.setSelectedItem("--");
            // An unreadable value keeps the last one read.
            p.fldValue.setSelectedItem("abc");
            p.cmbConn.setSelectedIndex(2);
            p.cmbStartg.setSelectedItem(a.getCaption());
            // Moving the end to c detaches rel from b: a keeps one connector, b has none, and the
            // end point is clipped to c's outline.
            p.cmbEndg.setSelectedItem(c.getCaption());
            assertEquals(GEConnector.satDENY, r.sat);
            assertEquals(-1f, r.value, 0);
            assertEquals(GEConnector.shapeSPLINE, r.getConnectorType());
            assertSame(c, r.endg);
            assertTrue(touches(c, r.x2, r.y2));
            assertEquals(1, a.getConnectors().size());
            assertEquals(0, b.getConnectors().size());
            // Index 1 switches to composition; the ends swap so c becomes the start, and the start
            // point touches c's outline.
            p.cmbType.setSelectedIndex(1);
            assertEquals(GEConnector.typeCOMPOSITION, r.type);
            assertSame(c, r.startg);
            assertTrue(touches(c, r.x1, r.y1));
            // Only the start node holds the composition, and the panel shows the ends swapped.
            assertTrue(c.m_compositions.contains(r) && a.m_compositions.isEmpty());
            GEConnector_PropEdit shown = (GEConnector_PropEdit) GEApp.frame.getSidePanel();
            assertEquals(c.getCaption(), shown.cmbStartg.getSelectedItem());
            assertFalse(shown.fldValue.isEnabled());
        });
        // The goal the connector left is deleted without it.
        select(b);
        toolbar(GEFrame.cDELETE);
        assertSame(page(), r.getParent());
    }

    @Test
    public void connectorPanelChangesTheTypeWhileAnEndIsDragged() throws Exception {
        GENode a = newGoal(100, 100);
        GENode b = newGoal(400, 100);
        GEConnector_PropEdit p = connectorPanel(a, b);
        // The press near b takes the end off b; the type changes before the end is dropped back.
        mouse(MouseEvent.MOUSE_PRESSED, 300, 110, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
        assertNull(p.rel.endg);
        edt(() -> p.cmbType.setSelectedIndex(1));
        mouse(MouseEvent.MOUSE_RELEASED, 395, 110, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
        assertEquals(GEConnector.typeCOMPOSITION, p.rel.type);
        assertSame(b, p.rel.endg);
        assertTrue(a.m_compositions.contains(p.rel) && b.m_compositions.isEmpty());
    }

    @Test
    public void pagePanelCountsAndScrollsToATreeNode() throws Exception {
        GENode a = newGoal(100, 100);
        GENode b = newGoal(300, 100);
        connect(GEFrame.cNEWREL, a, b);
        edt(() -> {
            // b moves far past the first view; the page recomputes its scroll range and lays out
            // again so the viewport can reach it.
            b.setBounds(1800, 1500, 90, 50);
            page().recalcScrollbarsValues();
            page().revalidate();
        });
        // A click on empty page shows the page panel.
        click(50, 400);
        edt(() -> {
            GEPage_PropEditor p = (GEPage_PropEditor) GEApp.frame.getSidePanel();
            assertEquals("Nodes: 2", p.lblNodes.getText());
            assertEquals("Relations: 1", p.lblRelations.getText());
            JTree t = p.tvwObjects;
            TreeNode root = (TreeNode) t.getModel().getRoot();
            assertEquals("Goal 1", root.getChildAt(0).toString());
            // Selecting b's tree entry scrolls the page until b's whole bounds are visible.
            t.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(1) }));
            assertTrue(page().getVisibleRect().contains(b.getBounds()));
        });
    }

    @Test
    public void pagePanelListsEveryNodeOfACaption() throws Exception {
        GENode a = newGoal(100, 100);
        GENode b = newGoal(300, 100);
        GENode_PropEdit p = select(b);
        // Two nodes now carry one caption; the tree must still list both, with distinct objects
        // behind the two entries.
        edt(() -> p.txtCaption.setText(a.getCaption()));
        click(50, 400);
        edt(() -> {
            TreeNode root = (TreeNode) ((GEPage_PropEditor) GEApp.frame.getSidePanel()).tvwObjects.getModel().getRoot();
            assertEquals(2, root.getChildCount());
            Object first = ((StringObject) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject()).getObject();
            Object second = ((StringObject) ((DefaultMutableTreeNode) root.getChildAt(1)).getUserObject()).getObject();
            assertTrue(first != second);
        });
    }

    /** The table that the tab shows. */
    static JTable table(GERelationsDialog d, int tab) {
        // The tab is selected first, then the table is taken from the scroll pane at that index.
        d.m_panel.setSelectedIndex(tab);
        return (JTable) ((JScrollPane) d.m_panel.getComponentAt(tab)).getViewport().getView();
    }

    static void edit(JTable t, int row, int col, String value) {
        // These columns edit through a JComboBox, so choosing the item is what changes the cell;
        // the cast assumes that editor.
        t.editCellAt(row, col);
        ((JComboBox) t.getEditorComponent()).setSelectedItem(value);
    }

    @Test
    public void relationsDialogSortsAndEditsRelationsAndNodes() throws Exception {
        GENode a = newGoal(100, 100);
        GENode b = newGoal(400, 100);
        GENode c = newGoal(400, 300);
        connect(GEFrame.cNEWREL, a, b);
        GEConnector bc = connect(GEFrame.cNEWRELSUB, b, c);
        GEConnector ca = connect(GEFrame.cNEWREL, c, a);
        menu("View or edit relations...");
        edt(() -> {
            GERelationsDialog d = null;
            // The dialog is found among all windows as a showing GERelationsDialog.
            for (Window w : Window.getWindows()) {
                if (w instanceof GERelationsDialog && w.isShowing()) {
                    d = (GERelationsDialog) w;
                }
            }
            JTable t = table(d, 0);
            assertEquals("Goal 1", t.getValueAt(0, 0));
            Rectangle h = t.getTableHeader().getHeaderRect(0);
            // Press, release and click on column 0's header re-sort the table, after which ca, the
            // relation from Goal 3, is in row 0.
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
                t.getTableHeader().dispatchEvent(new MouseEvent(t.getTableHeader(), id, 0, InputEvent.BUTTON1_MASK,
                        h.x + 5, h.y + 5, 1, false, MouseEvent.BUTTON1));
            }
            assertEquals("Goal 3", t.getValueAt(0, 0));
            // Column 1 holds the value and column 2 the end goal; both changes reach ca at once,
            // and its end is clipped to b's outline.
            edit(t, 0, 1, "--");
            edit(t, 0, 2, "Goal 2");
            assertEquals(-1f, ca.value, 0);
            assertSame(b, ca.endg);
            assertTrue(touches(b, ca.x2, ca.y2));
            assertEquals("Goal 1", t.getValueAt(1, 0));

            // Compositions have their own tab, with no value column.
            t = table(d, 1);
            assertEquals(1, t.getRowCount());
            assertEquals("Goal 3", t.getValueAt(0, 1));
            // On this tab, column 1 is the end goal; choosing Goal 1 moves bc's end from c to a.
            edit(t, 0, 1, "Goal 1");
            assertSame(a, bc.endg);

            t = table(d, 2);
            // The third tab lists nodes: column 1 of row 1 sets b's operator, and the text edit of
            // row 0's caption is committed only when stopCellEditing runs.
            edit(t, 1, 1, "OR");
            assertEquals("OR", b.getOpLabel());
            t.editCellAt(0, 0);
            ((javax.swing.JTextField) t.getEditorComponent()).setText("Z");
            t.getCellEditor().stopCellEditing();
            assertEquals("Z", a.getCaption());
            assertSame(a, page().findNode("Z"));
            // After the rename, Z is found in row 2.
            assertEquals("Z", t.getValueAt(2, 0));
            d.btnClose.doClick();
            assertTrue(!d.isShowing());
            // The side bar shows the selected connector's new end.
            assertEquals("Goal 2", ((GEConnector_PropEdit) GEApp.frame.getSidePanel()).cmbEndg.getSelectedItem());
        });
    }

    @Test
    public void optionsOkKeepsTheValuesAndCancelOrCloseChangesNothing() throws Exception {
        GEConf conf = GEApp.conf;
        String fill = conf.get("NodeColorDefault");
        double t = conf.getTval();
        // A one-element array lets the lambda pass the Colors tab's components back out.
        java.awt.Component[][] colors = new java.awt.Component[1][];
        try {
            // The dialog is answered three ways in turn: Cancel, closing the window, then Ok. The
            // checks at the top of each pass prove that the first two answers left the stored
            // colour and rounding value unchanged.
            for (String button : new String[] { "Cancel", null, "Ok" }) {
                assertEquals(fill, conf.get("NodeColorDefault"));
                assertEquals(t, conf.getTval(), 0);
                whenDialog(w -> w instanceof GEConfDialog, w -> {
                    GEConfDialog d = (GEConfDialog) w;
                    colors[0] = d.panels[0].getComponent().getComponents();
                    ((GEConfDialog.GEConfDialogColors) d.panels[0]).cmbColorNormal.setSelectedIndex(1);
                    ((GEConfDialog.GEConfDialogRounding) d.panels[1]).txtTotally.setText("0.5");
                    // A null button closes the window through a WINDOW_CLOSING event instead of a
                    // button.
                    if (button == null) {
                        d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
                    } else {
                        (button.equals("Ok") ? d.btnOk : d.btnCancel).doClick();
                    }
                });
                // The answer is registered before the menu item opens the dialog.
                menu("Options");
            }
            // The Colors tab lays its labels and combos out side by side, a pair a row.
            assertTrue(colors[0][1].getX() >= colors[0][0].getX() + colors[0][0].getWidth() && colors[0][1].getWidth() > 0);
            assertTrue(colors[0][2].getY() >= colors[0][0].getY() + colors[0][0].getHeight());
            String ini = new String(Files.readAllBytes(Paths.get("fentemex.ini")));
            // Concatenating the int writes it as a signed decimal, the form the ini file is
            // checked for.
            assertTrue(ini.contains("NodeColorDefault=" + 0xFFFFCCCC));
            assertEquals(0.5, conf.getTval(), 0);
            assertEquals(0xFFFFCCCC, GENode.defFillColor.getRGB());
        } finally {
            // Restores the colour, rounding value and default fill, then saves, because the ini
            // file in the working directory outlasts the test; Integer.parseInt expects the stored
            // colour as a decimal int string.
            conf.set("NodeColorDefault", fill);
            conf.setTval(t);
            GENode.defFillColor = new java.awt.Color(Integer.parseInt(fill));
            conf.save();
        }
    }
}
