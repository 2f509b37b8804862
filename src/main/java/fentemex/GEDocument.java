package fentemex;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The goal model: its scenarios by name, in the order they were set, and the current one, on which
 * the GEDataSource members work.
 */
class GEDocument implements GEDataSource {

	/**
	 * Name of the scenario a new document starts with, so that a file saved from it opens into
	 * that same scenario.
	 */
	static final String DEFAULT_SCENARIO = "Default";

	ArrayList m_names = new ArrayList();
	TreeMap m_scenarios = new TreeMap();
	GEScenario m_current;

	public GEDocument() {
		clear();
	}

	public GEScenario getScenario() {
		return m_current;
	}

	public GEScenario getScenario(String name) {
		return (GEScenario) m_scenarios.get(name);
	}

	/**
	 * Keeps the scenario under its name, in place of one of that name, and makes it current.
	 */
	public void setScenario(GEScenario scn) {
		if (!m_names.contains(scn.getName()))
			m_names.add(scn.getName());
		m_scenarios.put(scn.getName(), scn);
		m_current = scn;
	}

	public ArrayList enumScenarios() {
		return new ArrayList(m_names);
	}

	public GEGoal createGoal() {
		return new GEGoal();
	}

	public void clear() {
		m_names.clear();
		m_scenarios.clear();
		setScenario(new GEScenario(DEFAULT_SCENARIO));
	}

	public ArrayList getGoals() { return m_current.getGoals(); }
	public ArrayList getRelations() { return m_current.getRelations(); }
	public int calcGoals() { return m_current.calcGoals(); }
	public int calcRelations() { return m_current.calcRelations(); }
	public void addGoal(GEGoal g) { m_current.addGoal(g); }
	public void deleteGoal(GEGoal g) { m_current.deleteGoal(g); }
	public GENode[] getInputEvents() { return m_current.getInputEvents(); }
	public GENode[] getGoalNodes() { return m_current.getGoalNodes(); }
	public GENode[] getNodes() { return m_current.getNodes(); }
}
