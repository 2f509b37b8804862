/*
 * Runs goal analysis end to end through the editor's frame and the solver programs in the solver
 * folder. model() builds a three-goal graph on the event thread, and start() picks a toolbar mode
 * and clicks the settings panel's Start button. Each test then reads the solver outputs back from
 * the goals, or reads the message of the dialog that alertText catches. Tests that change
 * GEApp.conf keys or panel choices put them back in finally blocks.
 */
package fentemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Goal analysis through GEFrame.startSolver and the solver stand-ins that the build puts in
 * solver/.
 */
public class SolverTest extends GETestBase {

    /**
     * alertText polls until a modal dialog shows, so if none ever opens this timeout is what ends
     * the test.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    /**
     * Parallel to RESULTS: the solver started by BUTTONS[i] leaves the result file named
     * RESULTS[i] in the solver folder.
     */
    static final int[] BUTTONS = { GEFrame.tbbSTARTTD, GEFrame.tbbSTARTBU, GEFrame.tbbSTARTNTD, GEFrame.tbbSTARTNBU };
    static final String[] RESULTS = { "Result", "stdout.txt", "Result.txt", "stdout.txt" };

    /** a decomposed into b, b denies c (value -1); b is TOTAL satisfied. */
    static GEGoal[] model() throws Exception {
        // The lambda fills this array because it cannot assign local variables of the enclosing
        // method.
        GEGoal[] g = new GEGoal[3];
        edt(() -> {
            GENode a = page().evtNewGoal(new GENode(0), new Point(100, 100));
            GENode b = page().evtNewGoal(new GENode(0), new Point(100, 100));
            // The first relation of c is given the value -1, which per the comment above makes b
            // deny c.
            GENode c = page().evtNewGoalEx(new GENode(0), new Point(100, 100), GEConnector.typeCONTRIBUTION);
            ((GEConnector) c.relations.get(0)).setValue(-1);
            // Gives b full input satisfaction, so the other two goals take their values from b.
            b.getGoal().setInputSat(1);
            g[0] = a.getGoal();
            g[1] = b.getGoal();
            g[2] = c.getGoal();
        });
        return g;
    }

    static void start(int button) throws Exception {
        toolbar(button);
        edt(() -> GEApp.frame.m_pnlSolverSettings.btnStart.doClick());
    }

    /** Text of the next modal dialog, which is then closed; the progress monitor is not modal. */
    static String alertText(Runnable action) throws Exception {
        // The action runs later on the event thread because a modal dialog blocks whoever opens
        // it, and the test thread must stay free to find the dialog.
        SwingUtilities.invokeLater(action);
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()) {
                    // This assumes the dialog's first content component is a JOptionPane, as it is
                    // for message dialogs.
                    JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
                    edt(w::dispose);
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
    }

    static File solverFile(String name) {
        return new File(GEApp.location, "solver/" + name);
    }

    static String input() {
        // The input file is named after the current model file plus ".txt", in the solver folder.
        return new File(GEApp.frame._curFile).getName() + ".txt";
    }

    @Test
    public void eachSolverGivesOutputs() throws Exception {
        GEGoal[] g = model();
        for (int button : BUTTONS) {
            start(button);
            float[] out = { g[0].getSolverSat(), g[0].getSolverDen(), g[1].getSolverSat(), g[2].getSolverSat(), g[2].getSolverDen() };
            // a is satisfied 1 through the decomposition, and c is denied 1 by b, so c's
            // satisfaction stays 0; every solver must agree.
            assertEquals("solver " + button, "[1.0, 0.0, 1.0, 0.0, 1.0]", java.util.Arrays.toString(out));
        }
    }

    @Test
    public void modelWithUnconnectedGoalRuns() throws Exception {
        GEGoal[] g = model();
        edt(() -> page().evtNewGoal(new GENode(0), new Point(400, 300)));
        start(GEFrame.tbbSTARTBU);
        // A goal with no links must not stop the run or change the values c gets from b.
        assertEquals(1, g[2].getSolverDen(), 0);
    }

    @Test
    public void startWithNoSolverSelected() throws Exception {
        edt(() -> GEApp.frame.m_pnlSolverSettings.setSolver(-1));
        assertEquals("No solver selected", alertText(() -> GEApp.frame.m_pnlSolverSettings.btnStart.doClick()));
    }

    @Test
    public void missingOrEmptyResultAdmitsNoSolution() throws Exception {
        model();
        toolbar(GEFrame.tbbSTARTBU);
        try {
            // "true" writes no result file and "touch stdout.txt" writes an empty one; both must
            // give the no-solution message.
            for (String encoder : new String[] { "true", "touch stdout.txt" }) {
                GEApp.conf.set("encoderBU", encoder);
                assertEquals(encoder, "This model admits no solution", alertText(() -> GEApp.frame.startSolver(1)));
            }
        } finally {
            GEApp.conf.set("encoderBU", "java -jar graph_creation.jar");
        }
    }

