package fentemex;

/**
 * Plain holder; the setters store values as given, with no range checks.
 */
public class GERelation {
	
	
	public GERelation() {
	
	}
	
	private GEGoal startg;
	public GEGoal getStartGoal() { return startg; }
	public void setStartGoal(GEGoal g) { startg=g; }


	private GEGoal endg;
	public GEGoal getEndGoal() { return endg; }
	public void setEndGoal(GEGoal g) { endg=g; }
	

	private int type;
	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	
	private int	sat;			
	/**
	 * @return Returns the sat.
	 */
	public int getSat() {
		return sat;
	}
	/**
	 * @param sat The sat to set.
	 */
	public void setSat(int sat) {
		this.sat = sat;
	}


	private float value;
	/**
	 * @return Returns the value.
	 */
	public float getValue() {
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(float value) {
		this.value = value;
	}


}
