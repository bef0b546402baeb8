/*
 * Lists apps with a notification toggle drawn as a TextView background: the checked drawable when
 * the item is enabled, the unchecked one otherwise. Rows are recycled, but child views are looked
 * up again on each bind. The item's value field serves as the package name for the icon.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.List;

public class NotificationSettingAdapter extends BaseAdapter {
    private List<NamedFlagItem> items;
    private Context context;
    private PackageManager packageManager;

    public NotificationSettingAdapter(Context context, List<NamedFlagItem> items) {
        this.context = context;
        this.items = items;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // No item or id is exposed; positions are the only link to the list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notification_setting_item, null);
        }

        NamedFlagItem item = items.get(i);
        ImageView appIcon = (ImageView)convertView.findViewById(R.id.app_icon);
        TextView checkBox = (TextView)convertView.findViewById(R.id.check_box);
        TextView appName = (TextView) convertView.findViewById(R.id.app_name);

        appName.setText(item.name);
        AppIconLoader.setImage(item.value,packageManager,appIcon);

        // Both branches set the background, so a recycled row never keeps the previous state.
        if (item.enabled) {
            checkBox.setBackgroundResource(R.drawable.checked);
        } else {
            checkBox.setBackgroundResource(R.drawable.checkbox_notification);
        }
        return convertView;
    }
}
