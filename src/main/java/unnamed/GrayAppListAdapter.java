/*
 * Lists gray-listed apps as item_gray_list rows, each with an eye toggle that switches the app
 * between the stop and not-stop states. A toStop value of 0 shows the eye icon; any other value
 * shows eye_off. A click updates the list entry in memory and refreshes the button. It deletes the
 * gray-list entry through GrayListManager, then saves or deletes an ignore record through
 * AppItemQuery. It writes the new toStop value back with CleanGrayAppInfoDao and shows a toast
 * naming the app. Icons load asynchronously and are posted to the adapter's Handler.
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
import android.widget.Toast;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.dao.CleanGrayAppInfoDao;
import com.fentedex.netmaster.view.RedTipFontIconView;

import java.util.List;

public class GrayAppListAdapter extends BaseAdapter {
    Context context;
    List<CleanPackageItem> items;
    PackageManager packageManager;
    /**
     * Bound to the constructing thread's looper; icon callbacks are applied through it.
     */
    private Handler handler = new Handler();

    public GrayAppListAdapter(Context context, List<CleanPackageItem> suspiciousApps) {
        this.context = context;
        this.items = suspiciousApps;
        packageManager = context.getPackageManager();
    }

    class GrayAppViewHolder implements AppIconLoader.IconLoadListener {
        CleanPackageItem item;
        ImageView icon;
        TextView nameView, speedView, dataView, blockTimesView, ignoreView;
        /**
         * Toggle button that also shows a red tip marker while the item is unread.
         */
        RedTipFontIconView stopButton;

        GrayAppViewHolder(View ancestorView) {
            icon = (ImageView) ancestorView.findViewById(R.id.iv_icon);
            nameView = (TextView) ancestorView.findViewById(R.id.tv_name);
            blockTimesView = (TextView) ancestorView.findViewById(R.id.block_times);
            speedView = (TextView) ancestorView.findViewById(R.id.max_download_speed);
            dataView = (TextView) ancestorView.findViewById(R.id.use_mobile_data);
            ignoreView = (TextView) ancestorView.findViewById(R.id.ignore_text);
            stopButton = (RedTipFontIconView) ancestorView.findViewById(R.id.choice_spinner);
        }

        public void fillView(final CleanPackageItem blockedItem) {
            this.item = blockedItem;
            // Only 0 counts as not stopped; every other value takes the eye_off branch.
            if (blockedItem.getToStop() == 0) {
                stopButton.setTextColor(0xFF80BD1E);
                stopButton.setText(R.string.eye);
            } else {
                stopButton.setTextColor(0xFFBCBCBC);
                stopButton.setText(R.string.eye_off);
            }
            // The red tip shows only for unread items; the click handler hides it but never
            // changes the stored read flag.
            if (blockedItem.isAlredyRead()) {
                stopButton.setShowRedTip(false);
            } else {
                stopButton.setShowRedTip(true, 10, 4);
            }
            // The listener captures the item bound in this call, and a new listener replaces it on
            // each rebind. A recycled row therefore always toggles the item it currently shows.
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no session can be created, the click does nothing at all, not even hiding
                    // the red tip.
                    DaoSession2 session = DaoManager.createDaoSession(context, true);
                    if (session != null) {
                        CleanGrayAppInfoDao dao = session.getCleanGrayAppInfoDao();
                        GrayListManager grayListManager = GrayListManager.getInstance(context);
                        AppItemQuery query = new AppItemQuery();
                        stopButton.setShowRedTip(false);
                        // Switching from 0 to 1 saves an ignore record with the current time, an
                        // empty description and type 204.
                        if (blockedItem.getToStop() == 0) {
                            blockedItem.setToStop(1);
                            stopButton.setTextColor(0xFFBCBCBC);
                            stopButton.setText(R.string.eye_off);
                            // Both directions remove the package from the gray list before the
                            // state is recorded.
                            grayListManager.deleteGrayListItem(blockedItem.getpName());
                            IgnoreRecord tmp = new IgnoreRecord();
                            tmp.setDescription("");
                            tmp.setTimestamp(System.currentTimeMillis());
                            tmp.setType(204);
                            IgnoreItem ignoreItem = new IgnoreItem();
                            ignoreItem.setPackagsname(blockedItem.getpName());
                            tmp.setPackageinfo(ignoreItem);
                            query.saveItem(tmp);
                            // Persists the same package, clean count and speed, 0 for the fourth
                            // value and toStop 1, and passes the read flag through unchanged.
                            dao.update(new CleanGrayAppInfo(blockedItem.getpName(), blockedItem.getCleanTimes(), blockedItem.getMaxDownloadSpeed(), 0l, 1, blockedItem.isAlredyRead()));
                            Toast.makeText(
                                    context,
                                    "" + String.format(context.getResources().getString(R.string.not_stop), blockedItem.getName()),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Switching back to 0 removes the ignore record matched by package
                            // name instead of saving one.
                            blockedItem.setToStop(0);
                            stopButton.setTextColor(0xFF80BD1E);
                            stopButton.setText(R.string.eye);
                            grayListManager.deleteGrayListItem(blockedItem.getpName());
                            IgnoreItem ignoreItem = new IgnoreItem();
                            ignoreItem.setPackagsname(blockedItem.getpName());
                            query.deleteItem(ignoreItem);
                            // Same write as the other branch, except that toStop becomes 0.
                            dao.update(new CleanGrayAppInfo(blockedItem.getpName(), blockedItem.getCleanTimes(), blockedItem.getMaxDownloadSpeed(), 0l, 0, blockedItem.isAlredyRead()));
                            Toast.makeText(
                                    context,
                                    "" + String.format(context.getResources().getString(R.string.stop), blockedItem.getName()),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
            // Icon loading starts after the listener is attached; the remaining fields are filled
            // as in CleanHistoryAdapter.
            AppIconLoader.setImage(blockedItem.getpName(), packageManager, icon, this);
            dataView.setText(FileSizeFormatter.formatFileSize(context, blockedItem.getUseData()));
            speedView.setText(FileSizeFormatter.formatFileSize(context, blockedItem.getMaxDownloadSpeed())
                    + "/s");
            blockTimesView.setText(context.getResources().getString(R.string.blocked) + " "
                    + blockedItem.getCleanTimes());
            nameView.setText(blockedItem.getName());
        }

        @Override
        public void onIconLoaded(final String packageName, final Bitmap bitmap) {
            // Ignores icons for a package other than the one now bound to this holder.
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
        // Assumes a non-null list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the CleanPackageItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrayAppViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gray_list, null);
            holder = new GrayAppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GrayAppViewHolder) convertView.getTag();
        }
        // The item is read after the holder is obtained, so new and recycled rows are bound the
        // same way.
        CleanPackageItem item = items.get(position);
        holder.fillView(item);
        return convertView;
    }

}