    @Test
    public void clearSolverDataZeroesOutputs() throws Exception {
        GEGoal[] g = model();
        start(GEFrame.tbbSTARTBU);
        // After a run, a's satisfaction, b's satisfaction and c's denial are 1 each, so they sum
        // to 3.
        assertEquals(3, g[0].getSolverSat() + g[1].getSolverSat() + g[2].getSolverDen(), 0);
        // The toolbar code 99999 is the one this test uses to clear solver data, after which all
        // three are 0.
        toolbar(99999);
        assertEquals(0, g[0].getSolverSat() + g[1].getSolverSat() + g[2].getSolverDen(), 0);
    }

    @Test
    public void deleteSolverFilesSetting() throws Exception {
        model();
        try {
            for (String delete : new String[] { "false", "true" }) {
                GEApp.conf.set("deleteSolverFiles", delete);
                // Each solver keeps its files; one is enough to see them deleted.
                for (int i = 0; i < (delete.equals("false") ? 4 : 1); i++) {
                    start(BUTTONS[i]);
                    // These are the input, the script built from it, and the solver's own result
                    // file.
                    for (String name : new String[] { input(), input() + GECodec.scriptExt, RESULTS[i] })
                        assertEquals(delete + " " + name, delete.equals("false"), solverFile(name).exists());
                }
            }
        } finally {
            GEApp.conf.set("deleteSolverFiles", "true");
        }
    }

    @Test
    public void topDownRunsChosenProgramWithConflictSwitch() throws Exception {
        model();
        GESolverSettingsPanel pnl = GEApp.frame.m_pnlSolverSettings;
        try {
            GEApp.conf.set("deleteSolverFiles", "false");
            toolbar(GEFrame.tbbSTARTTD);
            edt(() -> {
                pnl.cmbSolver.setSelectedItem("goalminsolve");
                pnl.optS.doClick();
            });
            start(GEFrame.tbbSTARTTD);
            List<String> script = Files.readAllLines(solverFile(input() + GECodec.scriptExt).toPath());
            assertTrue(script.get(1), script.get(1).endsWith("/solver/goalminsolve\" " + input() + " -s"));
            // Result is the file the top-down solver writes, kept because deletion is off.
            assertTrue(solverFile("Result").exists());
        } finally {
            GEApp.conf.set("deleteSolverFiles", "true");
            edt(() -> {
                pnl.cmbSolver.setSelectedItem("goalsolve");
                pnl.optN.doClick();
            });
        }
    }

    @Test
    public void topDownMediumConflictSwitch() throws Exception {
        GESolverSettingsPanel pnl = GEApp.frame.m_pnlSolverSettings;
        toolbar(GEFrame.tbbSTARTTD);
        edt(() -> pnl.optM.doClick());
        try {
            assertEquals("-m", pnl.getConflictSwitch());
        } finally {
            edt(() -> pnl.optN.doClick());
        }
    }

    @Test
    public void unwritableInputIsReported() throws Exception {
        model();
        toolbar(GEFrame.tbbSTARTBU);
        // A folder that isn't empty stands where the input file goes.
        File blocker = new File(solverFile(input()), "x");
        // A folder that isn't empty can't be removed or opened as a file, so writing the input
        // fails.
        blocker.mkdirs();
        try {
            String text = alertText(() -> GEApp.frame.startSolver(1));
            assertTrue(text, text.contains("FileNotFoundException"));
        } finally {
            // The child goes first because File.delete removes only empty folders.
            blocker.delete();
            blocker.getParentFile().delete();
        }
    }

    @Test
    public void solverFolderWithSpace() throws Exception {
        GEGoal[] g = model();
        File dir = new File(GEApp.location, "solver folder");
        dir.mkdir();
        // Copying the whole solver folder into a path with a space checks that the scripts quote
        // the solver path.
        for (File f : solverFile("").listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        String[] keys = { "dirTD", "dirBU", "dirNTD", "dirNBU" };
        try {
            for (int i = 0; i < 4; i++) {
                GEApp.conf.set(keys[i], "./" + dir.getName());
                start(BUTTONS[i]);
                assertEquals(keys[i], 1, g[2].getSolverDen(), 0);
            }
        } finally {
            for (String key : keys)
                GEApp.conf.set(key, "./solver");
        }
    }

    @Test
    public void newGoalNumberIsUnique() {
        GEScenario s = new GEScenario("s");
        // Every number the random start can give is taken; all guids are 0.
        for (int i = 0; i < 10000; i++) {
            GEGoal g = new GEGoal();
            g.setNumber(i + 1);
            g.setGuid(0);
            s.addGoal(g);
        }
        GEGoal g = new GEGoal();
        s.addGoal(g);
        // With 1 to 10000 taken, addGoal must still find a free number, and that number must lead
        // back to this goal alone.
        assertSame(g, s.findGoalByNumber(g.getNumber()));
    }
}
