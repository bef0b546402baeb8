/*
 * Shows up to three battery-saver app rows, each with the app's installed label, its formatted
 * traffic and an icon. getView reuses row views through ViewHolder, and fillView resolves the
 * label through a PackageManager that is fetched on first use and then shared by all holders.
 * Icons arrive asynchronously through onIconLoaded, which posts to the adapter's Handler. The
 * bitmap is applied only if the holder is still bound to the same package.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;

import java.util.List;

public class BatterySaverAdapter extends BaseAdapter {

    private List<BatterySaverAppBean> apps;
    private Context context;
    private PackageManager packageManager;
    /**
     * Bound to the looper of the thread that constructs the adapter, so setImageBitmap in
     * onIconLoaded runs on that thread rather than the loader's.
     */
    private final Handler handler = new Handler();

    public BatterySaverAdapter(Context context, List<BatterySaverAppBean> list) {
        this.context = context;
        this.apps = list;
    }

    @Override
    public int getCount() {
        // Caps the list at three rows: a list of 5 apps shows 3 and a list of 2 shows 2, so
        // getView is never asked for a position past 2.
        return apps.size() <= 3 ? apps.size() : 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_screen_lock_function, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fillView(apps.get(position));

        return convertView;
    }

    class ViewHolder  implements AppIconLoader.IconLoadListener{
        BatterySaverAppBean appInfo;
        TextView nameView;
        TextView sizeView;
        ImageView iconView;

        ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            sizeView = (TextView) view.findViewById(R.id.tv_flow_size);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
        }

        public void fillView(BatterySaverAppBean app) {
            this.appInfo = app;
            if (appInfo != null) {
                ApplicationInfo ai;
                if (packageManager == null)
                    packageManager = context.getPackageManager();
                try {
                    ai = packageManager.getApplicationInfo(appInfo.packageName, PackageManager.GET_META_DATA);
                    // Overwrites the bean's own name with the installed label. If the package is
                    // not found, the exception is printed and the name already in the bean is
                    // shown unchanged.
                    this.appInfo.name = ai.loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                nameView.setText(appInfo.name);
                sizeView.setText(FileSizeFormatter.formatFileSize(context, appInfo.traffic));
                // Passes this holder as the listener, so the icon arrives later through
                // onIconLoaded rather than being set here.
                AppIconLoader.setImage(appInfo.packageName, packageManager, iconView, this);
            }
        }

        @Override
        public void onIconLoaded(final String packageName, final Bitmap bitmap) {
            // Checked before posting and again inside run, because a recycled holder can be
            // rebound to another app between the callback and the posted runnable. The second
            // check drops a stale bitmap instead of putting it on the wrong row.
            if (appInfo != null && packageName != null && packageName.equals(appInfo.packageName)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appInfo != null && packageName != null && packageName.equals(appInfo.packageName)) {
                            iconView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }
}
