/*
 * Drives the goal editor with simulated toolbar presses, clicks and drags, then checks the page's
 * nodes, connectors, selection and side panel. Most expected coordinates are worked out from the
 * bounds rule in the class comment and from the cx and cy centre points that the clicks aim at.
 * The frame, page and document are reached through static GEApp fields. Tests that change zoom or
 * value labels restore them in finally blocks. inkAbove paints a goal into an image so that
 * drawing outside its bounds can be counted.
 */
package fentemex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JViewport;

import org.junit.Test;

/**
 * Drawing the goal graph on the page. A click at (x, y) with a goal tool gives bounds
 * (x-50, y-15, 90, 50).
 */
public class GraphTest extends GETestBase {

    /**
     * Centre of a component in page coordinates, the point most clicks and drags below aim at;
     * integer division rounds down, so a 90×50 goal at (50, 85) gives (95, 110).
     */
    static int cx(Component c) { return c.getX() + c.getWidth() / 2; }
    static int cy(Component c) { return c.getY() + c.getHeight() / 2; }

    /**
     * Picks a goal tool and clicks once; the new node is expected to be the page selection, so the
     * cast assumes the click made a node.
     */
    static GENode goal(int code, int x, int y) throws Exception {
        toolbar(code);
        click(x, y);
        return (GENode) page().getSelection();
    }

    static void ctrlClick(int x, int y) throws Exception {
        // Control plus left button on both press and release at one point, with no drag events
        // between, so the page sees a control-click rather than a move.
        int m = InputEvent.CTRL_MASK | InputEvent.BUTTON1_MASK;
        mouse(MouseEvent.MOUSE_PRESSED, x, y, m, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, m, MouseEvent.BUTTON1);
    }

    @Test
    public void insertToolsAddSelectedNodes() throws Exception {
        // The release point places the goal: with the release at (260, 160), the class rule gives
        // x 260 - 50 = 210 and y 160 - 15 = 145.
        toolbar(GEFrame.cNEWGOAL);
        leftDrag(200, 100, 260, 160);
        GENode g = (GENode) page().getSelection();
        assertEquals(new Rectangle(210, 145, 90, 50), g.getBounds());
        // A new goal becomes the selection, and the side panel switches to its property editor,
        // showing its caption.
        assertSame(g, ((GENode_PropEdit) GEApp.frame.getSidePanel()).node);
        assertEquals(g.getCaption(), ((GENode_PropEdit) GEApp.frame.getSidePanel()).txtCaption.getText());
        assertEquals(GENode.typeINPUT, goal(GEFrame.cNEWEVENT, 500, 100).getType());
        GENode top = goal(GEFrame.cNODEFINAL, 500, 300);
        assertEquals(GENode.typeFINAL, top.getType());
        // Each new goal takes the selection from the one made before it.
        assertTrue(top.isSelected() && !g.isSelected());
        assertSame(top, ((GENode_PropEdit) GEApp.frame.getSidePanel()).node);

        toolbar(GEFrame.cNEWGOAL_CONTRIB);
        // The tool draws from top's centre straight down 150 pixels; the node made at the release
        // is linked from top to it, and its y follows the class rule from that release: cy(top) +
        // 150 - 15.
        leftDrag(cx(top), cy(top), cx(top), cy(top) + 150);
        GENode sub = (GENode) page().getSelection();
        GEConnector rel = (GEConnector) sub.relations.get(0);
        assertTrue(rel.startg == top && rel.endg == sub && rel.type == GEConnector.typeCONTRIBUTION);
        assertEquals(cy(top) - 15 + 150, sub.getY());
        // g, the event goal, top and sub make four nodes.
        assertEquals(4, page().getNodes().length);
    }

