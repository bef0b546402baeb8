/*
 * Pages through a list of fragments in list order, and the page count is the list size. Because
 * getItemPosition reports every page as gone, notifyDataSetChanged makes the pager drop its
 * current pages and build them again from the list.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fragmentManager , List<Fragment> fragments , Context context){
        super(fragmentManager);
        // Keeps the caller's list reference, so the caller can change the list and then call
        // notifyDataSetChanged to have the pager pick up the new set.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }
}
