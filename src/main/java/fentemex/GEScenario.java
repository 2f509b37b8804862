/*
 * Named collection of goals that assigns missing numbers, finds goals by uid, number or caption,
 * and builds captions not yet in use.
 */
package fentemex;

import java.util.ArrayList;

class GEScenario implements GEDataSource {

	String m_name;

	ArrayList goals = new ArrayList();

	public GEScenario(String name) { 
		super();
		m_name=name;
	}
	
	public void load(GEDataSource source) {
		return;
	}



	public void addGoal(GEGoal g) {
		int newid;

		// A number of 0 means unset. A random start in 0..9999 is stepped up while findGoalByNumber
		// finds a goal.
		if (g.getNumber()==0) 
		{	newid=(int)(Math.random()*10000); 
			while (findGoalByNumber(newid)!=null) newid++;
			// A random 4217, with goals 4217 and 4218 present, ends at 4219, so the number can
			// pass 9999. A goal whose number is already set is added without a clash check.
			g.setNumber(newid);
		}
		goals.add(g);
	}
	
	public void deleteGoal(GEGoal g) {
		goals.remove(g);
	}

	public void clear() {
		while (goals.size()>0) {
			goals.remove(0);
		}
	}

	public GENode[] getInputEvents() {
		return null;
	}

	public GENode[] getGoalNodes() {
		return null;
	}

	public GENode[] getNodes() {
		return null;
	}

	public ArrayList getGoals() {
		// Returns the list itself, so changes made through it change the scenario.
		return goals;
	}

	public ArrayList getRelations() {
		ArrayList relations = new ArrayList();
		for (int i=0;i<goals.size();i++) {
			GEGoal g=(GEGoal)(goals.get(i));
			relations.addAll(g.getContributionRelations());
			relations.addAll(g.getCompositionRelations());
		}
		return relations;
	}
	
	public String getName() { return m_name; }
	
	public GEGoal findGoalByUid(int uid) { return findGoalByUid((long)uid); }
	public GEGoal findGoalByNumber(int num) { return findGoalByNumber((long)num); }

	public GEGoal findGoalByUid(long uid) { 
		GEGoal g;
		for (int i=0;i<goals.size();i++) {
			g=(GEGoal)(goals.get(i));
			if (g.getGuid()==uid)
				return g;
		} 
		return null;		
	}

	public GEGoal findGoalByNumber(long num) { 
		GEGoal g;
		for (int i=0;i<goals.size();i++) {
			g=(GEGoal)(goals.get(i));
			if (g.getNumber()==num)
				return g;
		} 
		return null;		
	}
	

	public GEGoal findGoalByCaption(String caption) { 
		GEGoal g;
		for (int i=0;i<goals.size();i++) {
			g=(GEGoal)(goals.get(i));
			if (g.getCaption().equals(caption))
				return g;
		} 
		return null;		
	}
	
	public String createUniqueCaption(String caption) {
		if (caption.length()<1) caption="Goal";
		int n;
		// Always adds a suffix, taking the smallest free n. With "Task (1)" taken, "Task" becomes
		// "Task (2)". An empty caption is treated as "Goal".
		for (n=1; findGoalByCaption(caption+" ("+n+")")!=null;n++);
		return caption+" ("+n+")";
	}

	public int calcGoals() { return goals.size(); }

	/**
	 * Counts relations from the main frame's view, not from this scenario's goals.
	 */
	public int calcRelations() { return GEApp.frame.vw.calcExportableRelations(); }
}
