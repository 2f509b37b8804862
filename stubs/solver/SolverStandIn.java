/*
 * Stand-in for the external goal solvers that the editor runs through its scripts in the solver
 * folder: graph_creation.jar (qualitative and quantitative bottom-up), goalsolve and goalminsolve
 * (qualitative top-down) and NTD (quantitative top-down). It reads the input file a codec writes
 * and writes, in the current folder, the result file that codec reads back. It does not rebuild
 * the top-down searches: every mode computes the same forward propagation of the goals'
 * satisfaction and denial values.
 *
 *   java -jar graph_creation.jar <input>               bottom-up, labels ("D ...") or numbers ("C ...")
 *   java -cp graph_creation.jar SolverStandIn td|ntd <input> [conflict switch]
 */
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SolverStandIn {
    static List<float[]> goals = new ArrayList<>(); // {satisfaction, denial}, in input order
    static List<String[]> rels = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String mode = args[0].equals("td") || args[0].equals("ntd") ? args[0] : null;
        String input = args[mode == null ? 0 : 1];
        List<String> lines = Files.readAllLines(Paths.get(input));
        String first = lines.get(0).trim();
        if (mode == null)
            mode = first.startsWith("D") ? "bu" : "nbu";
        boolean labels = mode.equals("bu") || mode.equals("td");

        for (String line : lines.subList(1, lines.size())) {
            String[] t = line.trim().split("\\s+");
            if (t[0].equals("N")) {
                // "N sat den"; top-down numeric: "N [i ]-1 sat den" or "N [i ]sat"
                List<String> v = new ArrayList<>(Arrays.asList(t).subList(1, t.length));
                v.remove("i");
                int n = v.size();
                goals.add(n == 1 ? new float[] { value(v.get(0)), 0 }
                        : new float[] { value(v.get(n - 2)), value(v.get(n - 1)) });
            } else if (t[0].equals("R")) {
                rels.add(t);
            }
        }

        for (boolean changed = true; changed; ) {
            changed = false;
            for (String[] r : rels) {
                if (r[1].equals("AND") || r[1].equals("OR")) {
                    // "R AND|OR <goal> <subgoals...>"
                    boolean and = r[1].equals("AND");
                    float s = and ? 1 : 0, d = and ? 0 : 1;
                    for (int i = 3; i < r.length; i++) {
                        float[] sub = goal(r[i]);
                        s = and ? Math.min(s, sub[0]) : Math.max(s, sub[0]);
                        d = and ? Math.max(d, sub[1]) : Math.min(d, sub[1]);
                    }
                    changed |= raise(goal(r[2]), s, d);
                } else {
                    // "R <sign> <end> <start>", "R <sign>%<strength> <end> <start>" or
                    // "R <sign> <strength> <end> <start>"
                    String sign = r[1];
                    int at = 2;
                    float cap = sign.length() > 1 ? 1 : 0.5f;
                    if (sign.contains("%")) {
                        cap = value(sign.substring(sign.indexOf('%') + 1));
                        sign = sign.substring(0, sign.indexOf('%'));
                    } else if (r.length > 4) {
                        cap = value(r[2]);
                        at = 3;
                    }
                    float[] end = goal(r[at]), start = goal(r[at + 1]);
                    char c = sign.charAt(0);
                    float v = Math.min(cap, c == '+' || c == '-' ? start[0] : start[1]);
                    boolean toSat = c == '+' || c == '/';
                    changed |= raise(end, toSat ? v : 0, toSat ? 0 : v);
                }
            }
        }

        String result = mode.equals("ntd") ? "Result.txt" : mode.equals("td") ? "Result" : "stdout.txt";
        PrintWriter out = new PrintWriter(new FileWriter(result));
        if (mode.equals("ntd")) {
            out.println("Solution of " + input);
            out.println("  Variable  Value");
            for (int i = 0; i < goals.size(); i++)
                out.println("  S" + i + "  " + goals.get(i)[0] + "\n  D" + i + "  " + goals.get(i)[1]);
            out.println();
        } else {
            out.println(first);
            for (float[] g : goals)
                out.println("N " + format(g[0], labels) + " " + format(g[1], labels));
        }
        out.close();
        System.out.println("SolverStandIn " + mode + ": " + goals.size() + " goals, " + rels.size() + " relations -> " + result);
    }

    // The codecs number goals 0..n-1 in the order they write them, so a number is a place in the input.
    static float[] goal(String number) {
        return goals.get(Integer.parseInt(number));
    }

    static float value(String s) {
        return s.equals("NO") ? 0 : s.equals("PARTIAL") ? 0.5f : s.equals("TOTAL") ? 1 : Float.parseFloat(s);
    }

    static String format(float v, boolean labels) {
        return !labels ? String.valueOf(v) : v >= 1 ? "TOTAL" : v > 0 ? "PARTIAL" : "NO";
    }

    static boolean raise(float[] g, float s, float d) {
        boolean up = s > g[0] || d > g[1];
        g[0] = Math.max(g[0], s);
        g[1] = Math.max(g[1], d);
        return up;
    }
}
