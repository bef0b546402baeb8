/*
 * Shows battery saver apps as grid cells, each holding only the app's icon. A tap on a cell reads
 * the bean stored in the cell's tag and opens a BatterySaverDialog for it. The adapter then gives
 * that dialog its shared delete listener, which removes the bean from the same list the adapter
 * reads and redraws the grid.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;

import java.util.List;

public class BatterySaverAppAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so removals made by the delete listener also change the
     * caller's list. A null list gives an empty grid.
     */
    private List<BatterySaverAppBean> batterySaverApps;
    private Context context;

    public BatterySaverAppAdapter(Context context, List<BatterySaverAppBean> batterySaverApps) {
        this.context = context;
        this.batterySaverApps = batterySaverApps;
    }

    @Override
    public int getCount() {
        return batterySaverApps == null ? 0 : batterySaverApps.size();
    }

    @Override
    public Object getItem(int i) {
        return batterySaverApps == null ? null : batterySaverApps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // This runs only for a new cell. A recycled convertView keeps its layout and is simply
            // rebound below.
            convertView = inflater.inflate(R.layout.buttery_saver_gridview_item, null);
        }

        BatterySaverAppBean batterySaverApp = (BatterySaverAppBean) getItem(i);
        ImageView icon = (ImageView) convertView.findViewById(R.id.grid_icon);
        AppIconLoader.setImage(batterySaverApp.packageName,
                context.getPackageManager(), icon);
        // The tag is refreshed on each bind, so a click on a recycled cell opens the dialog for
        // the app it shows now, not the one it held before.
        convertView.setTag(batterySaverApp);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BatterySaverAppBean appTag = (BatterySaverAppBean) view.getTag();
                BatterySaverDialog dialog = new BatterySaverDialog(context, appTag);
                dialog.show();
                dialog.setListener(deleteListener);
            }
        });


        return convertView;
    }

    /**
     * One listener instance serves every dialog. remove finds the bean by equals, and
     * notifyDataSetChanged makes the grid drop that cell. If the bean is not in the list, only the
     * redraw happens.
     */
    private BatterySaverDialog.DeleteItemListener deleteListener = new BatterySaverDialog.DeleteItemListener() {
        @Override
        public void delItem(BatterySaverAppBean item) {
            batterySaverApps.remove(item);
            notifyDataSetChanged();
        }

    };
}
