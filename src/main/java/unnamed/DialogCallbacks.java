/*
 * Nests an empty marker interface for outside-click listeners.
 */
package unnamed;

public class DialogCallbacks {
	public static interface OutsideClickListener {
	}
}