    @Test
    public void relationsAreDrawnDroppedAndReattached() throws Exception {
        // newGoal(100, 100) gives bounds (50, 85, 90, 50) and newGoal(400, 100) gives (350, 85,
        // 90, 50), so a and b face each other on one row.
        GENode a = newGoal(100, 100), b = newGoal(400, 100);
        GENode c = newGoal(400, 300);
        GEConnector rel = connect(GEFrame.cNEWREL, a, b);
        assertTrue(rel.startg == a && rel.endg == b && rel.type == GEConnector.typeCONTRIBUTION);
        assertEquals(b.getCaption(), ((GEConnector_PropEdit) GEApp.frame.getSidePanel()).cmbEndg.getSelectedItem());
        // The line is clipped to the goals' outlines.
        assertEquals(a.getX() + a.getWidth(), rel.x1, 2);
        assertEquals(b.getX(), rel.x2, 2);
        GEConnector comp = connect(GEFrame.cNEWRELSUB, c, b);
        assertTrue(comp.startg == c && comp.endg == b && c.m_compositions.contains(comp));
        // The composed goal is a top goal, its subgoal and a contributing goal are not.
        assertTrue(c.getGoal().isTop() && !b.getGoal().isTop() && !a.getGoal().isTop());

        // A connector dropped off the goals goes, leaving the page selected and a's colour as it was.
        java.awt.Color fill = a.getFillColor();
        toolbar(GEFrame.cNEWREL);
        // The drop at (200, 400) hits no goal; the half-drawn connector is removed, so a still has
        // only rel and the page counts rel and comp.
        leftDrag(cx(a), cy(a), 200, 400);
        assertSame(page().getBgObject(), page().getSelection());
        assertTrue(GEApp.frame.getSidePanel() instanceof GEPage_PropEditor);
        assertEquals(1, a.relations.size());
        assertEquals(2, page().calcRelations());
        assertEquals(fill, a.getFillColor());

        // Pressing near b's end detaches that end; the drop on c moves it there.
        leftDrag(b.getX() - 15, cy(b), 300, 250, cx(c), cy(c));
        assertSame(c, rel.endg);
        assertFalse(b.relations.contains(rel));
        assertTrue(c.relations.contains(rel));
    }

    @Test
    public void moveResizeAndControlPoints() throws Exception {
        GENode a = newGoal(100, 100), b = newGoal(400, 300);
        GEConnector rel = connect(GEFrame.cNEWREL, a, b);
        // The first click selects a, so the drag that follows moves it instead of drawing: 85 +
        // 200 = 285.
        click(cx(a), cy(a));
        leftDrag(cx(a), cy(a), cx(a), cy(a) + 200);
        assertEquals(285, a.getY());
        // The connector's start follows the move and stays within a's vertical extent.
        assertTrue(rel.y1 >= a.getY() && rel.y1 <= a.getY() + a.getHeight());

        // Dragging the bottom-right corner by (20, 10) grows a from 90×50 to 110×60 and keeps its
        // top-left corner at (50, 285).
        leftDrag(a.getX() + a.getWidth(), a.getY() + a.getHeight(), a.getX() + a.getWidth() + 20, a.getY() + a.getHeight() + 10);
        assertEquals(new Rectangle(50, 285, 110, 60), a.getBounds());

        // A point a quarter of the way along the straight line is on the connector and off both
        // goals, so the click selects rel.
        click(rel.x1 + (rel.x2 - rel.x1) / 4, rel.y1 + (rel.y2 - rel.y1) / 4);
        assertSame(rel, page().getSelection());
        // Shape 1 is a polyline and 2 a spline, chosen through the panel's combo; handle shape - 1
        // of that shape is dragged by (30, -40), and the matching point must move by exactly that
        // amount.
        for (int shape = 1; shape <= 2; shape++) {
            // A copy is needed because the lambda may only capture an effectively final variable,
            // and shape changes on each pass.
            int sh = shape;
            edt(() -> ((GEConnector_PropEdit) GEApp.frame.getSidePanel()).cmbConn.setSelectedIndex(sh));
            assertEquals(shape, rel.getConnectorType());
            GETrackList l = shape == 1 ? ((GEPolyLineShape) rel._shape).handles : ((GESpLineShape) rel._shape).handles;
            GEHandle h = l.getHandle(shape - 1);
            Point before = rel._shape.getPoints()[shape - 1];
            if (shape == 1) {
                // The polyline's middle point lies halfway between its ends.
                assertEquals((rel._shape.getStart().getX() + rel._shape.getEnd().getX()) / 2, before.x, 1);
                assertEquals((rel._shape.getStart().getY() + rel._shape.getEnd().getY()) / 2, before.y, 1);
            }
            leftDrag(cx(h), cy(h), cx(h) + 30, cy(h) - 40);
            Point after = rel._shape.getPoints()[shape - 1];
            assertEquals(new Point(before.x + 30, before.y - 40), after);
        }
    }

    @Test
    public void multipleSelectionAddsRemovesAndDrags() throws Exception {
        GENode a = newGoal(100, 100), b = newGoal(300, 200);
        // The page itself never joins a group.
        ctrlClick(600, 600);
        assertSame(b, page().getFocus());
        ctrlClick(cx(a), cy(a));
        ctrlClick(cx(b), cy(b));
        // Control-clicking a and then b gathers both into a GEGroup that becomes the focus; a
        // second control-click on a takes it out and deselects it.
        GEGroup grp = (GEGroup) page().getFocus();
        assertTrue(grp._members.contains(a) && grp._members.contains(b));
        ctrlClick(cx(a), cy(a));
        assertFalse(grp._members.contains(a) || a.isSelected());
        // Taking out the last goal leaves the page selected.
        ctrlClick(cx(b), cy(b));
        assertSame(page().getBgObject(), page().getSelection());
        // Once emptied, the group is taken off the page.
        assertFalse(b.isSelected() || grp.getParent() != null);

        click(600, 600);
        assertSame(page().getBgObject(), page().getSelection());
        // A rectangle dragged up and left selects what lies inside.
        leftDrag(450, 350, 200, 200, 20, 20);
        grp = (GEGroup) page().getSelection();
        assertTrue(grp._members.contains(a) && grp._members.contains(b));
        // Dragging one member moves the whole group by (50, 100): a from (50, 85) to (100, 185)
        // and b from (250, 185) to (300, 285).
        leftDrag(cx(a), cy(a), cx(a) + 50, cy(a) + 100);
        assertEquals(new Point(100, 185), a.getLocation());
        assertEquals(new Point(300, 285), b.getLocation());
    }

