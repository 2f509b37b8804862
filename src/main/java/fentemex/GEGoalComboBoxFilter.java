/*
 * Contract for combo box filters: returning true leaves the goal out of the list.
 */
package fentemex;

interface GEGoalComboBoxFilter
{
  public boolean filterGoal(GEGoal goal);  
}
