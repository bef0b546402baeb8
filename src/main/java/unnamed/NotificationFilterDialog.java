/*
 * Lets the user tick apps in a grid and saves the ticked ones as the notification filter. Each
 * click flips an item's enabled flag and adds it to or removes it from selectedItems, a list the
 * caller passes in and so shares. OK joins the values of selectedItems into one string, saves it,
 * dismisses and calls SortListener.sortApp; Cancel only dismisses, but toggles already made stay
 * in both lists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import java.util.List;

public class NotificationFilterDialog extends BaseDialog {
	private GridView gridView;
	private List<NamedFlagItem> allItems;
	private List<NamedFlagItem> selectedItems;
	private Context context;
	private ApplicationEx app;
	private SortListener sortListener;
	private NotificationSettingAdapter gridAdapter;

	public NotificationFilterDialog(Context context, List<NamedFlagItem> allItems, List<NamedFlagItem> selectedItems, SortListener listener) {
		super(context, R.style.ProcessCleanDialog);
		this.context = context;
		// Requires the application context to be an ApplicationEx, or the cast throws.
		app = (ApplicationEx)context.getApplicationContext();
		this.allItems = allItems;
		this.selectedItems = selectedItems;
		this.sortListener = listener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notification_setting);

		gridView = (GridView) findViewById(R.id.apps);
		// The adapter holds the same item objects that clicks modify, so flipped flags show when
		// rows are redrawn.
		gridAdapter = new NotificationSettingAdapter(context, allItems);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new ItemClickListener());

		TextView ccloseTv = (TextView) findViewById(R.id.cancel_button);
		ccloseTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		TextView okTv = (TextView) findViewById(R.id.ok_button);
		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuilder selectedPackages = new StringBuilder("");
				// Each value is followed by a comma, so values "a" and "b" give "a,b,", and an
				// empty selection stores "".
				for (int i = 0; i < selectedItems.size(); i++) {
					selectedPackages.append(selectedItems.get(i).value).append(",");
				}
				// commit() finishes the write before sortApp runs, so the listener can read the
				// new value.
				app.getGlobalSettingPreference().edit().putString("notification_filter_app", selectedPackages.toString()).commit();

				dismiss();
				sortListener.sortApp();

			}
		});

	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {
		public ItemClickListener() {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (allItems.get(position).enabled) {
				allItems.get(position).enabled = false;
				selectedItems.remove(allItems.get(position));

				// Only the clicked row's check box is redrawn; the adapter is not notified.
				View cbView = view.findViewById(R.id.check_box);
				cbView.setBackgroundResource(R.drawable.checkbox_notification);
			} else {
				allItems.get(position).enabled = true;
				selectedItems.add(allItems.get(position));

				View cbView = view.findViewById(R.id.check_box);
				cbView.setBackgroundResource(R.drawable.checked);
			}

		}
	}

	public interface SortListener {
		public void sortApp();
	}

}
