package fentemex;

import java.awt.event.MouseEvent;

/**
 * Target of the GEHandle objects of a GETrackList; told each time one of its handles is dragged.
 */
interface GEMoveable {
	public void evtHandleMoved(GEHandle h, MouseEvent e);
}
