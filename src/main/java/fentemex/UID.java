package fentemex;

/**
 * Hands out the ids of goals and nodes.
 */
class UID {
	private static int s_last = 0;

	static int pop() {
		return ++s_last;
	}

	/**
	 * Keeps the ids handed out later past an id read from a file.
	 */
	static void seen(long id) {
		if (id > s_last)
			s_last = (int) id;
	}

	static void clear() {
		s_last = 0;
	}
}
