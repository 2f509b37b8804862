package fentemex;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Progress of a solver run, shown over the frame while GECodec.run encodes, starts and decodes.
 */
class GEProgressMonitor extends ProgressMonitor
{
    public GEProgressMonitor(Component parent, Object message, String note, int min, int max)
    {
        super(parent, message, note, min, max);
    }
}
