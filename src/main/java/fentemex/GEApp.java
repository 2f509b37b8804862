package fentemex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Start of the goal editor. conf must exist before doc and frame: GECodec and GENode read it when
 * their classes load.
 */
public class GEApp {
    public static final int VERSION = 1;

    public static GEConf conf;
    public static GEDocument doc;
    public static GEFrame frame;

    /**
     * Relative solver folders and plugin/ are resolved against the folder the program is started
     * in.
     */
    public static File location = new File(System.getProperty("user.dir"));

    public static void main(String[] args) {
        conf = new GEConf("fentemex.ini");
        doc = new GEDocument();
        frame = new GEFrame();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public static void alert(String s) {
        frame.alert(s);
    }

    public static boolean fileExists(String filename) {
        return new File(filename).exists();
    }

    public static void exe(String cmd) throws Exception {
        exe(cmd, false);
    }

    /**
     * Runs the program at that path, kept whole when it has spaces, echoed first when asked, copies
     * its output to standard output and returns once it has ended, so that the solvers can read
     * their result files right after.
     */
    public static void exe(String cmd, boolean echo) throws Exception {
        if (echo) {
            System.out.println("> " + cmd);
        }
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            System.out.println(line);
        }
        input.close();
        p.waitFor();
    }
}
