/*
 * Lists boosted apps with name, download speed per second, icon and a checkbox. A ticked box means
 * the app is not ignored. Toggling the box deletes or saves an ignore entry through AppItemQuery
 * and keeps the bean's ignore flag in step. Rows reuse views through a tag holder. The listener is
 * swapped out on each bind so that one row's state is never applied to another app.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.RealTimeProtectBoostAppBean;

import java.util.List;

public class RealTimeHistoryAdapter extends BaseAdapter {

    private List<RealTimeProtectBoostAppBean> appList;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    private Context context;
    private AppItemQuery dataManager;

    public RealTimeHistoryAdapter(Context con, List<RealTimeProtectBoostAppBean> list) {
        this.inflater = LayoutInflater.from(con);
        // Fetched once in the constructor and reused for every icon request.
        this.packageManager = con.getPackageManager();
        this.appList = list;
        this.context = con;
        this.dataManager = new AppItemQuery();
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Final, so the checkbox listener created below acts on this row's app even after the view
        // is recycled. A new listener replaces it on the next bind.
        final RealTimeProtectBoostAppBean app = appList.get(i);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_real_time_protect_history, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.icon_image);
            holder.nameView = (TextView)convertView.findViewById(R.id.app_name);
            holder.speedView = (TextView)convertView.findViewById(R.id.speed_text);
            holder.checkBox = (CheckBox) convertView.findViewById(com.fentedex.netmaster.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(app.getAppName());
        // Joins the speed label, the formatted download speed and "/s". For example, a formatted
        // speed of "1.2 MB" is shown after the label as "1.2 MB/s".
        holder.speedView.setText(context.getString(R.string.speed) + FileSizeFormatter.formatFileSize(context, app.getDownSpeedLong()) + "/s");
        // drop the recycled row's listener so it does not fire for the previous app
        holder.checkBox.setOnCheckedChangeListener(null);
        // Shows the inverse of the ignore flag. An ignored app appears unticked.
        holder.checkBox.setChecked(!app.isIgnore());
        AppIconLoader.setImage(app.getPackageName(), packageManager, holder.iconView);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking removes the package's ignore entry, keyed by package name. Unticking
                // saves a new ignore record that wraps an IgnoreItem with that name.
                if (isChecked) {
                    IgnoreItem item = new IgnoreItem();
                    item.setPackagsname(app.getPackageName());
                    dataManager.deleteItem(item);
                } else {
                    IgnoreRecord item = new IgnoreRecord();
                    IgnoreItem ii = new IgnoreItem();
                    ii.setPackagsname(app.getPackageName());
                    item.setPackageinfo(ii);
                    dataManager.saveItem(item);
                }
                // Keeps the bean in step with the store, so a later rebind of this row restores
                // the same box state.
                app.setIgnore(!isChecked);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView speedView;
        CheckBox checkBox;
    }
}
