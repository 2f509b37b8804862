package fentemex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the editor once, as GEApp.main does, and gives every test an empty new document. Mouse
 * events go to the page the way AWT delivers them, through processMouseEvent.
 */
public abstract class GETestBase {

    private static final Set<Window> HANDLED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public interface Job {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startEditor() throws Exception {
        if (GEApp.frame == null) {
            edt(() -> GEApp.main(new String[0]));
        }
    }

    @Before
    public void newDocument() throws Exception {
        edt(() -> {
            GEApp.frame.m_modified = false;
            GEApp.frame.fileNew();
            page().setFocus(page().getBgObject());
        });
    }

    /** Runs the job on the event thread and waits for it; its exception is thrown here. */
    public static void edt(Job job) throws Exception {
        Exception[] failure = new Exception[1];
        Runnable r = () -> {
            try {
                job.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeAndWait(r);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Waits for the next dialog that the predicate picks to show, hands it to the action on the event thread and completes
     * with the texts the dialog shows (null when none showed).
     */
    public static Future<String> whenDialog(Predicate<Window> which, Consumer<Window> action) {
        CompletableFuture<String> result = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing() && which.test(w) && HANDLED.add(w)) {
                        StringBuilder texts = new StringBuilder();
                        collect(w, texts);
                        SwingUtilities.invokeLater(() -> action.accept(w));
                        result.complete(texts.toString());
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    return;
                }
            }
            result.complete(null);
        });
        t.setDaemon(true);
        t.start();
        return result;
    }

    /**
     * Presses the button of that text in the next dialog that has one, or closes the next dialog
     * without a file chooser when the text is null.
     */
    public static Future<String> answerDialog(String button) {
        return whenDialog(w -> button == null ? find(w, JFileChooser.class, null) == null : find(w, AbstractButton.class, button) != null, w -> {
            AbstractButton b = find(w, AbstractButton.class, button);
            if (b != null) {
                b.doClick();
            } else {
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /** Picks the file in the next file chooser and approves it, or cancels it when f is null. */
    public static Future<String> chooseFile(File f) {
        return whenDialog(w -> find(w, JFileChooser.class, null) != null, w -> {
            JFileChooser fc = find(w, JFileChooser.class, null);
            if (f == null) {
                fc.cancelSelection();
            } else {
                fc.setSelectedFile(f);
                fc.approveSelection();
            }
        });
    }

    /** The first component of that class inside c, with that text when the text is not null. */
    public static <T> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(Component c, StringBuilder texts) {
        if (c instanceof JLabel) {
            texts.append(((JLabel) c).getText()).append('\n');
        }
        if (c instanceof JTextComponent) {
            texts.append(((JTextComponent) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, texts);
            }
        }
    }

    /** Clicks the menu item of that text, looked up in the frame's menus and their submenus. */
    public static void menu(String text) throws Exception {
        edt(() -> {
            JMenuItem item = null;
            for (int i = 0; item == null && i < GEApp.frame.jMenuBar1.getMenuCount(); i++) {
                item = findItem(GEApp.frame.jMenuBar1.getMenu(i), text);
            }
            item.doClick();
        });
    }

    private static JMenuItem findItem(JMenu m, String text) {
        for (Component c : m.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
            if (c instanceof JMenu && findItem((JMenu) c, text) != null) {
                return findItem((JMenu) c, text);
            }
        }
        return null;
    }

    public static GEPageView page() {
        return GEApp.frame.vw;
    }

    /** Sends one mouse event to the page, at view pixels x, y. */
    public static void mouse(int id, int x, int y, int modifiers, int button) throws Exception {
        edt(() -> {
            MouseEvent e = new MouseEvent(page(), id, System.currentTimeMillis(), modifiers, x, y, 1, false, button);
            if (id == MouseEvent.MOUSE_DRAGGED) {
                page().processMouseMotionEvent(e);
            } else {
                page().processMouseEvent(e);
            }
        });
    }

    /** A left-button press, a drag to each further point, and a release at the last. */
    public static void leftDrag(int... xy) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
        for (int i = 2; i < xy.length; i += 2) {
            mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
        }
        mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
    }

    public static void click(int x, int y) throws Exception {
        leftDrag(x, y);
    }

    /** Presses and releases the toolbar or solver bar button of that command code with the mouse. */
    public static void toolbar(int code) throws Exception {
        edt(() -> {
            for (Container bar : new Container[] { GEApp.frame.jToolBar, GEApp.frame.tbrSolver }) {
                for (Component c : bar.getComponents()) {
                    if (c instanceof AbstractButton && ((AbstractButton) c).getMnemonic() == code) {
                        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
                            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
                        }
                        return;
                    }
                }
            }
            throw new AssertionError("no toolbar button " + code);
        });
    }

    /** Inserts a goal with the toolbar's "New goal" tool and a click at x, y; returns its node. */
    public static GENode newGoal(int x, int y) throws Exception {
        toolbar(GEFrame.cNEWGOAL);
        click(x, y);
        return (GENode) page().getSelection();
    }

    /** Draws a relation of the tool's code from the centre of one node to the centre of another. */
    public static GEConnector connect(int code, GENode from, GENode to) throws Exception {
        toolbar(code);
        leftDrag(from.getX() + from.getWidth() / 2, from.getY() + from.getHeight() / 2,
                to.getX() + to.getWidth() / 2, to.getY() + to.getHeight() / 2);
        return from.getConnectors().isEmpty() ? null : (GEConnector) from.getConnectors().get(from.getConnectors().size() - 1);
    }
}
