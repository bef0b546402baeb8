/*
 * Lists process entries with an icon, app name, CPU percentage and memory figure, each with a
 * checkbox. Checking a row removes its package from the ignore store kept by AppItemQuery.
 * Unchecking it saves an ignore record. Either way the new state is copied into the entry's check
 * flag. Icons load asynchronously and are applied through the adapter's Handler, only while the
 * holder still shows the same package.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.List;

public class ProcessInfoAdapter2 extends BaseAdapter {

    private List<AppProcessInfo> items;
    private Context context;
    private AppItemQuery boostDao;

    /**
     * Created on the constructing thread's looper. Icon callbacks post here, so the ImageView is
     * updated on that thread.
     */
    private Handler handler = new Handler();

    public ProcessInfoAdapter2(Context context, List<AppProcessInfo> list) {
        this.items = list;
        this.context = context;
        this.boostDao = new AppItemQuery();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_process__info_boost, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fillView(items.get(position));
        return convertView;
    }

    class ViewHolder implements AppIconLoader.IconLoadListener {
        ImageView iconView;
        TextView titleView;
        TextView cpuView;
        TextView memView;
        CheckBox checkBox;
        AppProcessInfo processInfo;

        ViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.nativeAdIcon);
            titleView = (TextView) view.findViewById(R.id.nativeAdTitle);
            cpuView = (TextView) view.findViewById(R.id.cpu_info);
            memView = (TextView) view.findViewById(R.id.mem_info);
            checkBox = (CheckBox) view.findViewById(com.fentedex.netmaster.R.id.checkbox);
        }

        public void fillView(AppProcessInfo pi) {
            processInfo = pi;
            // Requests the icon with this holder as the listener. The bitmap is applied later in
            // onIconLoaded if the holder still shows the same package.
            AppIconLoader.setImage(processInfo.getpName(), context.getPackageManager(), iconView, this);
            titleView.setText(processInfo.getAppName());
            cpuView.setText(processInfo.getPercentCPU() + "%");
            // Divides the memory value by 1024 and shows one decimal: 51200 becomes 50.0 and is
            // shown as "50.0M". String.format uses the default locale, so the decimal separator
            // can differ.
            memView.setText(String.format("%.1fM", processInfo.getMemorySize() / 1024f));

            // Installed before the setChecked calls below. Those calls therefore run this listener
            // whenever they change the box state, writing to the store for the process just bound.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (processInfo != null) {
                        if (b) {
                            IgnoreItem ignoreItem = new IgnoreItem();
                            ignoreItem.setPackagsname(processInfo.getpName());
                            // The delete is keyed only by package name, so an IgnoreItem holding
                            // just that name is enough.
                            boostDao.deleteItem(ignoreItem);
                        } else {
                            // unchecked apps go to the ignore list
                            if (!TextUtils.isEmpty(processInfo.getpName())) {
                                // An ignore record is saved only when the package name is
                                // non-empty. The check flag below is updated in both cases.
                                IgnoreRecord ignoreRecord = new IgnoreRecord();
                                IgnoreItem ignoreItem = new IgnoreItem();
                                ignoreItem.setPackagsname(processInfo.getpName());
                                ignoreRecord.setPackageinfo(ignoreItem);
                                boostDao.saveItem(ignoreRecord);
                            }
                        }

                        processInfo.setCheck(b);
                    }
                }
            });
            // Type 1 rows hide the box and force it unchecked. Because the listener is already
            // attached, that change runs it, which clears the process's check flag before the next
            // line reads isCheck.
            if (pi.getType() == 1) {
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
            checkBox.setChecked(pi.isCheck());
        }

        @Override
        public void onIconLoaded(final String packageName, final Bitmap bitmap) {
            // Matched both before posting and inside run, since the holder may be rebound to
            // another process while the runnable waits in the queue.
            if (processInfo != null && packageName != null && packageName.equals(processInfo.getpName())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (processInfo != null && packageName.equals(processInfo.getpName())) {
                            iconView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }
}