    @Test
    public void deleteGoalConnectorAndGroup() throws Exception {
        GENode a = newGoal(100, 100), b = newGoal(400, 100);
        GENode c = newGoal(400, 300);
        GEConnector ab = connect(GEFrame.cNEWREL, a, b), bc = connect(GEFrame.cNEWRELSUB, b, c);
        // The connector just drawn is still selected, so the delete removes bc alone, and b keeps
        // ab.
        toolbar(GEFrame.cDELETE);
        assertNull(bc.getParent());
        assertTrue(c.relations.isEmpty() && b.relations.size() == 1);

        // Deleting goal a also removes its connector ab and takes a's goal out of the document.
        click(cx(a), cy(a));
        toolbar(GEFrame.cDELETE);
        assertNull(a.getParent());
        assertNull(ab.getParent());
        assertTrue(b.relations.isEmpty());
        assertFalse(GEApp.doc.getGoals().contains(a.getGoal()));
        // A goal with no node on the page has no subgoals or relations.
        assertTrue(a.getGoal().getSubGoals().isEmpty() && a.getGoal().getRelations().isEmpty());
        // The side panel falls back to the page editor, which now counts only b and c.
        assertEquals("Nodes: 2", ((GEPage_PropEditor) GEApp.frame.getSidePanel()).lblNodes.getText());

        // A new goal takes a caption that no goal has; "Goal 3" is c's.
        GENode d = newGoal(100, 300);
        assertEquals("Goal 4", d.getCaption());
        // A goal shared by two nodes stays for the node left, no longer marked as shared.
        edt(() -> d.setGoal(c.getGoal()));
        toolbar(GEFrame.cDELETE);
        assertTrue(GEApp.doc.getGoals().contains(c.getGoal()));
        assertEquals(1, c.getGoal().getRefCount());

        // A box from (20, 20) to (600, 500) covers every remaining goal; after they are deleted,
        // the page still holds one component, which is not a node.
        leftDrag(20, 20, 600, 500);
        toolbar(GEFrame.cDELETE);
        assertEquals(0, page().getNodes().length);
        assertEquals(1, page().getComponentCount());
    }

    @Test
    public void panAndZoom() throws Exception {
        // The page sits in a JViewport whose view position is the scroll offset; resetting it to
        // the origin makes the expected offsets absolute.
        JViewport port = (JViewport) page().getParent();
        edt(() -> port.setViewPosition(new Point(0, 0)));
        toolbar(GEFrame.cHAND);
        leftDrag(300, 300, 250, 260);
        // The hand tool scrolls opposite to the mouse: moving from (300, 300) to (250, 260) shifts
        // the view by (50, 40).
        assertEquals(new Point(50, 40), port.getViewPosition());
        // Any other toolbar button ends pan mode.
        toolbar(GEFrame.cDELETE);
        assertEquals(0, page().m_mode);
        // A right-button drag also pans, adding (20, 10) to give (70, 50), without switching the
        // page into a mode.
        mouse(MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON3_MASK, MouseEvent.BUTTON3);
        mouse(MouseEvent.MOUSE_DRAGGED, 280, 290, InputEvent.BUTTON3_MASK, MouseEvent.BUTTON3);
        mouse(MouseEvent.MOUSE_RELEASED, 280, 290, InputEvent.BUTTON3_MASK, MouseEvent.BUTTON3);
        assertEquals(new Point(70, 50), port.getViewPosition());
        assertEquals(0, page().m_mode);

        GENode g = newGoal(200, 100);
        try {
            // Choosing "150" sets a zoom factor of 1.5, and the combo then shows the value with a
            // percent sign.
            edt(() -> GEApp.frame.cmbZoom.setSelectedItem("150"));
            assertEquals(1.5, page().getZoom(), 0);
            assertEquals("150%", GEApp.frame.cmbZoom.getSelectedItem());
            // Mouse positions are view pixels, page units times the zoom.
            leftDrag(292, 165, 322, 180);
            assertEquals(new Point(170, 95), g.getLocation());
            click(900, 900);
            // The box from view (240, 130) to (400, 230) is page (160, 86.7) to (266.7, 153.3),
            // which contains g at (170, 95, 90, 50), so the rectangle selects it.
            leftDrag(240, 130, 400, 230);
            assertSame(g, page().getSelection());
            // Zooming in and back out leaves the page its size.
            edt(() -> GEApp.frame.cmbZoom.setSelectedItem("100%"));
            java.awt.Dimension size = page().getPreferredSize();
            edt(() -> GEApp.frame.cmbZoom.setSelectedItem("200%"));
            edt(() -> GEApp.frame.cmbZoom.setSelectedItem("100%"));
            assertEquals(size, page().getPreferredSize());
        } finally {
            // Restores 100% even when an assertion fails, because the frame is a static field that
            // the other tests also use.
            edt(() -> GEApp.frame.cmbZoom.setSelectedItem("100%"));
        }
    }

