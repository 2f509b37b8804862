/*
 * Checks inspect mode, where a data table of goals replaces the page on the split pane's right
 * side, and scenarios, which hold separate goal values. Edits made in the table are checked on the
 * nodes after switching back to edit mode. A cloned scenario is checked to keep its own values
 * through save, new and reopen. The helpers read the frame's table and the first goal's input
 * value in a named scenario.
 */
package fentemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InspectTest extends GETestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static JTable table() {
        return GEApp.frame.datavw.m_table;
    }

    /**
     * Reads from the named scenario's own goal list, so it can show values of a scenario that is
     * not the current one.
     */
    static float inputSat(String scenario) {
        return ((GEGoal) GEApp.doc.getScenario(scenario).getGoals().get(0)).getInputSat();
    }

    @Test
    public void inspectEditsTheGoalsAndEditShowsThemOnThePage() throws Exception {
        GENode a = newGoal(100, 100);
        GEConnector rel = connect(GEFrame.cNEWREL, newGoal(300, 100), a);
        toolbar(GEFrame.cINSPECT);
        edt(() -> {
            // Clearing the modified flag first lets the title check below prove that the table
            // edits set it.
            GEApp.frame.graphModified(false);
            assertSame(GEApp.frame.datavw, GEApp.frame.split.getRightComponent());
            JTable t = table();
            assertEquals(2, t.getRowCount());
            // Row order is not fixed, so the row is found by the caption in column 2.
            int row = "Goal 1".equals(t.getValueAt(0, 2)) ? 0 : 1;
            t.setValueAt("Renamed", row, 2);
            t.setValueAt(Integer.valueOf(GEGoal.inputForceON), row, 3);
            t.setValueAt(Integer.valueOf(GEGoal.topNO), row, 4);
            t.setValueAt("0.5", row, 5);
            // After "0.5", entering "none" in column 5 must leave "0.5" showing.
            t.setValueAt("none", row, 5);
            t.setValueAt("0.25", row, 6);
            assertEquals("0.5", t.getValueAt(row, 5));
            assertEquals("0.25", t.getValueAt(row, 6));
            assertTrue(GEApp.frame.getTitle().endsWith("*"));
        });
        toolbar(GEFrame.cEDIT);
        edt(() -> {
            assertSame(GEApp.frame.pageScroller, GEApp.frame.split.getRightComponent());
            assertEquals("Renamed", a.getCaption());
            assertEquals(GENode.colorLeaf, a.getFillColor());
            assertEquals(0.5f, a.getInputSat(), 0);
        });
        // The connector panel finds the goal under its new caption.
        click(195, 110);
        edt(() -> ((GEConnector_PropEdit) GEApp.frame.getSidePanel()).cmbEndg.setSelectedItem("Renamed"));
        assertSame(a, rel.endg);
    }

    @Test
    public void newScenarioCopiesTheCurrentOneAndBothAreSavedAndOpened() throws Exception {
        GENode a = newGoal(100, 100);
        edt(() -> a.setInputSat(0.25f));
        String first = GEApp.doc.getScenario().getName();
        assertFalse(GEApp.frame.tbbNewScenario.isVisible());
        toolbar(GEFrame.cINSPECT);
        assertTrue(GEApp.frame.tbbNewScenario.isVisible());

        edt(() -> GEApp.frame.graphModified(false));
        // Cloning makes "Scenario 2" current and copies the one goal, which is then edited to 0.75
        // while the first scenario keeps 0.25.
        toolbar(GEFrame.tbbCLONEVIEW);
        String second = GEApp.doc.getScenario().getName();
        assertEquals("Scenario 2", second);
        assertTrue(GEApp.frame.getTitle().endsWith("*"));
        edt(() -> {
            assertEquals(2, GEApp.doc.enumScenarios().size());
            assertEquals(1, table().getRowCount());
            table().setValueAt("0.75", 0, 5);
        });
        assertEquals(0.25f, inputSat(first), 0);
        toolbar(GEFrame.cEDIT);
        assertFalse(GEApp.frame.tbbNewScenario.isVisible());
        assertEquals(0.75f, a.getInputSat(), 0);

        File saved = tmp.newFile("scenarios.goal");
        // Save, new and open run in one event-thread task; the reopened document must list both
        // scenarios in order, each with its own value.
        edt(() -> {
            GEApp.frame.saveFileAs(saved.getPath());
            GEApp.frame.fileNew();
            GEApp.frame.openFile(saved.getPath());
        });
        assertEquals(new ArrayList<>(java.util.Arrays.asList(first, second)), GEApp.doc.enumScenarios());
        assertEquals(0.25f, inputSat(first), 0);
        assertEquals(0.75f, inputSat(second), 0);
    }
}
