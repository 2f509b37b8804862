package fentemex;

/**
 * A way of exporting the page, listed by name under Tools > Export as image...
 */
interface GEExportPlugin {
	public String getName();
	public void export(GEPageView vw, String filename);
}
