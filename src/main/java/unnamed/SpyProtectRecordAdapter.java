/*
 * Lists spy-protection records grouped by day, where the first row of a group can show a day
 * header counting that day's records of its type. getView compares each record with the one before
 * it to pick a header mode. RecordViewHolder.fillView applies that mode and calls
 * countRecordsOnDay, which scans the shared records list. Tapping a device row looks the device up
 * in DeviceDatabase by MAC and the activity's SSID, then opens one shared DeviceInfoDialog. The
 * dialog keeps the holder that opened it, so a remark edit relabels that row, and changes made in
 * the dialog are posted on EventBus.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SpyProtectActivity;
import com.fentedex.netmaster.database.DeviceBean;
import com.fentedex.netmaster.eventbus.message.EventDeviceInfoChanged;
import com.fentedex.netmaster.view.FontIconView;

import java.util.ArrayList;
import java.util.List;

public class SpyProtectRecordAdapter extends BaseAdapter {


	final SpyProtectActivity activity;
	final LayoutInflater inflater;
	/**
	 * Owned by the adapter. setData and addData copy the elements in, so later changes to the
	 * caller's list are not picked up.
	 */
	final List<SpyProtectRecord> records = new ArrayList<SpyProtectRecord>();
	private DeviceInfoDialog deviceDialog;
	public SpyProtectRecordAdapter(SpyProtectActivity activity) {
		this.activity=activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Replaces all contents. A null list leaves the adapter empty.
	 */
	public void setData(List<SpyProtectRecord> data){
		records.clear();
		addData(data);
	}
	public void addData(List<SpyProtectRecord> data){
		if(data!=null)
			records.addAll(data);
	}
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder viewHolder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_spy_protect_record, null);
			viewHolder = new RecordViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (RecordViewHolder) convertView.getTag();
		}
		
		// Header mode codes: 0 for the first row, 1 when the day differs from the previous row's
		// or the previous day is null, 2 for the same day and same type, and -1 for the same day
		// but a different type. For example, records on days X,X,X,Y with types 1,1,2,1 give 0, 2,
		// -1, 1.
		int lastState = 0;
		SpyProtectRecord current = records.get(position);
		if(position>0){
			SpyProtectRecord last = records.get(position-1);
			String lastDay = last.getRecordDay();
			if(lastDay!=null&&lastDay.equals(current.getRecordDay())){
				lastState = last.getRecordType()!=current.getRecordType()?-1:2;
			}else{
				lastState = 1;
			}
		}
		viewHolder.fillView(current, lastState);
		return convertView;
	}
	
	
	/**
	 * Caches one row's views and the record it currently shows. fillView reassigns record on every
	 * bind, so the click listener, which is set once, always acts on the row's current record.
	 */
	class RecordViewHolder{
		View rootView;
		
		View dayHeaderView;
		FontIconView deviceIcon;
		TextView recordTitleText;
		TextView dateText;
		
		View deviceItemView;
		ImageView deviceImage;
		TextView ipText;
		TextView categoryText;
		TextView vendorText;
		TextView deviceNameText;
		TextView findTimeText;
		ImageView unreadIcon;
		
		TextView connectRateText;
		
		View dividerView;
		SpyProtectRecord record;
		public RecordViewHolder(View convertView) {
			rootView = convertView;
			
			dividerView = convertView.findViewById(R.id.v_divider);
			
			dayHeaderView = convertView.findViewById(R.id.ll_day_header);
			deviceIcon = (FontIconView) convertView.findViewById(R.id.font_icon_title);
			recordTitleText = (TextView) convertView.findViewById(R.id.tv_record_title);
			dateText = (TextView) convertView.findViewById(R.id.tv_date);
			

			deviceItemView = convertView.findViewById(R.id.rl_item_device);
			deviceImage = (ImageView) convertView.findViewById(R.id.deviceimg);
			ipText = (TextView) convertView.findViewById(R.id.tv_ip);
			categoryText = (TextView) convertView.findViewById(R.id.deviceCategory);
			vendorText = (TextView) convertView.findViewById(R.id.vendor);
			deviceNameText = (TextView) convertView.findViewById(R.id.name);

			findTimeText = (TextView) convertView.findViewById(R.id.tv_find_time);

			unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread);
			
			connectRateText = (TextView) convertView.findViewById(R.id.tv_connect_rate);
			
			deviceItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(record!=null){
						// Only when the device exists for the current SSID does the tap open the
						// detail and mark the record read.
						DeviceBean deviceBean = DeviceDatabase.getInstance(activity).queryDeviceBean(record.getMac(),activity.getSSID());
						
						if(deviceBean!=null){
							showDeviceDetail(deviceBean,RecordViewHolder.this);
							// The read flag is stored on the record object, so it survives the row
							// being rebound from the list.
							record.setRead(true);
							unreadIcon.setVisibility(View.GONE);
						}
					}
				}

			});
		}
		
		/**
		 * Stores the remark on the record and redraws the category label with the same priority
		 * fillView uses: the remark first, then the custom category name, then the default name
		 * for the category.
		 */
		public void setRemark(String remark){
			
			if(record!=null){
				record.setRemark(remark);
				if(TextUtils.isEmpty(remark)){
					String customCategory = record.getCustomCategoryName();
					if(TextUtils.isEmpty(customCategory)){
						categoryText.setText(DeviceListAdapter.getCategoryName(record.getCategory()));
					}else{
						categoryText.setText(customCategory);
					}
				}else{
					categoryText.setText(record.getRemark());
				}
			}
		}
		
		public void fillView(SpyProtectRecord item,int type){
			this.record = item;
			if(record!=null){
				rootView.setVisibility(View.VISIBLE);
				int recordType = record.getRecordType();
				// Mode 2 hides the header and divider. Any other mode shows the header, and only
				// mode 1 (a new day) shows the divider.
				if(type == 2){
					dayHeaderView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				}else{
					dayHeaderView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(type==1?View.VISIBLE:View.GONE);
					
					// Number of records on this record's day that share its type.
					int titleCount = countRecordsOnDay(record.getRecordDay(), recordType);
					// Types 1 and 2 each have their own title string and icon color. Any other
					// type gets an empty title.
					if(recordType == 1){
						recordTitleText.setText(Html.fromHtml(activity.getString(R.string.device_protect_item_title_newdev, titleCount)));
						deviceIcon.setTextColor(0xffeba90b);
					}else if(recordType == 2){
						recordTitleText.setText(Html.fromHtml(activity.getString(R.string.device_protect_item_title_blackdev, titleCount)));
						deviceIcon.setTextColor(0xfff55223);
					}else{
						recordTitleText.setText("");
					}
					// Mode -1 shows a header for the new type without the date text.
					if(type==-1){
						dateText.setVisibility(View.GONE);
					}else{
						dateText.setVisibility(View.VISIBLE);
						dateText.setText(record.getFormatRecordDay(activity));
					}
				}
				
				// A last-connect time of zero is shown as blank text.
				if(record.getLastConnectTime() ==0){
					findTimeText.setText("");
				}else{
					// Type 1 uses the find-time string and every other type uses the
					// last-find-time string.
					findTimeText.setText(activity.getString(recordType == 1?R.string.device_protect_item_find_time:R.string.device_protect_item_last_find_time, record.getFormatLastConnectTime()));
				}
				
				unreadIcon.setVisibility(record.isRead()?View.GONE:View.VISIBLE);
				
				if(recordType == 2){
					connectRateText.setVisibility(View.VISIBLE);
					connectRateText.setText(Html.fromHtml(activity.getString(R.string.device_protect_item_connect_rate, record.getConnectRate())));
				}else{
					connectRateText.setVisibility(View.GONE);
				}
				
				// Element 0 is used as a string resource id for the category name. Elements 1 and
				// 2 are passed to setDeviceImage.
				Object[] attriObjects = DeviceListAdapter.getCategoryAttribute(record.getCategory());
				if(attriObjects!=null){
					if(TextUtils.isEmpty(record.getRemark())){
						String customCategory = record.getCustomCategoryName();
						if(TextUtils.isEmpty(customCategory)){
							categoryText.setText(activity.getString((Integer)attriObjects[0]));
						}else{
							categoryText.setText(customCategory);
						}
					}else{
						categoryText.setText(record.getRemark());
					}
					
					// Category 4 uses a fixed drawable instead of the attribute images.
					if(record.getCategory() == 4)
						deviceImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.windows));
					else
						DeviceListAdapter.setDeviceImage(activity, deviceImage, (Integer)attriObjects[1], (Integer)attriObjects[2]);
					String vendor = record.getVendor();
					if(vendor!=null){
						// Each removable word found in the vendor is deleted, then the result is
						// trimmed and wrapped in parentheses. For example, if " Inc" were in the
						// table, "Acme Inc" would become "(Acme)".
						String[] arr = DeviceVendorTable.removableWords;
						for(String str:arr){
							vendor = (vendor.contains(str)?vendor.replace(str, ""):vendor);
						}
					}
					if(vendor!=null){
						vendor = vendor.trim();
						vendor = "("+vendor+")";
						vendorText.setText(vendor);
					}else{
						vendorText.setText("");
					}
					// The MAC address is shown in the IP text view.
					ipText.setText(record.getMac());
					// Category 1 shows no device name.
					if(record.getCategory() == 1){
						deviceNameText.setText("");
					}else{
						deviceNameText.setText(record.getDisplayName());
					}
				}else{
					// With no category attributes the category text, image and vendor are cleared.
					categoryText.setText("");
					deviceImage.setImageDrawable(null);
					vendorText.setText("");
					ipText.setText(record.getMac());
					deviceNameText.setText(record.getDisplayName());
				}
			}else{
				rootView.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * The dialog and its listener are created once. The listener reads deviceDialog.holder when a
	 * callback fires, so a remark goes to whichever row opened the dialog last. While the dialog
	 * is showing, a second tap is ignored and does not replace its data.
	 */
	private void showDeviceDetail(DeviceBean bean, RecordViewHolder holder){
		if(bean!=null){
			if(deviceDialog == null){
				deviceDialog = new DeviceInfoDialog(activity);
				deviceDialog.setDeviceInfoListener(new DeviceInfoDialog.DeviceInfoListener() {
					
					@Override
					public void onDeviceRemarkSet(String remark) {
						FlurryAgent.logEvent("蹭网保护记录--修改备注名");
						EventBus.getDefault().post(new EventDeviceInfoChanged(deviceDialog.getData()));
						if(deviceDialog.holder!=null&&deviceDialog.holder instanceof RecordViewHolder){
							((RecordViewHolder)deviceDialog.holder).setRemark(remark);
						}
					}
					@Override
					public void onDeviceKnownChanged(int known) {
						FlurryAgent.logEvent("蹭网保护记录--"+DeviceListAdapter.getKnownActionLog(known));
						EventBus.getDefault().post(new EventDeviceInfoChanged(deviceDialog.getData()));
					}
				});
			}
			if(!deviceDialog.isShowing()){
				deviceDialog.setData(bean, activity.getSSID());
				deviceDialog.holder=holder;
				deviceDialog.show();
				FlurryAgent.logEvent("蹭网保护记录--设备详细");
			}
		}
	}
	
	/**
	 * Counts records with the given day and type. The scan stops at the first different day after
	 * a match, so it assumes same-day records are contiguous. A null or empty day gives 0. For
	 * days X,X,Y,X all of one type, counting X gives 2.
	 */
	private int countRecordsOnDay(String day,int type){
		int count = 0;
		if(!TextUtils.isEmpty(day)){
			for(SpyProtectRecord record:records){
				if(day.equals(record.getRecordDay())){
					if(record.getRecordType()==type)
						count++;
				}else{
					if(count>0)
						break;
				}
			}
		}
		return count;
	}
}
