package fentemex;

class GEGoalComboBoxFilter_Caption implements GEGoalComboBoxFilter
{
  String caption = "";
  public GEGoalComboBoxFilter_Caption(String caption)
  {
    this.caption = caption;
  }
  /**
   * An empty string keeps every goal; otherwise only a caption exactly equal to that caption is
   * kept.
   */
  public boolean filterGoal(GEGoal g)
  {
      return ((caption.length() > 0) &&        
      caption.compareTo(g.getCaption())!=0);

  }
}
