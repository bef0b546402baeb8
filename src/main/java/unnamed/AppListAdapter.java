/*
 * Binds a list of AppInfo rows to one of two row layouts, chosen once by the mode passed to the
 * constructor. Mode 0 uses white_list_item rows, whose button calls listener.delete. Mode 1 uses
 * nowhite_list_item rows, whose button calls listener.add. Each row view keeps its holder in its
 * tag. fillView starts an asynchronous icon load, sets the type label and sets the display name. A
 * click hands the row's AppInfo to the hosting AppIgnoreListActivity through setAPP before the
 * listener is called, so the context must be that activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.AppIgnoreListActivity;

import java.util.List;

public class AppListAdapter extends BaseAdapter{
	
	/**
	 * The row buttons call this without a null check, so setListener must be called before any
	 * button can be clicked.
	 */
	private AppListListener listener;
	
	public void setListener(AppListListener listener) {
		this.listener = listener;
	}

	private Context context;
	private List<AppInfo> items;
	/**
	 * Created on the thread that builds the adapter, so icon callbacks from the loader are posted
	 * back to that thread's looper before touching an ImageView.
	 */
	private Handler handler = new Handler();
	/**
	 * Selects the row layout and the button action, and is fixed for the adapter's life. That way
	 * every recycled view's tag holds the matching holder type.
	 */
	private int mode;
	
	public AppListAdapter(Context context,List<AppInfo> items,int mode) {
		this.context = context;
		this.items = items;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return items == null?0:items.size();
	}
	
	@Override
	public Object getItem(int index) {
		return items == null?null:items.get(index);
	}
	
	@Override
	public long getItemId(int index) {
		return index;
	}
	
	
	@Override
	public View getView(int index,View recycleView,ViewGroup parent) {
		// Inflates and tags a new row only when no recycled view is offered; otherwise it reuses
		// the holder stored in the recycled view's tag.
		if(mode == 0){
			WhiteListHolder holder;
			if(recycleView == null){
				LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	recycleView = inflater.inflate(R.layout.white_list_item,null);
		    	holder = new WhiteListHolder(recycleView);
		    	recycleView.setTag(holder);
			}else{
				holder = (WhiteListHolder) recycleView.getTag();
			}
	    	
	    	holder.fillView((AppInfo)getItem(index),index);
		}else 
		if(mode == 1){
			NoWhiteListHolder holder;
			if(recycleView == null){
				LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	recycleView = inflater.inflate(R.layout.nowhite_list_item,null);
		    	holder = new NoWhiteListHolder(recycleView);
		    	recycleView.setTag(holder);
			}else{
				holder = (NoWhiteListHolder) recycleView.getTag();
			}
			holder.fillView((AppInfo)getItem(index),index);
		}else{
			recycleView = null;
		}
    	return recycleView;
	}
	
	/**
	 * Holds the row's views and the item currently bound, so a late icon callback can be matched
	 * against the package now shown.
	 */
	class WhiteListHolder implements AppIconLoader.IconLoadListener{
		AppInfo item;
		ImageView icon;
		TextView nameView;
		TextView diffView;
		View okLayout;
		
		WhiteListHolder(View parent) {
			icon = (ImageView)parent.findViewById(R.id.white_list_item_icon);
			nameView = (TextView)parent.findViewById(R.id.white_list_item_text_name);
			diffView = (TextView)parent.findViewById(R.id.white_list_item_text_diff);
    		okLayout = parent.findViewById(R.id.white_list_item_ok_layout);
		}
		
		public void fillView(AppInfo item,int index) {
			this.item = item;			
			AppIconLoader.setImage(item.getpName(), context.getPackageManager(), icon,this);
			// Reset to visible first, because a recycled view may still have the button hidden
			// from an earlier type 1 row.
			okLayout.setVisibility(View.VISIBLE);
			// Type 1 gets the system label and no button, type 2 the user label, and -1 a blank
			// label. Any other value leaves whatever label the recycled view had.
			if(item.getType() == 1){
				diffView.setText(R.string.system_task);
				okLayout.setVisibility(View.GONE);
			}
			if(item.getType() == 2){
				diffView.setText(R.string.user_task);
			}
			if(item.getType() == -1){
				diffView.setText("");
			}
			// Falls back to the raw package name when no display name is found for the package.
			String name = AppRunningUtils.getNameByPackage(context, item.getpName());
			if(name != "" && name != null)
				nameView.setText(name);
			else
				nameView.setText(item.getpName());
			// The item and index are stored on the views, so the click handler reads the clicked
			// row's data from the view rather than from a holder that may since be rebound.
			okLayout.setTag(item);
			nameView.setTag(Integer.valueOf(index));
			okLayout.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				View parent = (View) v.getParent();
    				notifyDataSetChanged();
    				AppInfo tmp = (AppInfo) v.getTag();
    				((AppIgnoreListActivity)context).setAPP(tmp);
    				listener.delete();
    			}
    		});
		}
		
		@Override
		public void onIconLoaded(final String packageName, final Bitmap bitmap) {
			// Drops icons that arrive for a package this holder no longer shows, which happens
			// when the row was recycled while loading. The test is repeated inside the runnable
			// because the holder can be rebound between post and run.
			if(item == null || packageName == null || !packageName.equals(item.getpName())){
				return;
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(item == null || !packageName.equals(item.getpName()))
						return;
					icon.setImageBitmap(bitmap);
					
				}
			});
			
		}
	}
	
	/**
	 * Same binding as WhiteListHolder, except that the button is never hidden and a click calls
	 * listener.add instead of delete.
	 */
	class NoWhiteListHolder implements AppIconLoader.IconLoadListener{
		AppInfo item;
		ImageView icon;
		TextView nameView;
		TextView diffView;
		View okLayout;
		
		NoWhiteListHolder(View parent) {
			icon = (ImageView)parent.findViewById(R.id.nowhite_list_item_icon);
			nameView = (TextView)parent.findViewById(R.id.nowhite_list_item_text_name);
			diffView = (TextView)parent.findViewById(R.id.nowhite_list_item_text_diff);
    		okLayout = parent.findViewById(R.id.nowhite_list_item_ok_layout);
		}
		
		public void fillView(AppInfo item,int index) {
			this.item = item;			
			AppIconLoader.setImage(item.getpName(), context.getPackageManager(), icon,this);
			if(item.getType() == 1){
				diffView.setText(R.string.system_task);
			}
			if(item.getType() == 2){
				diffView.setText(R.string.user_task);
			}
			if(item.getType() == -1){
				diffView.setText("");
			}
			String name = AppRunningUtils.getNameByPackage(context, item.getpName());
			if(name != "" && name != null)
				nameView.setText(name);
			else
				nameView.setText(item.getpName());
			okLayout.setTag(item);
			nameView.setTag(Integer.valueOf(index));
			okLayout.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				View parent = (View) v.getParent();
    				TextView nameView = (TextView)parent.findViewById(R.id.nowhite_list_item_text_name);
    				int index = (Integer) nameView.getTag();
    				notifyDataSetChanged();
    				AppInfo tmp = (AppInfo) v.getTag();
    				((AppIgnoreListActivity)context).setAPP(tmp);
    				listener.add();
    			}
    		});
		}
		
		@Override
		public void onIconLoaded(final String packageName, final Bitmap bitmap) {
			if(item == null || packageName == null || !packageName.equals(item.getpName()))
				return;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(item == null || !packageName.equals(item.getpName()))
						return;
					icon.setImageBitmap(bitmap);
					
				}
			});
		}
	}
	
	public interface AppListListener{
		void delete();
		void add();
	}
	
	/**
	 * The lock covers only the base call, which is reached both from the adapter's owner and from
	 * the row click handlers.
	 */
	@Override
	public synchronized void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
