/*
 * Shows a dialog for one app from the battery saver list with its icon, name, current memory use
 * and share of recorded battery consumption, and lets the user add the app to an ignore list. The
 * constructor only stores the context and the bean; views are looked up and filled in onCreate, so
 * the bean must be given before the dialog is shown. Tapping the add row dismisses the dialog,
 * saves an ignore record through AppItemQuery and then tells the optional DeleteItemListener to
 * drop the app.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;

import java.util.List;

public class BatterySaverDialog extends BaseDialog {
    private BatterySaverAppBean appBean = null;
    private ImageView titleImage;
    private TextView titleText;
    private TextView scaleText;
    private View addLayout;

    private Context context = null;

    /**
     * Package-private and may stay null, in which case the add action only saves the record.
     */
    DeleteItemListener listener = null;

    public BatterySaverDialog(Context context, BatterySaverAppBean appBean) {
        super(context, R.style.ProcessCleanDialog);
        // A transparent window background lets only the layout's own shape show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.appBean = appBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver_dialog);

        titleImage = (ImageView) findViewById(R.id.battery_saver_dialog_title_image);
        titleText = (TextView) findViewById(R.id.battery_saver_dialog_title_text);
        scaleText = (TextView) findViewById(R.id.battery_saver_dialog_scale_text);
        addLayout = (View) findViewById(R.id.battery_saver_dialog_add_layout);

        TextView tv_memory = (TextView) findViewById(R.id.memory_info);

        // A pid of -1 means no running process carries the package name, so memory shows N/A.
        int pid = findProcessId(appBean.packageName);
        if (pid == -1) {
            tv_memory.setText(getContext().getString(R.string.memory) + ": N/A");
        } else {
            long size = AppUtils.getMemorySizebyPid(context, pid);
            tv_memory.setText(getContext().getString(R.string.memory) + ": " + (Formatter.formatFileSize(context, size)));
        }

        AppIconLoader.setImage(appBean.packageName, context.getPackageManager(), titleImage);
        titleText.setText(appBean.name);

        // The row with uid -1 is read as the total across apps, the others as per-package totals.
        BatteryItemDao dao = (BatteryItemDao) DaoFactory.getInstance().createItemDao(1);
        BatteryItemBean selfbean = dao.findByPkgName(appBean.packageName);
        BatteryItemBean batteryBean = dao.findByPkgName("com.fentedex.battery");
        BatteryItemBean allBean = dao.findItemByUid(-1);
        if (allBean != null && selfbean != null) {
            float scale = 0;
            // Without a row for the battery package the share is own over total: 30 of 200 gives
            // 0.15, shown as 15.0 plus the percent string. With that row its consumption is taken
            // off the total first: 30 over 200 minus 50 gives 0.2, shown as 20.0. If that
            // difference is zero or less, scale stays 0.
            if (batteryBean == null) {
                scale = (float) selfbean.consumption / allBean.consumption;
            } else {
                if (allBean.consumption - batteryBean.consumption > 0) {
                    scale = (float) selfbean.consumption / (allBean.consumption - batteryBean.consumption);
                }
            }
            scaleText.setText(getContext().getString(R.string.consumption_rate) + " "
                    + String.format("%.1f", scale * 100)
                    + getContext().getString(R.string.percent));
        } else {
            // Either the total row or this app's own row is missing.
            scaleText.setText(getContext().getString(R.string.consumption_rate) + " " + "N/A");
        }

        addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                AppItemQuery query = new AppItemQuery();
                // The record holds the package name, the current time, a fixed description and
                // type 203, and is saved before the listener hears of it.
                IgnoreRecord record = new IgnoreRecord();
                record.setDescription("扫描添加");
                IgnoreItem item = new IgnoreItem();
                item.setPackagsname(appBean.packageName);
                record.setPackageinfo(item);
                record.setTimestamp(System.currentTimeMillis());
                record.setType(203);
                query.saveItem(record);
                // Called after the save so the caller can remove this bean from its list.
                if (listener != null) {
                    listener.delItem(appBean);
                }
            }
        });
    }

    /**
     * Walks every running process and keeps the pid of any whose process name equals the given
     * name; if several match, the last in list order wins, and -1 comes back when none match.
     */
    private int findProcessId(String name) {
        int pid = -1;
        ActivityManager am = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            pid = (name.equals(procInfo.processName)) ? procInfo.pid : pid;
        }
        return pid;
    }

    /**
     * Told which app was added to the ignore list.
     */
    public interface DeleteItemListener {
        public void delItem(BatterySaverAppBean appBean);
    }

    public void setListener(DeleteItemListener listener) {
        this.listener = listener;
    }
}
