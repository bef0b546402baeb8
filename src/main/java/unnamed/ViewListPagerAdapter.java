/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view at the position to
 * the pager container and returns the view itself as the page key, so isViewFromObject is an
 * identity comparison and destroyItem removes that same view. Each view must have no parent when
 * it is added, or ViewGroup.addView throws.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter{

    List<View> views ;

    public ViewListPagerAdapter(List views ){
        // Takes a raw List, so nothing checks at compile time that the elements are Views. A
        // non-View element fails at the container add or the cast in destroyItem.
        this.views = views ;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
