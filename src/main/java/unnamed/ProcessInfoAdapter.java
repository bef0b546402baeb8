/*
 * Lists running app process groups with icon, name, CPU and memory figures and an action button.
 * Groups of type 0 get a green stop button that opens the app's installed-details screen and logs
 * a Flurry event. Other types get a grey, inert system label. Each holder remembers its current
 * group, so the click handler and late icon callbacks both act on the item shown now. Icons are
 * applied through a Handler post, and only while the package still matches.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import java.util.List;

public class ProcessInfoAdapter extends BaseAdapter {
    List<AppProcessGroup> processes;
    Context context;
    /**
     * Created with the adapter, so posted icon updates run on that thread's looper.
     */
    private Handler handler = new Handler();
    String cpuFormat;
    String memFormat;

    public ProcessInfoAdapter(List<AppProcessGroup> processes,
                              Context context) {
        this.processes = processes;
        this.context = context;
        // Format strings are read once here rather than on each bind.
        this.cpuFormat = context.getResources().getString(R.string.cpu_percent);
        this.memFormat = context.getResources().getString(R.string.mem_string);
    }

    @Override
    public int getCount() {
        return processes.size();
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
        ProcessInfoViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_process_info, null);
            viewHolder = new ProcessInfoViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProcessInfoViewHolder) convertView.getTag();
        }
        viewHolder.fillView(processes.get(position));
        return convertView;
    }


    class ProcessInfoViewHolder implements AppIconLoader.IconLoadListener, View.OnClickListener {
        AppProcessGroup currentProcess;
        ImageView iconView;
        TextView nameText;
        Button actionButton;
        TextView cpuText;
        TextView memText;
        View sizeLayout;
        ColorStateList defaultTextColors;

        ProcessInfoViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.nativeAdIcon);
            nameText = (TextView) convertView.findViewById(R.id.nativeAdTitle);
            actionButton = (Button) convertView.findViewById(R.id.nativeAdCallToAction);
            // Captured before any bind changes the color, so system rows can return to the
            // layout's own colors.
            defaultTextColors = actionButton.getTextColors();
            cpuText = (TextView) convertView.findViewById(R.id.cpu_info);
            memText = (TextView) convertView.findViewById(R.id.mem_info);
            sizeLayout = convertView.findViewById(R.id.size_layout);
        }

        public void fillView(AppProcessGroup process) {
            currentProcess = process;
            AppIconLoader.setImage(process.getpName(), context.getPackageManager(), iconView, this);
            nameText.setText(process.getAppName());
            // When both values are zero there is nothing to show, so the whole size area is
            // hidden. If either is nonzero, both figures are shown.
            if (process.getPercentCPU() == 0 && process.getMemorySize() == 0) {
                sizeLayout.setVisibility(View.GONE);
            } else {
                sizeLayout.setVisibility(View.VISIBLE);
                cpuText.setText(String.format(cpuFormat, process.getPercentCPU()));
                // Memory size is divided by 1024 as a float before formatting, so 3072 becomes
                // 3.0.
                memText.setText(String.format(memFormat, process.getMemorySize() / 1024f));
            }

            if (process.getType() == 0) {
                actionButton.setText(R.string.stop_app);
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(R.drawable.shape_green_bg);
                // The holder is the listener, so a click reads currentProcess and follows any
                // rebinding.
                actionButton.setOnClickListener(this);
            } else {
                actionButton.setBackgroundResource(R.drawable.shape_gray3_bg);
                actionButton.setTextColor(defaultTextColors);
                actionButton.setText(R.string.system);
                // Clearing the listener stops a recycled row that used to be a stop button from
                // still responding.
                actionButton.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
            ApplicationEx.showInstalledAppDetails(context, currentProcess.getpName(), 1);
            FlurryAgent.logEvent("实时进程--停止");
        }

        @Override
        public void onIconLoaded(final String packageName, final Bitmap icon) {
            // Results for a package other than the current one are dropped before posting.
            if (currentProcess == null || packageName == null
                    || !packageName.equals(currentProcess.getpName())) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because the row may be rebound before the
                    // post runs.
                    if (currentProcess == null || packageName == null
                            || !packageName.equals(currentProcess.getpName())) {
                        return;
                    }
                    iconView.setImageBitmap(icon);
                }
            });

        }


    }

}
