package fentemex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files of one extension, ".goal" unless another is given.
 */
class GEFileFilter extends FileFilter {
    String m_ext = ".goal";
    String m_description = "Goal models (*.goal)";

    public GEFileFilter() {
    }

    public GEFileFilter(String ext, String description) {
        m_ext = ext;
        m_description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(m_ext);
    }

    public String getDescription() {
        return m_description;
    }
}
