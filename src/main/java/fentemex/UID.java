package fentemex;

/**
 * Hands out the ids of goals and nodes.
 */
class UID {
	private static int s_last = 0;

	static int pop() {
		return ++s_last;
	}

	static void clear() {
		s_last = 0;
	}
}
