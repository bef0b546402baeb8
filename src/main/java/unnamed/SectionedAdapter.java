package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentedex.netmaster.view.PinnedHeaderListView;

/**
 * List adapter made of sections, for PinnedHeaderListView. Each section is one header row
 * followed by its items; subclasses describe sections and items, and list positions are mapped
 * onto them here.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Id of a view inside the section header that takes its own clicks, or -1 for none.
     */
    public abstract int getClickSubViewResId();

    public abstract PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener();

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * The section a list position falls in; positions past the end give the last section.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        return Math.max(0, getSectionCount() - 1);
    }

    /**
     * Position inside the section, or -1 for the section's header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    public int getSectionHeaderViewType(int section) {
        return HEADER_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? getSectionHeaderViewType(getSectionForPosition(position)) : ITEM_VIEW_TYPE;
    }

    @Override
    public Object getItem(int position) {
        int inSection = getPositionInSectionForPosition(position);
        return inSection == -1 ? null : getItem(getSectionForPosition(position), inSection);
    }

    @Override
    public long getItemId(int position) {
        int inSection = getPositionInSectionForPosition(position);
        return inSection == -1 ? -1 : getItemId(getSectionForPosition(position), inSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }
}
