/*
 * Base for solver adapters that turn the goal model into a solver input file, run the solver and
 * read the results back. createCodec maps a solver id to its subclass. run drives the fixed
 * sequence cleanUp, encode, start, decode, and an optional second cleanUp, behind a progress
 * dialog. encode writes the header and then calls per-goal, composition and contribution hooks
 * that subclasses fill in; start and decode are empty here. The file goes to m_filename inside
 * m_canonicalDir, set through setFilename, run(String) and setDir.
 */
package fentemex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class GECodec {
    public final static int SOLVER_TD = 1;
    public final static int SOLVER_NTD = 2;
    public final static int SOLVER_BU = 3;
    public final static int SOLVER_NBU = 4;

    /**
     * Ids 1 to 4 select a subclass; any other id returns null, so callers must check the result.
     */
    public static GECodec createCodec(int solver_id) {
        GECodec codec = null;
        switch (solver_id) {
            case SOLVER_TD:  codec = new GESolverTD();  break;
            case SOLVER_NTD: codec = new GESolverNTD(); break;
            case SOLVER_BU:  codec = new GESolverBU(); break;
            case SOLVER_NBU: codec = new GESolverNBU(); break;
        }

        return codec;
    }

    public GECodec() {
        // Settings are read from the shared GEApp.conf at construction, so it must be loaded
        // before any codec is built.
        readConf(GEApp.conf);
    }

    protected void echo(String str) {
        System.out.println(str);
    }

    protected void setDir(String str) {
        m_dir = str;
        try {
            File dir = new File(m_dir);
            
            // Absolute paths are only canonicalized; relative ones are resolved against
            // GEApp.location, so "./solver" with location /opt/app becomes /opt/app/solver. Any
            // exception is swallowed and m_canonicalDir keeps its previous value.
            if( dir.isAbsolute() )
                m_canonicalDir = new File(m_dir).getCanonicalPath();
            else
                m_canonicalDir = new File(GEApp.location.getCanonicalPath() + "/" + m_dir).getCanonicalPath();
        } catch(Exception ex) {}
    }

    public void setDataSource(GEDataSource datasource) {
        m_data = datasource;
    }

    public GEDataSource getDataSource() {
        return m_data;
    }

    public GEDataSource getResults() {
        return null;
    }

    public void run(String filename) throws Exception {
        // ".txt" is appended, so run("model") writes model.txt.
        m_filename = filename+".txt";
        run();
    }

    public void run() throws Exception {
        GEProgressMonitor progress = new GEProgressMonitor(GEApp.frame, "Operazione in corso...", "", 0, 100);
        // Setting both delays to 1 ms makes the progress dialog pop up almost at once instead of
        // after the default delay.
        progress.setMillisToDecideToPopup(1);
        progress.setMillisToPopup(1);
        progress.setProgress(0);

        try {
            // Cleanup runs first so leftover files from an earlier run cannot be read as this
            // run's results.
            cleanUp();

            encode();
            progress.setProgress(20);

            start();
            progress.setProgress(70);

            decode();
            progress.setProgress(100);

            // The files are deleted again only if deleteSolverFiles is true; a missing key counts
            // as true.
            if( GEApp.conf.getBool("deleteSolverFiles", true) )
                cleanUp();
        }
        catch(Exception ex) {
            // The dialog is closed before rethrowing so a failed run does not leave it on screen.
            progress.close();
            throw ex;
        }

        progress.close();
    }

    /**
     * Exceptions here are printed and rethrown, so run stops before it starts the solver when the
     * input file was not written.
     */
    protected void encode() throws Exception {
        try( FileWriter file = createFileWriter() ) {

            System.out.println("Scrivo il file " + m_canonicalDir + "/" + m_filename + "...");
            encodeBegin(file);
            // Scrivo gli id dei goal
            ArrayList goals = getDataSource().getGoals();
            for( int i=0; i<goals.size(); ++i ) {
                GEGoal g = (GEGoal)goals.get(i);
                encodeGoal(file, g);
            }
    
            /*** Composizione (condizione per splittare i goals) ***/
            for( int i=0; i<goals.size(); ++i ) {
                GEGoal g = (GEGoal)goals.get(i);

                ArrayList subg = g.getSubGoals();
                if( subg.size()>0 ) {
                    encodeComposition(file, g, subg);
                }
            }

            /*** Relazioni di comunicazione (goal padre) ***/
            for( int i=0; i<goals.size(); ++i ) {
                GEGoal g = (GEGoal)goals.get(i);

                ArrayList rels = g.getContributionRelations();
                for( int ri=0; rels!=null && ri<rels.size(); ++ri ) {
                    // Only relations whose start goal is this goal are written, so a relation
                    // listed by both of its goals is encoded once, from the goal it leaves.
                    if( ((GERelation)rels.get(ri)).getStartGoal().getGuid() == g.getGuid() )
                    { // IMPORTANTE: RELAZIONE USCENTE E NON ENTRANTE
                        encodeContribution(file, (GERelation)rels.get(ri));
                    }
                }
            }

            encodeEnd(file);
            file.close();
            System.out.println( "Ok" );
        }
        catch(Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    protected void start() throws Exception {
    }

    protected void decode() throws Exception {
    }

    protected void encodeBegin(FileWriter file) throws Exception {
        // Header reads "C <goal count> <relation count>" with no line end; whatever a subclass
        // writes next continues on the same line.
        file.write( "C "+m_data.calcGoals()+" "+m_data.calcRelations() );
    }

    protected void encodeGoal(FileWriter file, GEGoal goal) throws Exception {
    }

    protected void encodeContribution(FileWriter file, GERelation rel) throws Exception {
    }

    protected void encodeComposition(FileWriter file, GEGoal g, ArrayList subg) throws Exception {
    }

    protected void encodeEnd(FileWriter file) throws Exception {
    }

    protected void cleanUp() {
    }

    protected void safeDeleteFile(String filename) {
        // A missing file or a failed delete is silently ignored.
        try { new File(filename).delete(); } catch (Exception err) {}
    }

    protected String endl() {
        return GEApp.conf.endl();
    }

    protected FileWriter createFileWriter() throws IOException {
        String filename = "";
        // With an empty directory the file is created relative to the working directory.
        if( m_canonicalDir.length()>0 )
            filename += m_canonicalDir+"/";
        filename += m_filename;

        return new FileWriter( filename );
    }


    public void setFilename(String filename) {
        m_filename = filename;
    }

    public String getFilename() {
        return m_filename;
    }

    String  m_filename = "solver.input.txt";
    String  m_dir = "";
    String  m_canonicalDir = "";
    GEDataSource m_data = null;

    public void readConf(GEConf conf) {
    }

    /**
     * sat equal to satDENY selects the "*" and "/" symbols, anything else selects "+" and "-". The
     * symbol is doubled when the magnitude exceeds RelThreshold. With the default of 0.5, 0.7
     * gives "++", -0.3 gives "-", and 0.5 gives "+".
     */
    public String getValueLabel(float val, int sat) {
        String[] s = null;
        if( sat==GEConnector.satDENY ) s = GEConnector.DenSIGN;
        else  s = GEConnector.SatSIGN;
        if (val<0.0f) {
            // The threshold is read from configuration on every call, so a changed RelThreshold
            // applies without restarting.
            if( val<-GEApp.conf.getFloat("RelThreshold") )
                return s[3];
            else
                return s[2];
        }
        else {
            if( val>GEApp.conf.getFloat("RelThreshold") )
                return s[1];
            else
                return s[0];
        }
    }

    /**
     * Sign-only label with no strength: -0.2 with satDENY gives "/", 0.9 with any other sat gives
     * "+".
     */
    public String getValueLabelC(float val, int sat) {
        if (val<0.0f) {
            if( sat==GEConnector.satDENY ) return "/";
            return "-";
        }
        else {
            if( sat==GEConnector.satDENY ) return "*";
            return "+";
        }
    }

    // + CONF +++++++++++++++++++++++++++++++
    static String scriptExt = GEApp.conf.isWindows() ? ".bat" : ".sh";

    /**
     * Three rows of four symbols, the third using the deny symbols; in the C table strong and weak
     * values share one symbol.
     */
    protected static String[][] implLabelC = {{"+","-","+","-"},{"+","-","+","-"},{"*","/","*","/"}};
    /**
     * Same layout as implLabelC, but the last two columns double the symbol to mark strong values.
     */
    protected static String[][] implLabelD = {{"+","-","++","--"},{"+","-","++","--"},{"*","/","**","//"}};

    static final boolean DEBUG = true;

}
