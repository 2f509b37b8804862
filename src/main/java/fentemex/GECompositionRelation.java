/*
 * Relation that groups a parent's subgoals under an integer operator code; getSubGoals returns the
 * internal list itself, not a copy.
 */
package fentemex;

import java.util.ArrayList;

class GECompositionRelation extends GERelation {

    int   op = 0;
    ArrayList subg = new ArrayList();

    public void setOp(int new_op) {
        op = new_op;
    }

    public int getOp() {
        return op;
    }

    public void addSubGoal(GEGoal g) {
        subg.add(g);
    }

    public ArrayList getSubGoals() {
        return subg;
    }
}
