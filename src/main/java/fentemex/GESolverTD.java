package fentemex;

import java.io.File;
import java.io.FileWriter;

/**
 * Qualitative top-down codec. It writes the same input file as the qualitative bottom-up codec and
 * reads the result file named by resultTD in the same label form, but runs encoderTD from dirTD
 * with the conflict switch.
 */
class GESolverTD extends GESolverBU
{
    public GESolverTD()
    {
        super();
        m_resultKey = "resultTD";
    }

    /**
     * The switch ("-n", "-w", "-m" or "-s") is passed to the encoder on its command line. The
     * no-argument constructor keeps the default "-n".
     */
    public GESolverTD(String sw)
    {
        this();
        m_cmd_options = sw;
    }

    public void readConf(GEConf conf)
    {
        setDir(conf.get("dirTD"));
    }

    protected void start() throws Exception
    {
        String execFile = m_canonicalDir + "/" + m_filename + GECodec.scriptExt;
        FileWriter f = new FileWriter(execFile);

        echo("Scrivo il file " + execFile + "...");
        f.write("cd \"" + m_canonicalDir + "\"" + GEApp.conf.endl());
        f.write("\"" + m_canonicalDir + "/" + GEApp.conf.get("encoderTD") + "\" " + m_filename + " " + m_cmd_options + GEApp.conf.endl());
        f.close();

        if(GEApp.conf.isUnix())
            new File(execFile).setExecutable(true, false);

        GEApp.exe(execFile, true);
        echo("Ok");
    }

    String m_cmd_options = "-n";
}
