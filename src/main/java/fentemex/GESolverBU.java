/*
 * Writes a goal model as qualitative labels (NO, PARTIAL or TOTAL) instead of raw numbers, and
 * reads the same labels back from the solver's result file. It reuses the inherited start(), which
 * writes and runs the script. The constructor points the inherited m_resultKey and m_encoderKey at
 * the "resultBU" and "encoderBU" settings, so that start, decode and cleanUp use this codec's own
 * program and result file.
 */
package fentemex;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;

class GESolverBU extends GESolverNBU 
{
    /**
     * The superclass field initializers have already set the NBU keys, and these assignments
     * replace them before start() or decode() reads either key.
     */
    public GESolverBU()
    {
        m_resultKey = "resultBU";
        m_encoderKey = "encoderBU";
    }

    public void readConf(GEConf conf)
    {
        setDir(conf.get("dirBU"));
    }

    /**
     * Both comparisons are strict, so a value equal to a threshold falls into the lower band. With
     * thresholds 0.3 and 0.7, the value 0.8 gives TOTAL, 0.7 gives PARTIAL and 0.3 gives NO.
     */
    protected String formatNodeLabel(float val)
    {
        if(val > GEApp.conf.getTval())
            return "TOTAL";
        
        if(val > GEApp.conf.getPval())
            return "PARTIAL";
        
        return "NO";
    }
    
    /**
     * This is the inverse of formatNodeLabel. Anything other than NO or TOTAL, PARTIAL
     * included, maps to the midpoint of the two thresholds; for example, thresholds 0.3 and 0.7
     * give 0.5.
     */
    protected float parseNodeLabel(String str)
    {
        if(str.compareTo("NO") == 0)
            return 0;
        
        if(str.compareTo("TOTAL") == 0)
            return 1;
        
        return (float)(GEApp.conf.getPval() + (GEApp.conf.getTval()-GEApp.conf.getPval())/2.0);
    }

    protected void encodeBegin(FileWriter file) throws Exception 
    {
        // The header line holds the goal count and the relation count, and each goal or relation
        // line after it begins with its own CRLF.
        file.write("D " + m_data.calcGoals() + " " + m_data.calcRelations());
    }
   
    protected void encodeGoal(FileWriter file, GEGoal g) throws Exception 
    {
        file.write("\r\nN " + formatNodeLabel(g.getInputSat()) + " " + formatNodeLabel(g.getInputDen()));     
    }
    
    protected void encodeContribution(FileWriter file, GERelation r) throws Exception
    {    
        // The end goal's number comes before the start goal's number.
        file.write("\r\nR " + getValueLabel(r.getValue(), r.getSat()) + " " + r.getEndGoal().getNumber() + " " + r.getStartGoal().getNumber());
    }
    
    protected void cleanUp()
    {
        safeDeleteFile(m_canonicalDir + "/" + m_filename);
        safeDeleteFile(m_canonicalDir + "/" + GEApp.conf.get(m_resultKey));
        safeDeleteFile(m_canonicalDir + "/" + m_filename + GECodec.scriptExt);
    }
    
    protected void decode() throws Exception    
    {
        // A missing or empty result file only raises the alert, and the goals keep their previous
        // solver values.
        if(!GEApp.fileExists(m_canonicalDir + "/" + GEApp.conf.get(m_resultKey)) | (new File(m_canonicalDir + "/" + GEApp.conf.get(m_resultKey)).length() == 0))
        {
            GEApp.alert("This model admits no solution");
            return;
        }
           
        System.out.println("Decodifico il file " + GEApp.conf.get(m_resultKey));
         
        try(RandomAccessFile file = new RandomAccessFile(m_canonicalDir + "/" + GEApp.conf.get(m_resultKey), "r"))
        {
            String[] tok;
            String line;

            GEGoal g;
            int cc = 0;

            // the first line is a header and is skipped
            line = file.readLine();
            line = file.readLine();
            ArrayList goals = getDataSource().getGoals();

            while(line != null)
            {
                tok = line.trim().split(" ");
                // matches() tests the whole token, so only a token of exactly "D" is skipped. The
                // first "R" line ends the node section.
                if(!tok[0].matches("D"))
                {
                    if(tok[0].matches("R"))
                        break;
                    
                    // Node lines are assigned by position, so the nth node line in the result must
                    // belong to the nth goal in the data source's list. More node lines than goals
                    // makes get() throw.
                    g = (GEGoal)goals.get(cc);
                    // The second token is parsed as the satisfaction label and the third as the
                    // denial label.
                    g.setSolverSat(parseNodeLabel(tok[1]));
                    g.setSolverDen(parseNodeLabel(tok[2]));  

                    line = file.readLine();
                    cc++;
                }
                else
                    line = file.readLine();
            }

            file.close();
        }
        catch(Exception e)
        {
            throw e;
        }	
    }

}
