/*
 * Filter that never excludes a goal, so every caption is listed.
 */
package fentemex;

class GEGoalComboBoxFilter_None implements GEGoalComboBoxFilter
{
  public boolean filterGoal(GEGoal g)
  { 
    return false;
  }
}
