package fentemex;

class GEGoalComboBoxFilter_Caption implements GEGoalComboBoxFilter
{
  String captionStart = "";
  public GEGoalComboBoxFilter_Caption(String s)
  {
    captionStart = s;
  }
  /**
   * An empty string keeps every goal; otherwise only a caption exactly equal to captionStart is
   * kept.
   */
  public boolean filterGoal(GEGoal g)
  {
      return ((captionStart.length() > 0) &&        
      captionStart.compareTo(g.getCaption())!=0);

  }
}
