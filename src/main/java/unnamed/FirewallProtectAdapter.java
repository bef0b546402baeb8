/*
 * Lists protected apps under one fixed header: position 0 is the header, and position n shows data
 * entry n-1. The data list is kept by reference from the constructor, so the caller's changes show
 * after notifyDataSetChanged. App rows load icons asynchronously through AppIconLoader and fill in
 * a missing app name from PackageManager. They show mobile data usage and pass remove taps to
 * RemoveProtectListener. The header shows how many entries the list holds.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.view.FontIconView;

import java.util.List;

public class FirewallProtectAdapter extends BaseAdapter {
    private Context context;
    private List<NetControlInfo> data;
    private PackageManager packageManager;
    private RemoveProtectListener listener;
    /**
     * Created with the constructing thread's looper, so icon callbacks are handed back to that
     * thread before touching views.
     */
    private Handler handler = new Handler();

    public FirewallProtectAdapter(Context context, List<NetControlInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The header is always counted, so an empty list still shows one row.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no entry; the rest shift back by one.
        return position == 0 ? null : data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            if (type == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.item_firewall_protect_log_header, parent ,false);
                view.setTag(new ProtectHeaderHolder(view));
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_firewall__recommend_app, parent, false);
                view.setTag(new ProtectItemHolder(view));
            }
        }

        if (type == 1) {
            ProtectHeaderHolder holder = (ProtectHeaderHolder) view.getTag();
            holder.fillView();
        } else {
            ProtectItemHolder holder = (ProtectItemHolder) view.getTag();
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            holder.fillView(data.get(position - 1), packageManager);
        }

        return view;
    }

    public void setListener(RemoveProtectListener listener) {
        this.listener = listener;
    }

    public interface RemoveProtectListener {
        void removeProtect(NetControlInfo info);
    }

    class ProtectItemHolder implements AppIconLoader.IconLoadListener, View.OnClickListener {
        ImageView icon;
        TextView label;
        TextView flow;
        View removeButton;
        NetControlInfo info;

        public ProtectItemHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            label = (TextView) view.findViewById(R.id.tv_label);
            flow = (TextView) view.findViewById(R.id.tv_flow);
            removeButton = view.findViewById(R.id.firewall_remove_protect);
        }

        public void fillView(NetControlInfo info, PackageManager packageManager) {
            this.info = info;
            if (packageManager != null) {
                AppIconLoader.setImage(info.getPkgname(), packageManager, icon, this);
            }

            // A name found here is written into the entry, so later binds skip the lookup. If the
            // package is not installed, the name stays null.
            if (info.appName == null) {
                try {
                    ApplicationInfo aInfo = packageManager.getApplicationInfo(info.getPkgname(), PackageManager.GET_ACTIVITIES);
                    info.appName = aInfo.loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            label.setText(info.appName);

            // Shows the entry's mobile data byte count as a readable size.
            String flowStr = FileSizeFormatter.formatFileSize(context, info.mobileData);
            flow.setText(flowStr);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.removeProtect(info);
            }
        }

        @Override
        public void onIconLoaded(final String pkgName, final Bitmap iconBitmap) {
            if (info != null) {
                if (pkgName != null && pkgName.equals(info.getPkgname())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            icon.setImageBitmap(iconBitmap);
                        }
                    });
                }
            }
        }
    }

    class ProtectHeaderHolder {
        public FontIconView icon;
        public TextView title;
        public TextView content;

        public ProtectHeaderHolder(View view) {
            icon = (FontIconView) view.findViewById(R.id.iv_img);
            title = (TextView) view.findViewById(R.id.tv_title);
            content = (TextView) view.findViewById(R.id.tv_content);
        }

        /**
         * The header uses a fixed icon at text size 36 (scaled pixels) and formats the current
         * data size into two lines of HTML content.
         */
        public void fillView() {
            icon.setBackgroundResource(R.drawable.shape_orang_cicle);
            icon.setText(context.getResources().getString(R.string.icon_screenlock_protect));
            icon.setTextSize(36);
            title.setText(context.getResources().getString(R.string.firewall_log_header_total));

            String result = context.getResources().getString(R.string.firewall_auto_add_protect_content, data.size());
            content.setText(Html.fromHtml(result));
            content.setLines(2);
        }
    }
}
