/*
 * Drives the file commands (New, Save, Save as, Open, the recent-file list and the integrity
 * check) through the frame's menus and toolbar. Dialogs and file choosers are answered by helper
 * threads that are set up before each click. Most tests build a small model with newGoal and
 * connect, write it to a temporary folder and check the window title, the modified mark, the page
 * and the settings' MRU list afterwards.
 */
package fentemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentTest extends GETestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The document's goal count; tests compare it with the page's node count to see that both the
     * model and the page were cleared or kept.
     */
    static int goals() {
        return GEApp.doc.getGoals().size();
    }

    @Test
    public void newAsksFirstWhenTheModelIsModified() throws Exception {
        File kept = tmp.newFile("kept.goal");
        newGoal(100, 100);
        // Making kept the current file gives the Yes answer below a file to save into, which is
        // then read back.
        edt(() -> GEApp.frame.setCurFile(kept.getPath()));

        Future<String> question = answerDialog("Cancel");
        menu("New");
        assertTrue(question.get().contains("modified"));
        assertEquals(1, goals());
        assertEquals(1, page().getNodes().length);
        // Closing the question window without pressing a button acts like Cancel: the goal and the
        // modified mark both stay.
        whenDialog(w -> true, w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        menu("New");
        assertEquals(1, goals());
        assertTrue(GEApp.frame.m_modified);

        // Yes saves before clearing, so the file holds the caption of the first goal, "Goal 1".
        answerDialog("Yes");
        toolbar(GEFrame.cFILENEW);
        assertTrue(new String(Files.readAllBytes(kept.toPath())).contains("<CAPTION>Goal 1</CAPTION>"));
        assertEquals(0, goals());
        assertEquals(0, page().getNodes().length);
        // The side panel's node count is refreshed along with the page.
        assertEquals("Nodes: 0", ((GEPage_PropEditor) GEApp.frame.getSidePanel()).lblNodes.getText());
        assertEquals("Goal Editor - new.goal", GEApp.frame.getTitle());

        newGoal(100, 100);
        // No discards the goal without writing anything, and the modified mark is cleared.
        answerDialog("No");
        menu("New");
        assertEquals(0, goals());
        assertFalse(GEApp.frame.m_modified);
    }

    @Test
    public void saveAsAddsTheExtensionAndSaveClearsTheModifiedMark() throws Exception {
        newGoal(100, 100);
        // Inserting a goal marks the model modified, and the title gains a trailing "*".
        assertTrue(GEApp.frame.getTitle().endsWith("*"));
        File saved = new File(tmp.getRoot(), "model.goal");
        chooseFile(new File(tmp.getRoot(), "model"));
        menu("Save as...");
        assertTrue(saved.exists());
        assertEquals("Goal Editor - " + saved.getCanonicalPath(), GEApp.frame.getTitle());

        newGoal(200, 200);
        // The toolbar's Save writes to the file that Save as chose without opening a chooser, and
        // it clears the "*".
        toolbar(GEFrame.cFILESAVE);
        assertFalse(GEApp.frame.getTitle().endsWith("*"));
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("Goal 2"));
    }

    @Test
    public void aFailedSaveShowsTheErrorAndKeepsTheModelModified() throws Exception {
        newGoal(100, 100);
        // The folder named in the path does not exist, so the write fails and the model must stay
        // modified.
        chooseFile(new File(tmp.getRoot(), "missing/model"));
        Future<String> error = answerDialog("OK");
        menu("Save as...");
        // Passing the dialog text as the message shows it if the assertion fails.
        assertTrue(error.get(), error.get().contains("model.goal"));
        assertTrue(GEApp.frame.m_modified);
        assertTrue(GEApp.frame.getTitle().endsWith("*"));
    }

    @Test
    public void saveWritesAccentsInTheDeclaredCharsetAndClosesTheFile() throws Exception {
        GENode a = newGoal(100, 100);
        edt(() -> a.setCaption("Caf\u00e9 \u20ac"));
        File saved = tmp.newFile("accents.goal");
        edt(() -> GEApp.frame.saveFileAs(saved.getPath()));
        // On Linux, /proc/self/fd lists this process's open descriptors, so none of them may still
        // point at the saved file after saveFileAs returns.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(saved.getCanonicalPath(), fd.getCanonicalPath());

        edt(() -> {
            // fileNew empties the page first, so the caption read back can only come from the
            // file.
            GEApp.frame.fileNew();
            GEApp.frame.openFile(saved.getPath());
        });
        assertEquals("Caf\u00e9 \u20ac", page().getNodes()[0].getCaption());
    }

    @Test
    public void aFileThatDoesNotParseOpensWithAMessageAndIsNotMadeCurrent() throws Exception {
        File notXml = tmp.newFile("text.goal");
        Files.write(notXml.toPath(), "not a model".getBytes());
        chooseFile(notXml);
        Future<String> error = answerDialog("OK");
        menu("Open...");
        assertTrue(error.get(), error.get().contains("text.goal"));
        assertEquals("Goal Editor - new.goal", GEApp.frame.getTitle());
        assertFalse(notXml.getCanonicalPath().equals(GEApp.conf.getMRU(1)));
    }

    /** Every saved property of the goals, nodes and connectors on the page, sorted. */
    static List<String> describeModel() {
        List<String> out = new ArrayList<>();
        for (GENode n : page().getNodes()) {
            GEGoal g = n.getGoal();
            out.add(n.getId() + " " + n.getBounds() + " " + n.isColorAuto() + " " + n.getFillColor() + " " + g.getGuid() + " "
                    + g.getCaption() + " " + g.getOp() + " " + g.getType() + " " + g.getInputSat() + " " + g.getInputDen() + " "
                    + g.getSolverSat() + " " + g.getSolverDen() + " " + g.getInputForced() + " " + g.getTop() + " " + g.getDescription());
        }
        for (int i = 0; i < page().getComponentCount(); i++) {
            if (page().getComponent(i) instanceof GEConnector) {
                GEConnector c = (GEConnector) page().getComponent(i);
                // Bend points are compared only for shapes other than shapeLINE, and a line
                // contributes an empty array.
                Point[] pts = c.getConnectorType() == GEConnector.shapeLINE ? new Point[0] : c._shape.getPoints();
                out.add(c.type + " " + c.getConnectorType() + " " + java.util.Arrays.toString(pts) + " " + c.sat + " " + c.getValue()
                        + " " + c.startg.getCaption() + " " + c.endg.getCaption());
            }
        }
        java.util.Collections.sort(out);
        return out;
    }

    @Test
    public void openReadsBackWhatSaveWrote() throws Exception {
        // A goal deleted first leaves the saved ids sparse.
        newGoal(500, 500);
        // The goal just inserted is still selected, so delete removes it.
        toolbar(GEFrame.cDELETE);
        GENode a = newGoal(100, 100);
        GENode b = newGoal(300, 100);
        GENode c = newGoal(100, 300);
        GEConnector contribution = connect(GEFrame.cNEWREL, a, b);
        // This second connector comes from another relation tool, so at least two connector types
        // are saved.
        connect(GEFrame.cNEWRELSUB, a, c);
        edt(() -> {
            a.setCaption("Root");
            a.setDescription("the main goal");
            a.setOp(GENode.opOR);
            a.setTop(GEGoal.topYES);
            b.setInputSat(0.5f);
            b.setInputDen(0.25f);
            b.setSolverSat(1f);
            b.setInputForced(GEGoal.inputForceON);
            c.setAutoColor(false);
            c.setFillColor(new Color(0x123456));
            c.setType(GENode.typeINPUT);
            contribution.sat = GEConnector.satDENY;
            contribution.setValue(-0.75f);
            contribution.setConnectorType(GEConnector.shapePOLYLINE);
            // A polyline with one bend at (40, 7) gives the shape points something to save and
            // restore.
            contribution._shape.setPoints(new Object[] { new Point(40, 7) });
        });
        // Taken before saving, so it reflects the in-memory model rather than anything read from a
        // file.
        List<String> before = describeModel();
        File saved = tmp.newFile("round.goal");
        edt(() -> GEApp.frame.saveFileAs(saved.getPath()));

        chooseFile(saved);
        menu("Open...");
        assertEquals(before, describeModel());
        assertEquals("the main goal", page().findNode("Root").getDescription());
        // Opening through the menu also records the file as the most recent one.
        assertEquals(saved.getCanonicalPath(), GEApp.conf.getMRU(1));
        assertEquals("Nodes: 3", ((GEPage_PropEditor) GEApp.frame.getSidePanel()).lblNodes.getText());

        // New ids start past those loaded.
        GENode added = newGoal(500, 500);
        // Every node that was loaded must have a lower node id and a lower goal guid than the goal
        // added afterwards.
        for (GENode n : page().getNodes()) {
            assertTrue(n == added || n.getId() < added.getId() && n.getGoal().getGuid() < added.getGoal().getGuid());
        }
    }

    @Test
    public void aNodeWhoseGoalIsMissingOpensWithAnErrorCaption() throws Exception {
        newGoal(100, 100);
        File saved = tmp.newFile("broken.goal");
        edt(() -> GEApp.frame.saveFileAs(saved.getPath()));
        // ISO-8859-1 maps each byte to one char and back, so the edit leaves every other byte of
        // the file unchanged whatever encoding the file uses.
        String xml = new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1");
        int id = (int) page().getNodes()[0].getGoal().getGuid();
        // (?s) lets . match line breaks, and the lazy .*? stops at the first </GOAL>, so exactly
        // the one goal element that starts with an ID is cut.
        Files.write(saved.toPath(), xml.replaceAll("(?s)<GOAL>\\s*<ID>.*?</GOAL>", "").getBytes("ISO-8859-1"));

        edt(() -> {
            GEApp.frame.fileNew();
            GEApp.frame.openFile(saved.getPath());
        });
        assertEquals("ERROR: node #" + id + " not found", page().getNodes()[0].getCaption());
    }

    @Test
    public void aRecentFileOfTheLastRunIsListedAndOpens() throws Exception {
        newGoal(100, 100);
        File saved = tmp.newFile("recent.goal");
        edt(() -> GEApp.frame.saveFileAs(saved.getPath()));
        GEFrame first = GEApp.frame;
        GEApp.conf.setMRU(1, saved.getPath());
        try {
            edt(() -> {
                // A second frame is built so the File menu is filled from the settings as it would
                // be at startup.
                GEApp.frame = new GEFrame();
                JMenuItem item = null;
                for (java.awt.Component m : GEApp.frame.jMenuFile.getMenuComponents()) {
                    if (m instanceof JMenuItem && saved.getPath().equals(((JMenuItem) m).getText())) {
                        item = (JMenuItem) m;
                    }
                }
                // Already on the event thread, so the helpers' edt calls run inline.
                newGoal(300, 300);
                answerDialog("Cancel");
                item.doClick();
                // Cancel opens nothing: the one node is the goal just inserted, and the title
                // still shows new.goal with "*".
                assertEquals(1, GEApp.frame.vw.getNodes().length);
                assertEquals("Goal Editor - new.goal*", GEApp.frame.getTitle());

                answerDialog("No");
                item.doClick();
                assertEquals(1, GEApp.frame.vw.getNodes().length);
                // The title shows the path as it was stored, not its canonical form.
                assertEquals("Goal Editor - " + saved.getPath(), GEApp.frame.getTitle());
            });
        } finally {
            // The extra frame is disposed and the started one restored so later tests keep using
            // it.
            edt(() -> {
                GEApp.frame.dispose();
                GEApp.frame = first;
            });
            GEApp.conf.setMRU(1, "");
        }
    }

    /**
     * Returns the report printed to System.out when no alert is expected, or the alert's texts
     * otherwise; standard output is restored in finally even when the check throws.
     */
    String check(File f, String alertButton) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        System.setOut(new PrintStream(report, true));
        try {
            chooseFile(f);
            Future<String> alert = alertButton == null ? null : answerDialog(alertButton);
            menu("Check file integrity...");
            return alert == null ? report.toString() : alert.get();
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void checkFileIntegrityReportsAndAlertsOnlyForBrokenFiles() throws Exception {
        GENode a = newGoal(100, 100);
        connect(GEFrame.cNEWREL, a, newGoal(300, 100));
        File saved = tmp.newFile("check.goal");
        edt(() -> GEApp.frame.saveFileAs(saved.getPath()));

        String report = check(saved, null);
        // A new document has one graph and one scenario, and the two goals inserted are counted in
        // scenario 1.
        assertTrue(report, report.contains("The model contains 1 Graph(s) and 1 scenarios"));
        assertTrue(report, report.contains("Goals in Scenario #1: 2"));
        assertTrue(report, report.contains("The graph contains 2 nodes"));
        assertTrue(report, report.contains("Ok (all nodes point to existent goals)"));

        File notXml = tmp.newFile("text.goal");
        Files.write(notXml.toPath(), "not a model".getBytes());
        assertTrue(check(notXml, "OK").contains("Parsing failure"));

        File otherRoot = tmp.newFile("other.goal");
        Files.write(otherRoot.toPath(), "<MODEL/>".getBytes());
        // A well-formed file whose root element is MODEL is rejected for its root name rather than
        // for parsing.
        assertTrue(check(otherRoot, "OK").contains("root node is not a GOALMODEL"));
    }
}
