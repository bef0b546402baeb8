/*
 * Shows per-app network activity rows: icon, name, an ignored marker, download and upload speed
 * text and a count of TCP connections. Each holder remembers the AppInfo it was last bound to.
 * Icons requested from AppIconLoader come back through onIconLoaded, which posts to the adapter's
 * Handler. Any icon whose package no longer matches the holder's item is dropped, so a recycled
 * row never shows another app's icon.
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

public class NetworkSpeedAdapter extends BaseAdapter {
    
    Context context;
    List<AppInfo> speeds;
    PackageManager packageManager;
    /**
     * Bound to the looper of the thread that builds the adapter. onIconLoaded posts here so the
     * ImageView is touched on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set once: 5 for a reversed layout, 3 otherwise. fillView uses it as a Gravity value, where 3
     * is Gravity.LEFT and 5 is Gravity.RIGHT. Speed text therefore aligns right in reversed
     * layouts and left otherwise.
     */
    private int columnCount = 3;
    
    public NetworkSpeedAdapter(Context context,List<AppInfo> appSpeeds){
        this.context = context;
        this.speeds = appSpeeds;
        this.packageManager = context.getPackageManager();
        columnCount = LayoutUtils.isLayoutReverse(context)?5:3;
    }

	@Override
	public int getCount() {
		return speeds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AppInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        NetworkSpeedViewHolder viewHolder ;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_network_speed, null);
            viewHolder = new NetworkSpeedViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (NetworkSpeedViewHolder) convertView.getTag();
        }
        viewHolder.fillView(speeds.get(position));
		return convertView;
	}
	
	class NetworkSpeedViewHolder implements AppIconLoader.IconLoadListener{
		
		AppInfo currentItem;
		ImageView iconView;
		TextView nameText;
		TextView speedText;
		TextView ignoreText;
        TextView uploadSpeedText;
        TextView connectCountText;

		NetworkSpeedViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            speedText = (TextView) convertView.findViewById(R.id.tv_flow_size);
            ignoreText = (TextView) convertView.findViewById(R.id.ignore_text);
            uploadSpeedText = (TextView) convertView.findViewById(R.id.tv_flow_size_upload);
            connectCountText = (TextView) convertView.findViewById(R.id.network_connect_count);
		}
		
		public void fillView(AppInfo entry) {
			// Recorded before the icon request, so onIconLoaded can tell whether a result still
			// belongs to this row.
			this.currentItem = entry;
			AppIconLoader.setImage(entry.getpName(),packageManager,iconView, this);
			if(entry.isIgnoreApp()){
				ignoreText.setText(R.string.ignored);
			}else{
				// Cleared explicitly so a recycled row does not keep the marker.
				ignoreText.setText("");
			}
            speedText.setGravity(columnCount);
            uploadSpeedText.setGravity(columnCount);
            speedText.setText(entry.getDownSpeed());
            uploadSpeedText.setText(entry.getUpSpeed());
			nameText.setText(entry.getName());
            // Sums established and listening TCP counts. For example, 4 + 1 shows 5, formatted for
            // the locale.
            connectCountText.setText(AppRunningUtils.formatNumber(context,entry.getTcpEstablishedCount() + entry.getTcpListenCount()));
		}

		@Override
		public void onIconLoaded(final String packageName, final Bitmap icon) {
			// Stale results are dropped here, before anything is posted.
			if (currentItem == null || packageName == null || !packageName.equals(currentItem.getpName())) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the holder may be rebound to another app between post
					// and run.
					if (currentItem == null || !packageName.equals(currentItem.getpName())) {
						return;
					}
					iconView.setImageBitmap(icon);
				}
			});
			
		}
		
		
	}

}
