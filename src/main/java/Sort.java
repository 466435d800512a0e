import java.util.Collections;
import java.util.Vector;

/**
 * Sorting of index entries.
 */
abstract class Sort {

	/**
	 * Sorts a Vector of IndexItems in place by IndexItem.compare.
	 */
	public static void qsort(Vector<IndexItem> v) {
		Collections.sort(v, (a, b) -> a.compare(a, b));
	}
}
