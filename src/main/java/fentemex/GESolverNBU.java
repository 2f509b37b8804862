/*
 * Writes a goal model with numeric satisfaction and denial values, runs an external encoder on it
 * through a generated shell or batch script, and reads numeric values back into each goal. start()
 * builds the script in m_canonicalDir, and the script then runs the program named by the
 * m_encoderKey setting on the model file. decode() parses the file named by the m_resultKey
 * setting from that same directory. cleanUp() removes the model, the result and the script.
 * Subclasses can swap the two keys and the label format while keeping the script and parse flow.
 */
package fentemex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

class GESolverNBU extends GECodec 
{
    public void readConf(GEConf conf)
    {
        setDir(conf.get("dirNBU"));
    }

    /**
     * The result name here is the fixed "resultNBU" setting, not m_resultKey.
     */
    protected void cleanUp()
    {
        safeDeleteFile(m_canonicalDir + "/" + m_filename);
        safeDeleteFile(m_canonicalDir + "/" + GEApp.conf.get("resultNBU"));
        safeDeleteFile(m_canonicalDir + "/" + m_filename + GECodec.scriptExt);
    }	

    protected void encodeGoal(FileWriter file, GEGoal g) throws Exception 
    {
        // Values are written as plain float text, for example "N 0.5 0.0".
        file.write("\r\nN " + g.getInputSat() + " " + g.getInputDen());        
    }
    
    protected void encodeComposition(FileWriter file, GEGoal g, ArrayList subg) throws Exception
    {
        // getOp() indexes opLabel, so 0 writes AND and 1 writes OR. A parent goal 4 with subgoals
        // 7 and 9 gives "R AND 4 7 9".
        file.write("\r\nR " + opLabel[g.getOp()] + " " + g.getNumber());
        
        for(int i = 0; i < subg.size(); i++)
        {
            GEGoal goal = (GEGoal)subg.get(i);
            file.write(" " + goal.getNumber());
        }
    }
    
    protected void encodeContribution(FileWriter file, GERelation r) throws Exception
    {
        // The label and the magnitude are joined by "%", so a value of -0.5 gives the label from
        // getValueLabelC followed by "%0.5", then the end goal and the start goal.
        file.write("\r\nR " + getValueLabelC(r.getValue(), r.getSat()) + "%" + Math.abs(r.getValue()) + " " + r.getEndGoal().getNumber() + " " + r.getStartGoal().getNumber());        
    }
    
    protected void start() throws Exception
    {
        String execFile = m_canonicalDir + "/" + m_filename + GECodec.scriptExt;

        try
        {
            System.out.println("Eseguo il file " + execFile);
            FileWriter file = new FileWriter(execFile);
            
            // The script first changes into the working directory, where decode and cleanUp later
            // look for the result file.
            file.write("cd \"" + m_canonicalDir + "\"" + GEApp.conf.endl());
            // The model path is quoted so that a directory with spaces still reaches the encoder
            // as one argument.
            file.write(GEApp.conf.get(m_encoderKey) + " \"" + m_canonicalDir + "/" + m_filename + "\"");
            file.close();

            // The Unix and Windows checks are independent. On a platform that matches neither, the
            // script is written but never run.
            if(GEApp.conf.isUnix())
            {
                // With ownerOnly set to false, every user gets the execute permission, not just
                // the owner.
                new File(execFile).setExecutable(true, false);
                GEApp.exe(execFile);
            }

            if(GEApp.conf.isWindows())
            {
                try
                {
                    // Exceptions in this branch are printed and passed back to the caller.
                    Process p = Runtime.getRuntime().exec(new String[] {execFile});

                    // Reading stdout to end of stream keeps the process from stalling on a full
                    // pipe and blocks until the script closes its output, so start() returns only
                    // after the encoder finishes.
                    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

                    // drain the output until the script terminates
                    String line = input.readLine();
                    while (line != null)
                        line = input.readLine();

                    input.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        catch(Exception e)
        {
            throw e;
        }	
    }

    protected void decode() throws Exception    
    {
        // A missing or empty result file only raises the alert, and decode returns without
        // touching any goal.
        if(!GEApp.fileExists(m_canonicalDir + "/" + GEApp.conf.get(m_resultKey)) | (new File(m_canonicalDir + "/" + GEApp.conf.get(m_resultKey)).length() == 0))
        {
            GEApp.alert("This model admits no solution");
            return;
        }
           
        System.out.println("Decodifico il file " + m_canonicalDir + "/" + GEApp.conf.get(m_resultKey));
         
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
                // In this format, lines headed "C" are skipped. As in the qualitative codec, the
                // first "R" line ends the node section and node lines map to goals by position.
                if(!tok[0].matches("C"))
                {
                    if(tok[0].matches("R"))
                        break;
                    
                    g = (GEGoal)goals.get(cc);
                    // A token that is not a number makes Float.parseFloat throw, and the exception
                    // passes to the caller.
                    g.setSolverSat(Float.parseFloat(tok[1]));
                    g.setSolverDen(Float.parseFloat(tok[2]));   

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
    
    /**
     * The array is static and protected, so every instance and subclass shares one copy of the
     * operator labels.
     */
    protected static String[] opLabel = {"AND", "OR"};

    // Settings that name the program and its result file; the qualitative codecs set their own.
    String m_resultKey = "resultNBU";
    String m_encoderKey = "encoderNBU";
}
