package fentemex;

import java.util.Set;
import java.util.TreeMap;

/**
 * The export plugins, by name. A plugin registered under a name already taken replaces the old
 * one.
 */
class GEExportFactory {

	static TreeMap m_plugins = new TreeMap();

	public static void registerPlugin(GEExportPlugin p) {
		m_plugins.put(p.getName(), p);
	}

	public static Set enumPlugins() {
		return m_plugins.keySet();
	}

	public static GEExportPlugin getPlugin(String name) {
		return (GEExportPlugin) m_plugins.get(name);
	}
}
