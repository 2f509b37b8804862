/*
 * Writes a goal model for a two-stage external run. The encoder translates the model file into an
 * .ltf file with the chosen options, and Lingo then solves that file, all from one generated
 * script. decode() scans the solver's report for a table of Variable/Value rows and copies each
 * S<n> or D<n> value into goal n. cleanUp() removes the model, the script, the report and the .ltf
 * file.
 */
package fentemex;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;

class GESolverNTD extends GECodec 
{
    public GESolverNTD()
    {
        super();
    }
    
    /**
     * sw goes onto the encoder command line unchanged. The settings panel produces switches such
     * as "-n", "-w", "-m" or "-s", or an empty string.
     */
    public GESolverNTD(String sw)
    {
        m_cmd_options = sw;
    }

    public void readConf(GEConf conf)
    {
        setDir(conf.get("dirNTD"));
    }
    
    protected void cleanUp()
    {
        safeDeleteFile(m_canonicalDir + "/" + m_filename);
        safeDeleteFile(m_canonicalDir + "/" + m_filename + GECodec.scriptExt);
        safeDeleteFile(m_canonicalDir + "/" + GEApp.conf.get("resultNTD"));
        safeDeleteFile(m_canonicalDir + "/" + m_filename + ".ltf");
    }
	
    protected void encodeGoal(FileWriter file, GEGoal g) throws Exception 
    {
        // A top goal is written with a -1 marker and both of its values, and any other goal only
        // with its satisfaction value. An input top goal with satisfaction 0.5 and denial 0 gives
        // "N i -1 0.5 0.0", and a plain goal with 0.3 gives "N 0.3".
        file.write("\r\nN ");
        
        // Input goals get an "i " marker before their values.
        if(g.getType() == GENode.typeINPUT)
            file.write("i ");
        
        if(g.isTop())
            file.write("-1 " + g.getInputSat() + " " + g.getInputDen());        
        
        else
            file.write(Float.toString(g.getInputSat()));        
    }
    
    protected void encodeComposition(FileWriter file, GEGoal g, ArrayList subg) throws Exception
    {
        // The line is the operator label, the parent's number and then each subgoal's number in
        // list order.
        file.write("\r\nR " + opLabel[g.getOp()] + " " + g.getNumber());
        
        for(int i = 0; i < subg.size(); i++)
        {
            GEGoal goal = (GEGoal)subg.get(i);
            file.write(" " + goal.getNumber());
        }
    }
    
    protected void encodeContribution(FileWriter file, GERelation r) throws Exception
    {
        // Unlike the numeric codec, the label and the magnitude are separated by a space, so -0.5
        // gives the label, then "0.5", then the end goal and the start goal.
        file.write("\r\nR " + getValueLabelC(r.getValue(), r.getSat()) + " " + Math.abs(r.getValue()) + " " + r.getEndGoal().getNumber() + " " + r.getStartGoal().getNumber());        
    }
    
    protected void start() throws Exception
    {
        String execFile = m_canonicalDir + "/" + m_filename + GECodec.scriptExt;

        try
        {
            FileWriter f = new FileWriter(execFile);
          
            echo("Scrivo il file " + execFile + "...");

            // The directory and encoder are quoted so that a path with spaces works. The encoder
            // line runs before the lingo line, which reads the .ltf file named after the model;
            // cleanUp() also deletes that file.
            f.write("cd \"" + m_canonicalDir + "\"" + GEApp.conf.endl());
            // The model name is passed unquoted and is followed by the switch, for example "model
            // -w". An empty switch leaves only a trailing space.
            f.write("\"" + m_canonicalDir + "/" + GEApp.conf.get("encoderNTD") + "\" " + m_filename + " " + m_cmd_options + GEApp.conf.endl());
            f.write(GEApp.conf.get("pathLingo") + " -t" + m_filename + ".ltf" + GEApp.conf.endl());
            f.close();
            
            // Only the Unix script needs the execute bit. Both platforms run it through GEApp.exe.
            if(GEApp.conf.isUnix())
                new File(execFile).setExecutable(true, false);

            GEApp.exe(execFile, true);
        }
        
        catch(Exception e)
        {
            throw e;
        }	
        
        echo("Ok");
    }

    protected void decode() throws Exception
    {
        // A missing or empty report only raises the alert, and no goal changes.
        if(!GEApp.fileExists(m_canonicalDir + "/" + GEApp.conf.get("resultNTD")) | (new File(m_canonicalDir + "/" + GEApp.conf.get("resultNTD")).length() == 0))
        {
            GEApp.alert("This model admits no solution");
            return;
        }
        
        try(RandomAccessFile file = new RandomAccessFile(m_canonicalDir + "/" + GEApp.conf.get("resultNTD"), "r"))
        {
            ArrayList goals = getDataSource().getGoals();
            GEGoal g = null;
            int sd = -1, gn = -1;
            int fieldnum = 0;
            
            boolean validSection = false;

            // The first report line is read and dropped before the scan starts.
            String line = file.readLine();
            String token, tok[];

            line = file.readLine();

            while(line != null)
            {
                token = line.trim();
                // A blank line closes the current Variable/Value table, so rows after it are
                // ignored until another header turns up.
                if(token.length() <= 0)
                    validSection = false;
                
                if(validSection)
                {
                    // Splitting on single spaces leaves empty tokens between runs of spaces, which
                    // the loop skips. Only the first two non-empty tokens on a row are used.
                    tok = token.split(" ");
                    
                    for(int i = 0; i < tok.length; i++)
                    {
                        if(tok[i].trim().length() <= 0)
                            continue;

                        // first field: variable name (S<n> or D<n>), second field: its value
                        if(fieldnum == 0)
                        {
                            // A name beginning with S sets the satisfaction and any other letter
                            // sets the denial. The number after the letter is used directly as the
                            // list index, so "S12" updates goals.get(12).
                            sd = tok[i].substring(0, 1).matches("S") == true ? 0 : 1;
                            gn = Integer.parseInt(tok[i].substring(1));
                            g = (GEGoal)goals.get(gn);
                        }

                        // The value token is applied to the goal found from the name token on the
                        // same row.
                        if(fieldnum == 1)
                        {
                            if(sd == 0)
                            {
                                g.setSolverSat(Float.parseFloat(tok[i]));
                                echo("S" + gn + ": " + Float.parseFloat(tok[i]) + " -> " + g.getSolverSat());
                            }

                            if(sd == 1)
                                g.setSolverDen(Float.parseFloat(tok[i]));
                        }

                        fieldnum++;
                    }
                }
                
                // The header test runs after the line has been processed, so the header row itself
                // is never parsed and the table begins on the next line. indexOf > 0 means
                // "Variable" must not stand at the very start of the line.
                if(line.indexOf("Variable") > 0 && line.indexOf("Value") > 0)
                    validSection = true;
                
                line = file.readLine();

                // The field counter is reset for every line, so the name and value must sit on the
                // same row.
                fieldnum = 0;
            }

            file.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }	
    }
    
    private static String[] opLabel = {"AND", "OR"};
    
    /**
     * With the no-argument constructor, the encoder gets "-n".
     */
    String m_cmd_options = "-n";
}
