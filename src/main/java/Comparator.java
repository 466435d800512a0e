/**
 * This class is an interface with two methods: compare and equal.
 */
interface Comparator {
	/**
	 * Compare - return -1, 0 or 1 depending upon assumed ordering.
	 * @param obj1 The first object
	 * @param obj2 The second object
	 * @return -1, 0 or 1 (<, =, >) depending upon ordering
	 */
	public int compare(Object obj1, Object obj2);
	/**
	 * Equal - Returns TRUE if the compared object is considered the same.
	 * @param obj1 The first object
	 * @return TRUE/FALSE
	 */
	public boolean equal(Object obj1);
}
