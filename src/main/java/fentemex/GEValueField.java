package fentemex;

/**
 * Text form of the goals' input and output values, in the Inspect table and around the nodes.
 */
class GEValueField {

	static String formatValue(float val) {
		return String.valueOf(val);
	}

	/**
	 * A text that does not parse as a number gives def.
	 */
	static float decodeValue(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception ex) {
			return def;
		}
	}
}
