/*
 * Shows a security-check list in which each row has a check name and a status slot. The slot holds
 * either an icon or a progress spinner, and the name is white while that check is running and gray
 * otherwise. The constructor records the screen size. Each time getView inflates a new row, it
 * measures the widest item name with a default Paint and uses that width to set a left margin,
 * which offsets the name block from the middle of the screen. Inflated rows keep their views in a
 * tagged holder for reuse.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.List;

public class SecurityCheckAdapter extends BaseAdapter {
    private List<SecurityCheckItem> items;
    private Context                 context;
    private int                     screenWidth;
    private int                     screenHeight;
    private float                   maxNameWidth;

    public SecurityCheckAdapter(Context context, List<SecurityCheckItem> items) {
        this.context = context;
        this.items = items;
        getScreenSie(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SecurityCheckItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call, but it is replaced by the tagged one when a view
        // is reused.
        SecurityCheckHolder holder = new SecurityCheckHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_security_check, null);
            holder.statusIcon = (TextView) convertView.findViewById(R.id.isFinish);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
            convertView.setTag(holder);
            // Recomputed on each fresh inflate. The list must be non-empty, because
            // measureMaxNameWidth reads element 0 first.
            maxNameWidth = measureMaxNameWidth(items);
            float minMargin = DensityUtil.dp2Px(24);
            // margin = half the screen width − 24dp − half of the widest name after dp2Px. For
            // example, on a 1080px-wide screen where dp2Px doubles its input, a width of 100 gives
            // 540 − 48 − 100 = 392.
            float margin = (screenWidth / 2 - minMargin - DensityUtil
                    .dp2Px((int) maxNameWidth) / 2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Clamped so the block is never placed closer to the left edge than the converted
            // 24dp.
            if (margin < minMargin)
                margin = minMargin;
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_check_list_info);
            params.leftMargin = (int) margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout.setLayoutParams(params);
        } else {
            holder = (SecurityCheckHolder) convertView.getTag();
        }

        if (!items.get(position).isTesting()) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.graywhite));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.nameText.setText(items.get(position).getName());
        // isFinish is an int code. 0 shows the exclamation icon and 1 shows the good icon. 9 shows
        // only the spinner. Any other value hides both, except on row 0, where the spinner is
        // shown.
        switch (items.get(position).isFinish()) {
            case 0:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setText(R.string.icon_firewall_exclamation_mark);
                break;
            case 1:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setText(R.string.icon_big_good);
                break;
            case 9:
                holder.statusIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
                if (position == 0) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Starts from the first name's width, so an empty list cannot be measured. Names are measured
     * at Paint's default text size, not at the row TextView's size.
     */
    private float measureMaxNameWidth(List<SecurityCheckItem> list) {
        Paint paint = new Paint();
        float maxWidth = paint.measureText(list.get(0).getName());
        for (int i = 1; i < list.size(); i++) {
            float width = paint.measureText(list.get(i).getName());
            if (maxWidth < width) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }


    static class SecurityCheckHolder {
        private TextView    statusIcon;
        private TextView    nameText;
        private ProgressBar progressBar;
    }

    /**
     * Fills screenWidth and screenHeight in pixels from the default display.
     */
    public void getScreenSie(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

}
