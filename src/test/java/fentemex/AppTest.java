/*
 * Checks the running editor's main window: its menus, toolbars and page, the About box, and how
 * Exit and closing the window save the settings and end the program. It also checks that the
 * window stays open when the modified-model question is cancelled.
 */
package fentemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.concurrent.Future;

import org.junit.Test;

public class AppTest extends GETestBase {

    @Test
    public void mainWindowOpensWithMenusToolbarsAndDocumentPanel() throws Exception {
        edt(() -> {
            GEFrame f = GEApp.frame;
            assertTrue(f.isShowing());
            assertEquals("Goal Editor - new.goal", f.getTitle());
            assertEquals("File", f.jMenuBar1.getMenu(0).getText());
            assertEquals("Tools", f.jMenuBar1.getMenu(1).getText());
            assertEquals("Help", f.jMenuBar1.getMenu(2).getText());
            assertEquals(f.vw, f.pageScroller.getViewport().getView());
            assertTrue(f.jToolBar.getComponentCount() > 20);
            assertTrue(f.tbrSolver.isShowing() && f.m_pnlSolverSettings.isShowing());
            assertFalse(f.tbbNewScenario.isVisible());
            assertTrue(f.getSidePanel() instanceof GEPage_PropEditor);
        });
    }

    @Test
    public void helpAboutOpensTheAboutBoxAndOkClosesIt() throws Exception {
        // The answer is set up before the menu click so the polling thread is already watching
        // when the box appears; the future completes with the box's texts.
        Future<String> texts = answerDialog("Ok");
        menu("About");
        assertTrue(texts.get().contains("Goal Editor"));
        edt(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                assertFalse(w instanceof GEFrame_AboutBox && w.isShowing());
            }
        });
    }

    /**
     * Being a SecurityException, it can be thrown out of System.exit by checkExit, and edt
     * rethrows it in the test thread, where it is caught.
     */
    static class ExitCalled extends SecurityException {
    }

    @Test
    public void exitAndClosingTheWindowSaveTheSettingsAndEndTheProgram() throws Exception {
        // The file is deleted first so the later read proves that this exit wrote the settings.
        Files.deleteIfExists(Paths.get("fentemex.ini"));
        GEApp.conf.setMRU(1, "recent.goal");
        int[] exits = new int[1];
        // System.exit becomes a counter here: checkPermission allows everything, and checkExit
        // counts the call and throws instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                exits[0]++;
                throw new ExitCalled();
            }
        });
        try {
            try {
                menu("Exit");
            } catch (ExitCalled expected) {
            }
            assertEquals(1, exits[0]);
            assertTrue(new String(Files.readAllBytes(Paths.get("fentemex.ini"))).contains("MRU1=recent.goal"));
            try {
                edt(() -> GEApp.frame.dispatchEvent(new WindowEvent(GEApp.frame, WindowEvent.WINDOW_CLOSING)));
            } catch (ExitCalled expected) {
            }
            assertEquals(2, exits[0]);

            // The frame is shown again before the cancel cases, which assert that it stays
            // showing.
            edt(() -> GEApp.frame.setVisible(true));
            // A new goal marks the model modified, so Exit and closing now ask first; Cancel to
            // both leaves the goal, the frame and the exit count unchanged.
            newGoal(100, 100);
            answerDialog("Cancel");
            menu("Exit");
            answerDialog("Cancel");
            edt(() -> GEApp.frame.dispatchEvent(new WindowEvent(GEApp.frame, WindowEvent.WINDOW_CLOSING)));
            assertEquals(2, exits[0]);
            assertEquals(1, GEApp.doc.getGoals().size());
            assertTrue(GEApp.frame.isShowing());
            // No discards the changes and exits, and the question's text mentions that the model
            // was modified.
            Future<String> question = answerDialog("No");
            try {
                menu("Exit");
            } catch (ExitCalled expected) {
            }
            assertTrue(question.get().contains("modified"));
            assertEquals(3, exits[0]);
        } finally {
            // These are restored in finally so a failed assertion does not leave exits
            // intercepted, the MRU entry set or the frame hidden for later tests.
            System.setSecurityManager(null);
            GEApp.conf.setMRU(1, "");
            edt(() -> GEApp.frame.setVisible(true));
        }
    }
}
