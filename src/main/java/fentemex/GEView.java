package fentemex;

/**
 * A view that the frame swaps into its right-hand side: the page or the Inspect table.
 */
interface GEView {
	public void evtActivated();
	public void evtDeactivated();
	public void evtRefresh();
	public void evtNewScenario();
}
