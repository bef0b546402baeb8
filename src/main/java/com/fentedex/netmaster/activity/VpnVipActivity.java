/*
 * Sells VIP subscriptions through the Play Store billing service and shows the user's current VIP
 * state. onCreate finds the views, fills in default prices, binds the billing service and
 * registers for events. Once the service connects, getPrice runs on a worker thread and posts the
 * store prices back to the radio buttons through the shared handler. A buy click checks the user
 * with the order server (logging in first when no user id is stored), launches the buy intent, and
 * onActivityResult hands the returned order to verifyPurchase. EventNoAd events reaching
 * onEventMainThread redraw the screen as the purchase, trial or VIP layout.
 */
package com.fentedex.netmaster.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.anchorfree.hydrasdk.api.response.User;
import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.model.EmailMessage;
import unnamed.VipStatus;
import unnamed.VipManager;
import unnamed.VipUtils;
import unnamed.OrderServer;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import unnamed.LoadingDialog;
import unnamed.StickyEvent;
import com.fentedex.netmaster.popup.VpnVipMenu;
import unnamed.DensityUtil;
import com.fentedex.netmaster.manager.VipHintManager;
import com.fentedex.netmaster.utils.LogUtils;
import unnamed.NewUserRecorder;
import unnamed.ServerConfig;
import unnamed.ToastUtils;
import unnamed.StatusBarUtil;
import com.fentedex.netmaster.utils.EmailSender;
import unnamed.CryptoUtil2;
import com.fentedex.netmaster.view.ActionBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the buy, back and menu views, and as the VpnVipMenu callback for its
 * restore and email entries.
 */
public class VpnVipActivity extends BaseActivity implements View.OnClickListener, VpnVipMenu.VpnMenuCallback {
	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	private RadioGroup planGroup;
	private RadioButton monthRadio, quarterRadio, yearRadio;
	private Button getVipButton;
	private ActionBar actionBar;

	private View vipDetailLayout, vipViewLayout, vpnVipMenuLayout, sevenFreeLayout, vpnOtherLayout;
	private TextView remainDayText, planTypeText;
	private Button backButton;
	private VipHintManager vipHintManager;

	/**
	 * Created with the activity on the main thread, so getPrice, which runs on a worker thread,
	 * uses it to apply price texts on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Plan index read from the checked radio's tag; verifyBeforeBuying maps 0, 1 and 2 to the
	 * month, quarter and year products. It starts at 2 because initData checks the year radio
	 * before initListeners installs the change listener, so that first check never updates this
	 * field.
	 */
	private int selectedPlan = 2;
	/**
	 * Read from the "vpn_vip_seven_free" intent extra; it selects the trial layout and replaces
	 * any chosen plan with the tryout product at purchase time.
	 */
	private boolean isSevenFree = false;

	/**
	 * Null until the billing connection delivers its binder, and reset to null on disconnect;
	 * serviceBound records whether bindService accepted the request.
	 */
	com.a.a.a.a_2 billingService;
	boolean serviceBound = false;

	/**
	 * Default texts shown until getPrice replaces them with store values.
	 */
	private String monthPrice = "USD 11.99";
	private String quarterPrice = "USD 20.99";
	private String yearPrice = "USD 35.99";

	private String quarterMonthlyPrice = "USD 6.99";
	private String yearMonthlyPrice = "USD 2.99";

	/**
	 * Recomputed in getPrice from the store's micro amounts; see the worked example there.
	 */
	private String quarterDiscount = "62%";
	private String yearDiscount = "25%";

	/**
	 * Set only after a successful SKU query, so a failed query leaves the default texts on screen.
	 */
	boolean pricesLoaded = false;

	/**
	 * Blocks repeated buy taps; cleared when verifyBeforeBuying's callback returns.
	 */
	boolean isPurchasing = false;

	LoadingDialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vpn_vip);
		StatusBarUtil.translucentStatusBar(this);
		findViews();
		// initData must follow findViews because it touches the view fields, and initListeners
		// must follow initData so the initial year check does not reach the radio listener.
		initData();
		initListeners();
		// Bound only after the views exist, because the connect path ends in updatePriceTexts,
		// which writes to the radio buttons.
		bindBillingService();
		registerEvent(false);
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		dotsLayout = (LinearLayout) findViewById(R.id.layout_dot);
		planGroup = (RadioGroup) findViewById(R.id.radio_group_plan);
		monthRadio = (RadioButton) findViewById(R.id.radio_month);
		quarterRadio = (RadioButton) findViewById(R.id.radio_quarter);
		yearRadio = (RadioButton) findViewById(R.id.radio_year);
		getVipButton = (Button) findViewById(R.id.action_get_vpn_vip);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		vipDetailLayout = findViewById(R.id.layout_vip_detail);
		remainDayText = (TextView) findViewById(R.id.tv_vpn_vip_remain_day);
		planTypeText = (TextView) findViewById(R.id.tv_vpn_vip_plan_type);
		backButton = (Button) findViewById(R.id.action_back);
		vipViewLayout = findViewById(R.id.layout_vip_view);
		vpnVipMenuLayout = findViewById(R.id.layout_vpn_vip_menu);
		sevenFreeLayout = findViewById(R.id.layout_seven_free);
		vpnOtherLayout = findViewById(R.id.layout_vpn_other);
	}

	private void initData() {
		isSevenFree = getIntent().getBooleanExtra("vpn_vip_seven_free", false);
		yearRadio.setChecked(true);
		viewPager.setAdapter(new PlanPagerAdapter());
		vipHintManager = new VipHintManager();
		addDots();
		updateDots();
		// Shows the defaults at once; store prices replace them once the billing service answers.
		updatePriceTexts(true);
		refreshVipState();
	}

	private void initListeners() {
		getVipButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		vpnVipMenuLayout.setOnClickListener(this);
		actionBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				super.onPageSelected(arg0);
				updateDots();
			}
		});
		planGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				// Each radio's tag must hold an integer string, otherwise parseInt throws here.
				selectedPlan = Integer.parseInt(radioButton.getTag().toString());
			}
		});
	}

	private void bindBillingService() {
		// Kept in a field so onDestroy can unbind the same connection object.
		billingConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = com.a.a.a.a_2.a_3.asInterface(service);
				// Runs on a new thread so the remote SKU query stays off the main thread; getPrice
				// posts its UI work back through handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						getPrice();
					}
				}).start();
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
				// Passing false leaves the last shown prices unchanged.
				updatePriceTexts(false);
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package is needed because newer Android versions reject implicit intents
		// for bindService.
		serviceIntent.setPackage("com.android.vending");
		serviceBound = bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
	}

	private void addDots() {
		// Two dots, matching the two pages of PlanPagerAdapter.
		for (int i = 0; i < 2; i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dp2Px(8), DensityUtil.dp2Px(8));
			dot.setLayoutParams(lp);
			if (i != 0) {
				// Only the second dot gets margins; the params object is already attached, so
				// these changes still apply.
				lp.leftMargin = DensityUtil.dp2Px(8);
				lp.rightMargin = DensityUtil.dp2Px(8);
			}
			dot.setBackgroundResource(R.drawable.selector_dots_white);
			dotsLayout.addView(dot);
		}
	}

	private void updateDots() {
		// Enables only the dot for the current page; for example, page 1 enables the second dot
		// and disables the first.
		int position = viewPager.getCurrentItem() % 2;
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			dotsLayout.getChildAt(i).setEnabled(i == position);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_vpn_vip_menu:
			new VpnVipMenu(this).addVpnVipMenuCallBack(this).show(vpnVipMenuLayout);
			break;
		case R.id.action_get_vpn_vip:
			if(!isPurchasing) {
				isPurchasing = true;
				if (isSevenFree) {
					// Records a pending action with separate codes for the trial page and the
					// normal purchase page.
					NewUserRecorder.pendAction(ApplicationEx.getInstance(), 112);
				} else {
					NewUserRecorder.pendAction(ApplicationEx.getInstance(), 111);
				}
				showLoading();
				if (ServerConfig.getUserId(app) == 0) {
					//用户未登录
					VipManager.newInstance().login(new VipManager.LoginCallback() {
						@Override
						public void onSuccess(User user) {
							verifyBeforeBuying();
						}

						@Override
						public void onFailed(com.anchorfree.hydrasdk.exceptions.HydraException hydraException) {

						}
					});
					return;
				}
				verifyBeforeBuying();
			}

			break;
		case R.id.action_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the order server to check the user, then either treats the user as already VIP or opens
	 * the Play Store purchase for the chosen product.
	 */
	public void verifyBeforeBuying() {
		OrderServer.checkOrVerifyUserInfo(this, new OrderServer.UserInfoCallback() {

			@Override
			public void onSuccess(VipStatus vipInfo) {
				// The flag and dialog are reset first so the next tap works whichever branch
				// follows.
				isPurchasing = false;
				hideLoading();
				if (billingService != null) {
					// Status 1 is treated as already VIP: no purchase is started, and the posted
					// EventNoAd refreshes the layout instead.
					if (vipInfo.getStatus() == 1) {
						StickyEvent.postRemoteAndLoal(new EventNoAd(true), false);
					} else {
						String productId;
						// Any unexpected index falls back to the monthly product.
						switch (selectedPlan) {
							case 0:
								productId = "premium_month";
								FlurryAgent.logEvent("vip购买页-点击购买月套餐");
								break;
							case 1:
								productId = "premium_quarter";
								FlurryAgent.logEvent("vip购买页-点击购买季套餐");
								break;
							case 2:
								productId = "premium_year";
								FlurryAgent.logEvent("vip购买页-点击购买年套餐");
								break;
							default:
								productId = "premium_month";
								break;
						}
						// The trial offer overrides whichever plan radio is checked.
						if (isSevenFree) {
							productId = "premium_monty_tryout";
							FlurryAgent.logEvent("vip试用-点击购买试用");
						}
						try {
							// Requests a subscription buy intent with billing version 3 and an
							// empty developer payload; a response code of 0 means the intent can
							// be launched.
							Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), productId, "subs", "");
							int response = buyIntentBundle.getInt("RESPONSE_CODE");
							PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
							if (response == 0) {
								try {
									// Request code 4396 must match the check in onActivityResult.
									// The buying-from-GP flag is set only after the launch
									// succeeds, and is cleared in onActivityResult or after a
									// successful restore.
									startIntentSenderForResult(pendingIntent.getIntentSender(), 4396, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
									LogUtils.e("Network_Master","setIsBuyingFromGP:true");
									VipManager.setIsBuyingFromGP(app,true);
								} catch (IntentSender.SendIntentException e) {
									e.printStackTrace();
								}
							}

						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Without a connected billing service no purchase can start, so the user only
					// sees a failure toast.
					ToastUtils.showToast(VpnVipActivity.this, R.string.vpn_vip_get_failed);
				}
			}

			@Override
			public void onFailed() {
				isPurchasing = false;
				hideLoading();
				ToastUtils.showToast(VpnVipActivity.this, R.string.vpn_verify_user_info_error);
			}
		});

	}

	ServiceConnection billingConnection;

	/**
	 * Queries the three subscription SKUs, takes each product's price text and micro amount, and
	 * derives per-month prices and discounts. It always ends by posting a UI update, even when the
	 * service is missing or the query fails.
	 */
	public void getPrice() {
		if (billingService != null) {

			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add("premium_month");
			skuList.add("premium_quarter");
			skuList.add("premium_year");
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			try {
				Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "subs", querySkus);

				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> skus = skuDetails.getStringArrayList("DETAILS_LIST");
					// prices in micros
					long monthAmount = 0L;
					long quarterAmount = 0L;
					long yearAmount = 0L;
					String currency = "";
					// Each entry is a JSON string; malformed entries are skipped, and the currency
					// code comes from the last entry parsed.
					for (int i = 0; i < skus.size(); i++) {
						String sku = skus.get(i);
						try {
							JSONObject object = new JSONObject(sku);
							String productId = object.getString("productId");
							long amount = Long.parseLong(object.getString("price_amount_micros"));
							String price = object.getString("price");
							currency = object.getString("price_currency_code");

							switch (productId) {
								case "premium_month":
									monthPrice = price;
									monthAmount = amount;
									break;

								case "premium_quarter":
									quarterPrice = price;
									quarterAmount = amount;
									break;
								case "premium_year":
									yearPrice = price;
									yearAmount = amount;
									break;

								default:
									break;
							}


						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Integer math in micros, guarded against division by zero. With the defaults
					// (month 11,990,000, quarter 20,990,000): 100×20,990,000/3/11,990,000 gives
					// 58, so "58%"; a year of 35,990,000 gives 25, so "25%".
					if (monthAmount != 0L) {
						quarterDiscount = 100L * quarterAmount / 3L / monthAmount + "%";
						yearDiscount = 100L * yearAmount / 12L / monthAmount + "%";
					}

					DecimalFormat df = new DecimalFormat("######0.00");
					// Built from micros, for example year 35,990,000 / 1.2E07 = 2.999… gives
					// "3.00" and quarter 20,990,000 / 3E06 gives "7.00". A SKU absent from the
					// reply keeps amount 0 and shows "0.00".
					monthPrice = currency + " " + df.format(monthAmount / 1E06);
					quarterMonthlyPrice = currency + " " + df.format(quarterAmount / 3E06);
					yearMonthlyPrice = currency + " " + df.format(yearAmount / 1.2E07);
					LogUtils.d("af_vip", "success");
					pricesLoaded = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}


		}
		// Posted whether or not the query worked; with pricesLoaded false, updatePriceTexts leaves
		// the texts unchanged.
		handler.post(new Runnable() {
			@Override
			public void run() {
				updatePriceTexts(pricesLoaded);
			}
		});
	}

	private void updatePriceTexts(boolean hasInitRadios) {
		if (hasInitRadios && monthRadio != null && quarterRadio != null && yearRadio != null) {
			monthRadio.setText(getString(R.string.vpn_vip_monthly_plan, monthPrice));
			quarterRadio.setText(getString(R.string.vpn_vip_quarterly_plan, quarterMonthlyPrice));
			// Only the yearly string goes through Html.fromHtml, so its resource may carry markup
			// while the other two are set as plain text.
			yearRadio.setText(Html.fromHtml(getString(R.string.vpn_vip_yearly_plan, yearMonthlyPrice)));
		}
	}
	
	@Override
	public void vpnVipRestore() {
		FlurryAgent.logEvent("vip购买-点击restore");
		LogUtils.e("Network_Master","VpnVip -restore");
		showLoading();

		VipManager.newInstance().restore(this, billingService, new OrderServer.OrderCallback() {
			@Override
			public void onSuccess(VipStatus vipInfo) {
				hideLoading();
				LogUtils.e("Network_Master","VpnVip -restore SUCCESS("+vipInfo.getStatus()+")");
				VipManager.setIsBuyingFromGP(app,false);
				if (vipInfo.getStatus() == 1) {
					StickyEvent.postRemoteAndLoal(new EventNoAd(true), false);
					FlurryAgent.logEvent("vip购买-restore成功");
				}else{
					ToastUtils.showToast(VpnVipActivity.this, R.string.vpn_vip_restore_failed);
				}
			}
			
			@Override
			public void onFailed() {
				LogUtils.e("Network_Master","VpnVip -restore FAIL!");
				hideLoading();
				ToastUtils.showToast(VpnVipActivity.this, R.string.vpn_vip_restore_failed);
			}
		});

	}

	@Override
	public void vpnEmailUs() {
		final EmailMessage emailMessage = getEmailMessage();
		if (emailMessage.isInfoComplete()) {
			EmailSender emailSender = new EmailSender();
			emailSender.sendEmail(VpnVipActivity.this, emailMessage.getContent());
		} else {
			if (vipHintManager != null) {
				vipHintManager.showVipEmailInfoErrorDialog(this, new VipHintManager.VipHintListener() {
					@Override
					public void vpnVipRestore() {

					}

					@Override
					public void vpnVipEmailUs() {
						EmailSender emailSender = new EmailSender();
						emailSender.sendEmail(VpnVipActivity.this, emailMessage.getContent());

					}
				});
			}
		}
	}

	/**
	 * Two description pages, inflated on demand and removed when paged out; isViewFromObject
	 * compares by identity because instantiateItem returns the view itself as the key.
	 */
	private class PlanPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			if (position == 0) {
				view = View.inflate(VpnVipActivity.this, R.layout.item_vpn_vip_des_one, null);
			} else {
				view = View.inflate(VpnVipActivity.this, R.layout.item_vpn_vip_des_two, null);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!VipUtils.getIsVip(this)) {
			if (isSevenFree) {
				NewUserRecorder.pendAction(app, 55);
				FlurryAgent.logEvent("vip试用-展示");
			} else {
				NewUserRecorder.pendAction(app, 54);
				FlurryAgent.logEvent("vip购买页-展示");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterEvent();
		// Unbinds only when binding succeeded and the service is still connected, since
		// onServiceDisconnected nulls billingService.
		if (serviceBound) {
			if (billingService != null) {
				unbindService(billingConnection);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			if (requestCode == 4396) {
				LogUtils.e("Network_Master","setIsBuyingFromGP:false");
				VipManager.setIsBuyingFromGP(app,false);
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				data.getStringExtra("INAPP_DATA_SIGNATURE");
				if (responseCode == 0) {
					try {
						JSONObject jo = new JSONObject(purchaseData);
						String productId = jo.getString("productId");
						final String orderId = jo.getString("orderId");
						final String purchaseToken = jo.getString("purchaseToken");
						VipManager.setOrderId(app, orderId);
						VipManager.setOrderProductId(app, productId);
						VipManager.setOrderToken(app, purchaseToken);
						this.verifyPurchase(true, orderId, productId, purchaseToken);
		
					} catch (JSONException e) {
						LogUtils.d("AF_VIP", "Failed to parse purchase data.");
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Shows a verifying hint while VipManager checks the order. needErrorHint decides whether a
	 * failure opens the error dialog, whose retry calls this method again with the same arguments.
	 */
	private void verifyPurchase(final boolean needErrorHint, final String orderId, final String productId, final String purchaseToken) {
		LogUtils.e("Network_Master","checkVipInfo...");
		if(vipHintManager != null){
			vipHintManager.showVpnVipVerifyHint(this);
		}
		VipManager.newInstance().checkVipInfo(this, orderId, productId, purchaseToken, new VipManager.VipCallback() {

			@Override
			public void onSuccess(VipStatus vipInfo) {
				LogUtils.e("Network_Master","checkVipInfo SUCCESS!");
				// The stored order is cleared only after the server accepts it, so a failed check
				// leaves it saved.
				VipManager.setOrderId(app, "");
				VipManager.setOrderProductId(app, "");
				VipManager.setOrderToken(app, "");

				if(vipHintManager != null){
					vipHintManager.dismissVpnVipVerifyHint();
				}
				if (vipInfo.getStatus() == 1) {
					LogUtils.d("qwer","You have bought the "+ productId+". Excellent choice,adventurer!");
					StickyEvent.postRemoteAndLoal(new EventNoAd(true), false);

					switch (productId) {
						case "premium_month":
							FlurryAgent.logEvent("vip购买页-购买月套餐成功");
							break;
						case "premium_quarter":
							FlurryAgent.logEvent("vip购买页-购买季套餐成功");
							break;
						case "premium_year":
							FlurryAgent.logEvent("vip购买页-购买年套餐成功");
							break;
						case "premium_monty_tryout":
							FlurryAgent.logEvent("vip试用-购买试用成功");
							// A successful trial purchase sets both free-trial flags in
							// ServerConfig.
							ServerConfig.setIsgetUsedFreetrailFromServer(ApplicationEx.getInstance(), true);
							ServerConfig.setIsUsedFreetrail(ApplicationEx.getInstance(), true);
							break;
					}
				}
			}

			@Override
			public void onFailed() {
				if(vipHintManager != null){
					vipHintManager.dismissVpnVipVerifyHint();
				}
				LogUtils.e("Network_Master","checkVipInfo FAIL!");
				if (needErrorHint && vipHintManager != null) {
					vipHintManager.showVpnVipVerifyErrorHint(VpnVipActivity.this, new VipHintManager.VipHintListener() {
						@Override
						public void vpnVipRestore() {
							verifyPurchase(true, orderId, productId, purchaseToken);
						}
						@Override
						public void vpnVipEmailUs() {
							// Same email path as vpnEmailUs: send if complete, otherwise show the
							// info-error dialog, which still sends on request.
							final EmailMessage emailMessage = getEmailMessage();
							if (emailMessage.isInfoComplete()) {
								EmailSender emailSender = new EmailSender();
								emailSender.sendEmail(VpnVipActivity.this, emailMessage.getContent());
							} else {
								if (vipHintManager != null) {
									vipHintManager.showVipEmailInfoErrorDialog(VpnVipActivity.this, new VipHintManager.VipHintListener() {
										@Override
										public void vpnVipRestore() {

										}

										@Override
										public void vpnVipEmailUs() {
											EmailSender emailSender = new EmailSender();
											emailSender.sendEmail(VpnVipActivity.this, emailMessage.getContent());
										}
									});
								}
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Picks the VIP, trial or purchase layout from the stored VIP state and hides the menu for VIP
	 * users; the null check covers calls made before findViews has run.
	 */
	private void refreshVipState() {
		if (vpnVipMenuLayout != null) {
			if (VipUtils.getIsVip(this)) {
				showVipLayout();
				vpnVipMenuLayout.setVisibility(View.GONE);
			} else {
				if (isSevenFree) {
					showSevenFreeLayout();
				} else {
					showPurchaseLayout();
				}
				vpnVipMenuLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showVipLayout() {
		vpnOtherLayout.setVisibility(View.VISIBLE);
		planGroup.setVisibility(View.GONE);
		vipDetailLayout.setVisibility(View.VISIBLE);
		getVipButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		vipViewLayout.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
		dotsLayout.setVisibility(View.GONE);
		sevenFreeLayout.setVisibility(View.GONE);
		updateVipInfo();
	}

	private void showPurchaseLayout() {
		vpnOtherLayout.setVisibility(View.VISIBLE);
		planGroup.setVisibility(View.VISIBLE);
		vipDetailLayout.setVisibility(View.GONE);
		getVipButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
		vipViewLayout.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		dotsLayout.setVisibility(View.VISIBLE);
		sevenFreeLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets only four views; every other view keeps the visibility it had from the layout file or
	 * an earlier call.
	 */
	private void showSevenFreeLayout() {
		sevenFreeLayout.setVisibility(View.VISIBLE);
		vpnOtherLayout.setVisibility(View.GONE);
		vipViewLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
	}

	private void updateVipInfo() {
		int resId = R.string.vpn_vip_monthly_plan_style;
		try {
			String remainDay = String.valueOf(VipUtils.getRemainDay(this));
			String remainDayText = getString(R.string.vpn_vip_remain_day_value, remainDay);
			// Styles only the day count inside the formatted sentence; for example, remainDay "30"
			// in "30 days left" gets the span on its first occurrence. Any exception leaves the
			// text as it was.
			int valueStart = remainDayText.indexOf(remainDay);
			if (valueStart != -1) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(remainDayText);
				ssb.setSpan(new TextAppearanceSpan(this, R.style.vpn_vip_remain_day_style), valueStart, valueStart + remainDay.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				this.remainDayText.setText(ssb);
			} else {
				this.remainDayText.setText(remainDayText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String boughtProductId = VipUtils.getBoughtProductId(this);
		// An empty or unrecognized product id keeps the monthly style text.
		if (!TextUtils.isEmpty(boughtProductId)) {
			if ("premium_month".equals(boughtProductId)) {
				resId = R.string.vpn_vip_monthly_plan_style;
			} else if ("premium_quarter".equals(boughtProductId)) {
				resId = R.string.vpn_vip_quarterly_plan_style;
			} else if ("premium_year".equals(boughtProductId)) {
				resId = R.string.vpn_vip_yearly_plan_style;
			}
		}
		this.planTypeText.setText(resId);
	}

	private void showLoading() {
		// Created once and reused; made non-cancelable so it cannot be dismissed while a server
		// call is pending.
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.hideLoadText();
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if(!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	private void hideLoading() {
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Called on the main thread for each EventNoAd, including ones posted by this activity after a
	 * purchase or restore, and redraws the layout.
	 */
	public void onEventMainThread(EventNoAd event) {
		refreshVipState();
	}

	/**
	 * Marks the info complete only when the billing service is connected, getPurchases does not
	 * throw, and a user id is stored. Content is produced only when the store reports at least one
	 * subscription purchase.
	 */
	public EmailMessage getEmailMessage() {
		String emailContent = "";
		EmailMessage emailMessage = new EmailMessage();
		if (billingService != null) {
			try {
				Bundle bundle = billingService.getPurchases(3, getPackageName(), "subs", null);
				int responseCode = bundle.getInt("RESPONSE_CODE");
				long userId = ServerConfig.getUserId(VpnVipActivity.this);
				if (responseCode == 0) {
					ArrayList<String> datas = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					if (datas != null && datas.size() > 0) {
						String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						// Purchase list, user id, a fixed cid and the device's Android ID are
						// joined with "|" and passed through CryptoUtil2.encrypt.
						String originalContent = "purchaseData:" + datas.toString() + "|userId:" + userId + "|cid:9|android_id:" + androidId;
						emailContent = CryptoUtil2.encrypt(originalContent);
					}
				}
				if (userId != 0 ) {
					emailMessage.setInfoComplete(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
		// The separator lines and notice strings are added only around non-empty content, so with
		// no purchases the email body stays empty.
		if (!emailContent.isEmpty()) {
			emailContent = "\n--------------------------------\n" + getString(R.string.vpn_email_announce) + "\n\n" + getString(R.string.vpn_email_encrypt) + "\n" + emailContent + "\n--------------------------------";
		}
		emailMessage.setContent(emailContent);
		return emailMessage;
	}
}
