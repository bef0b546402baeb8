/*
 * Shows a read-only history of cleaned apps as item_clean_history rows. Each row shows the icon,
 * the name, an ignored marker, the mobile data used, the peak download speed and the block count.
 * getView reuses the holder kept in a recycled view's tag, and fillView fills every field from one
 * AppCleanInfo. Icons load through AppIconLoader, and their callbacks are posted to the Handler
 * created with the adapter.
 */
package unnamed;

import android.content.Context;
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

import java.util.List;

public class CleanHistoryAdapter extends BaseAdapter {
    Context context;
    List<AppCleanInfo> items;
    PackageManager packageManager;
    /**
     * Bound to the constructing thread's looper, so icon bitmaps are applied on that thread.
     */
    private Handler handler = new Handler();

    public CleanHistoryAdapter(Context context, List<AppCleanInfo> suspiciousApps) {
        this.context = context;
        this.items = suspiciousApps;
        // Looked up once here and shared by every icon load.
        packageManager = context.getPackageManager();
    }

    class CleanHistoryViewHolder implements AppIconLoader.IconLoadListener {
        /**
         * The item last bound, used to reject icon callbacks meant for a package this recycled
         * holder no longer shows.
         */
        AppCleanInfo item;
        ImageView icon;
        TextView nameView, speedView, dataView, blockTimesView, ignoreView;

        CleanHistoryViewHolder(View ancestorView) {
            icon = (ImageView) ancestorView.findViewById(R.id.iv_icon);
            nameView = (TextView) ancestorView.findViewById(R.id.tv_name);
            blockTimesView = (TextView) ancestorView.findViewById(R.id.block_times);
            speedView = (TextView) ancestorView.findViewById(R.id.max_download_speed);
            dataView = (TextView) ancestorView.findViewById(R.id.use_mobile_data);
            ignoreView = (TextView) ancestorView.findViewById(R.id.ignore_text);
        }

        public void fillView(AppCleanInfo item) {
            this.item = item;
            AppIconLoader.setImage(item.getpName(), packageManager, icon, this);
            // Cleared explicitly for rows that are not ignored, so a recycled view does not keep
            // the marker from a previous row.
            if (item.isIgnore()) {
                ignoreView.setText(R.string.ignored);
            } else {
                ignoreView.setText("");
            }
            dataView.setText(FileSizeFormatter.formatFileSize(context, item.getUseData()));
            // Speed is formatted with the same size formatter as data and then suffixed with "/s".
            speedView.setText(FileSizeFormatter.formatFileSize(context, item.getMaxDownloadSpeed())
                    + "/s");
            // Builds the block count text as the localized "blocked" string, a space, then the
            // count.
            blockTimesView.setText(context.getResources().getString(R.string.blocked) + " "
                    + item.getCleanTimes());
            nameView.setText(item.getName());
        }

        @Override
        public void onIconLoaded(final String packageName, final Bitmap bitmap) {
            // The package is checked only here, before posting; the runnable sets the bitmap
            // without checking again.
            if (item == null || packageName == null || !packageName.equals(item.getpName())) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    icon.setImageBitmap(bitmap);
                }
            });

        }
    }

    @Override
    public int getCount() {
        // Assumes a non-null list; unlike AppListAdapter, there is no null fallback.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the AppCleanInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppCleanInfo item = items.get(position);
        CleanHistoryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_clean_history, null);
            holder = new CleanHistoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CleanHistoryViewHolder) convertView.getTag();
        }
        holder.fillView(item);

        return convertView;
    }

}
