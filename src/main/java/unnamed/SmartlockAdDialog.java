package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;

/**
 * Promotion shown when the smart lock is being turned off: one LOCK_CLOSE ad with icon, title,
 * description and action. The card and the action open the app or its link; cancel only closes.
 */
public class SmartlockAdDialog extends BaseDialog implements View.OnClickListener {
    private static final String POSITION = "LOCK_CLOSE";

    private Context context;
    private AdItem ad;

    public SmartlockAdDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.dp2Px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_smartlock_ad, null), params);
        findViewById(R.id.layout_ad).setOnClickListener(this);
        findViewById(R.id.btn_action).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public void setData(AdItem ad) {
        this.ad = ad;
        LionAdHelper.inflateLionAdNoClick(findViewById(R.id.layout_ad), ad,
                (ImageView) findViewById(R.id.iv_app_icon), (TextView) findViewById(R.id.tv_app_title),
                (TextView) findViewById(R.id.tv_content), (TextView) findViewById(R.id.btn_action));
    }

    /**
     * Each show counts as one show of the ad.
     */
    @Override
    public void show() {
        super.show();
        if (ad != null) {
            AdManager adManager = AdManager.getInstance(context.getApplicationContext());
            adManager.onAdShowBegin(POSITION, ad.id);
            adManager.onAdShowSuccess(POSITION, ad);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.cancel_button && ad != null) {
            LionAdHelper.switchJumpApp(context, POSITION, ad);
        }
        dismiss();
    }
}
