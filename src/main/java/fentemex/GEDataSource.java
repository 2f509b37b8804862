package fentemex;

import java.util.ArrayList;

/**
 * Goals and relations of a goal model, as the codecs and the views read them.
 */
interface GEDataSource {
	public ArrayList getGoals();
	public ArrayList getRelations();
	public int calcGoals();
	public int calcRelations();
	public void clear();
	public void addGoal(GEGoal g);
	public void deleteGoal(GEGoal g);
	public GENode[] getInputEvents();
	public GENode[] getGoalNodes();
	public GENode[] getNodes();
}
