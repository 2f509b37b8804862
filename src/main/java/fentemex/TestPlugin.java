package fentemex;

/**
 * Export plugin that writes the page as a PNG file, filename plus ".png", through the frame's own
 * export.
 */
class TestPlugin implements GEExportPlugin {

	public String getName() {
		return "PNG image (test plugin)";
	}

	public void export(GEPageView vw, String filename) {
		vw.frmMain.exportPng(filename + ".png");
	}
}
