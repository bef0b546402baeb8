/*
 * Shows a list of battery-saver apps as one list row that holds a nested expandable grid. getCount
 * always reports one row. getView inflates that row or reuses it, hides the plain content section
 * and the first-item spacer, and attaches a grid adapter that is built once from the list given to
 * the constructor. recycle empties that same list in place.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.view.ExpandGridView;

import java.util.List;

public class BatterySaverAdapter2 extends BaseAdapter {

	private Context mContext;
	private BatterySaverAppAdapter gridAdapter = null;
	private List<BatterySaverAppBean>  batterySaverApps;
	

	public BatterySaverAdapter2(Context context,List<BatterySaverAppBean>  batterySaverApps) {
		this.batterySaverApps = batterySaverApps;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Always one row, because every app is shown inside the grid and not as its own list row.
		return 1;
	}

	@Override
	public BatterySaverAppBean getItem(int position) {
		// Returns null when there is no list or the position is past its end, for example position
		// 0 on an empty list.
		if(batterySaverApps==null||position>=batterySaverApps.size())
			return null;
		return batterySaverApps.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {


		BatterySaverAppBean currentItem = getItem(position);
		if(view==null){
			view = ((LayoutInflater) viewGroup.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.battery_saver_item, null);
		}
		
		View ContentLayout = view.findViewById(R.id.grid_layout);
		ContentLayout.setVisibility(View.VISIBLE);
		view.findViewById(R.id.content_layout).setVisibility(View.GONE);
		ExpandGridView gridView = (ExpandGridView)view.findViewById(R.id.grid_view);
		gridView.setVisibility(View.VISIBLE);
		// The grid adapter is created on the first getView and kept, so later calls attach the
		// same instance to whichever row view is in use.
		if(gridAdapter == null){
			
			gridAdapter = new  BatterySaverAppAdapter(mContext,batterySaverApps);
			
		}

		gridView.setAdapter(gridAdapter);
		view.findViewById(R.id.first_item_margin_view).setVisibility(View.GONE);
		view.findViewById(R.id.item_margin_view).setVisibility(View.VISIBLE);

	
		return view;
	}


	/**
	 * Clears the caller's list object in place instead of dropping the reference.
	 */
	public void recycle() {
		if(batterySaverApps!=null){
			batterySaverApps.clear();
		}
	}
	

	
}
