package unnamed;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up a child by id and caches it in a SparseArray kept as a tag on the parent, so later
 * calls skip findViewById.
 */
public class ViewFinder {
	public static <T extends View> T get(View parent, int id) {
		// Child views are cached in a SparseArray kept as a tag on the parent
		SparseArray<View> viewHolder = (SparseArray<View>)parent.getTag(2130706432);
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>(5);
			parent.setTag(2130706432, viewHolder);
		}

		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = parent.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