    @Test
    public void antialiasingAndSnapTogglesStayInStep() throws Exception {
        GEFrame f = GEApp.frame;
        // The toolbar button turns antialiasing off; the menu item, found by its current text,
        // turns it back on; the page flag, toolbar button and menu text must agree after each
        // step.
        toolbar(GEFrame.cAA);
        assertFalse(page().getAA() || f.tbbAA.isSelected());
        assertEquals("Antialiasing (deactivated)", f.jMenuToolsAA.getText());
        menu("Antialiasing (deactivated)");
        assertTrue(page().getAA() && f.tbbAA.isSelected());
        assertEquals("Antialiasing (activated)", f.jMenuToolsAA.getText());

        GENode g = newGoal(200, 100);
        toolbar(GEFrame.cGRID);
        assertFalse(f.isGridOn() || f.tbbGrid.isSelected());
        assertEquals("Snap to grid (deactivated)", f.jMenuToolsSnap.getText());
        // With snapping off, a drag of (7, 3) moves g from (150, 85) to exactly (157, 88).
        leftDrag(cx(g), cy(g), cx(g) + 7, cy(g) + 3);
        assertEquals(new Point(157, 88), g.getLocation());
        menu("Snap to grid (deactivated)");
        assertTrue(f.isGridOn() && f.tbbGrid.isSelected());
        assertEquals("Snap to grid (activated)", f.jMenuToolsSnap.getText());
    }

    @Test
    public void solverValuesAreDrawnAroundGoals() throws Exception {
        GENode g = newGoal(200, 100);
        // A satisfaction value is set while labels are hidden, so nothing is drawn above the goal
        // yet.
        g.setSolverSat(0.5f);
        assertEquals(0, inkAbove(g));
        // The same button turns the value labels on, and in the finally block off again.
        toolbar(GEFrame.tbbSHOWVALS);
        try {
            assertTrue(GEApp.frame.tbbSLabels.isSelected());
            assertTrue(inkAbove(g) > 0);
        } finally {
            toolbar(GEFrame.tbbSHOWVALS);
        }
    }

    /** Dark pixels drawn in the 20 rows above the goal. */
    static int inkAbove(GENode g) throws Exception {
        // The image is 20 rows taller than the goal and the painting is shifted down by 20, so the
        // top 20 rows only get ink that the goal draws above its own bounds.
        BufferedImage img = new BufferedImage(g.getWidth(), g.getHeight() + 20, BufferedImage.TYPE_INT_RGB);
        edt(() -> {
            java.awt.Graphics2D gr = img.createGraphics();
            gr.setColor(java.awt.Color.WHITE);
            gr.fillRect(0, 0, img.getWidth(), img.getHeight());
            gr.translate(0, 20);
            g.paint(gr);
        });
        int n = 0;
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) & 0xff) < 128) n++;
        return n;
    }

    @Test
    public void exportPngAndPlugin() throws Exception {
        newGoal(200, 100);
        // The export goes to a fresh temporary directory, while the plugin writes test.png in the
        // working directory; the finally block deletes all three.
        File dir = Files.createTempDirectory("graph").toFile();
        File png = new File(dir, "graph.png"), plugin = new File("test.png");
        try {
            // The chooser answer is set up before the export menu item is used.
            chooseFile(png);
            menu("Export as png...");
            BufferedImage img = ImageIO.read(png);
            assertEquals(page().getGraphArea().width + 106, img.getWidth());

            // The plugin's menu item is found by the plugin's own name, and its output must match
            // the export's width.
            menu(new TestPlugin().getName());
            assertEquals(img.getWidth(), ImageIO.read(plugin).getWidth());
        } finally {
            png.delete();
            plugin.delete();
            dir.delete();
        }
    }
}
