/*
 * Serves a fixed list of fragments as pager pages by position, and makes the pager treat every
 * page as changed whenever it asks for an item's position.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import java.util.List;

public class FragmentListPagerAdapter extends BaseFragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(final FragmentManager fragmentManager, final List<Fragment> fragments, final Context context) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // always report the item as changed so pages are rebuilt
        return -2;
    }
}
