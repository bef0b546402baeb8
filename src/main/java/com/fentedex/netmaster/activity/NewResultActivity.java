/*
 * Shows the result screen after an optimization or check: the title and description are filled
 * from intent extras picked by the "where_are_you_from" source code. If the "result_page" ad
 * loader from the application already has an ad, the ad is shown and its views are bound. A chain
 * of entrance animations then runs: title, images, a 100 ms pause, content, description, buttons,
 * and finally a button pulse that repeats forever. Otherwise the ad area is hidden and a list of
 * result cards is shown, whose clicks turn on a feature in place or open another screen. The pulse
 * animator is kept so onDestroy can cancel it. Back goes to the main screen when the page was
 * opened from the toolbar.
 */
package com.fentedex.netmaster.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import java.util.List;

import unnamed.AnimatorUtil;
import unnamed.AppRunningUtils;
import unnamed.BoostCardAdapter;
import unnamed.DensityUtil;
import unnamed.FirewallVpnController;
import unnamed.FamilyNavigator;
import unnamed.NativeAdLoader;
import unnamed.PromptDialog;
import unnamed.ResultCard;
import unnamed.ResultCardProvider;
import unnamed.StatusBarUtil;
import unnamed.WifiBoost;
import unnamed.WifiHelper;
import unnamed.AppUtils;
import unnamed.NewUserRecorder;

public class NewResultActivity extends BaseActivity implements View.OnClickListener {
    FirewallVpnController vpnController;
    private Handler        uiHandler;
    /**
     * Gates two things: close-button binding in bindViews and the whole pulse animation in
     * playPulseAnimation.
     */
    boolean showAdClose = false;
    private NativeAdLoader adHolder;
    /**
     * Bound only through bindViews, which runs inside an ad listener callback; the animation
     * methods read these fields, so they must not run before an ad has been shown.
     */
    private boolean        isResultShown = false;
    private boolean        isAdVisible   = false;
    private LinearLayout   imgUpLeftLayout;
    private LinearLayout   imgUpRightLayout;
    private View           titleContent2;
    private View           buttonLayout;
    private View           bigImgContent;
    private View           bigImgContent2;
    private View           adTitleLayout;
    private View           imgUpRight;
    private ImageView      imgUpLeft;
    private View           imgButton1;
    private View           imgButton2;
    private View           imgBtLayout;
    private TextView       resultTitle;
    private TextView       resultDescribe;
    private View           describeContent;
    private ListView       listViewCards;
    BoostCardAdapter resultAdapter;
    /**
     * Recorded by the list item click so handleCardClick can remove that same row from the adapter
     * after enabling a feature.
     */
    private View lastClickedView;

    private int lastClickedPosition;

    /**
     * Held only because the pulse repeats infinitely and would keep running unless onDestroy
     * cancels it.
     */
    private ValueAnimator pulseAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_result);
        StatusBarUtil.setTranslucentStatusBarColor(this,0xff0e67a9);
        findViews();
        // Must follow findViews, which binds the title and description views this method writes
        // to.
        handleIntentSource();
        setupHeader();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records action code 7 on every resume, not only the first.
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 7);
    }


    private void findViews() {
        resultTitle = (TextView) findViewById(R.id.result_title);
        resultDescribe = (TextView) findViewById(R.id.resut_describe);
    }

    private void bindViewsForAdmob() {
        bindViews();
    }
    private void bindViews() {
        bigImgContent = findViewById(R.id.big_img_content);
        bigImgContent2 = findViewById(R.id.big_img_content2);
        adTitleLayout = findViewById(R.id.ad_title_layout);
        titleContent2 = findViewById(R.id.title_content2);
        imgUpRight = findViewById(R.id.img_up_right);
        imgUpLeft = (ImageView) findViewById(R.id.img_up_left);
        imgButton1 = findViewById(R.id.img_button1);
        imgButton2 = findViewById(R.id.img_button2);
        buttonLayout = findViewById(R.id.button_layout);
        imgUpLeftLayout = (LinearLayout) findViewById(R.id.img_up_left_layout);
        imgUpRightLayout = (LinearLayout) findViewById(R.id.img_up_right_layout);
        imgBtLayout = findViewById(R.id.img_bt_layout);
        describeContent = findViewById(R.id.describe_content);
        // The close button is looked up and wired only when showAdClose is set, and only if the
        // shown ad layout contains it.
        if (showAdClose) {
            View closeAd = findViewById(R.id.btn_ad_close);
            if (closeAd != null) {
                closeAd.setOnClickListener(this);
            }
        }
    }
    private void bindViewsForMopub() {
        bindViews();
    }
    private void handleIntentSource() {
        // A missing extra gives 0, which matches no case, so the title and description keep their
        // layout text.
        int source = this.getIntent().getIntExtra("where_are_you_from", 0);

        switch (source) {
            case 1:
                // Appends the boost percent and a percent sign to the title, e.g. boost_percent 35
                // gives the title text followed by "35%"; a missing extra gives 1.
                resultTitle.setText(getString(R.string.speed_boost_result_optimized)
                        + getIntent().getLongExtra ("boost_percent", 1) + "%");
                resultDescribe.setText(getString(R.string.boost_describe2,
                        getIntent().getIntExtra ("apps", 1) + "", getIntent().getIntExtra ("connects", 0) + ""));
                // The description is filled with the app and connection counts but then hidden, so
                // only the title shows for this source.
                resultDescribe.setVisibility(View.GONE);
                break;
            case 2:
                resultTitle.setText(R.string.optimize_all);
                WifiHelper wifiHelper = new WifiHelper(this);
                WifiInfo info = wifiHelper.getConnectionInfo();
                // Converts the current RSSI to a percent, then lets WifiBoost adjust it for the
                // connected BSSID before it is formatted with the measured HTTP speed.
                int level = AppRunningUtils.levelPercent(info.getRssi());
                level = WifiBoost.getSignalPercent(this, info.getBSSID(), level);
                resultDescribe.setText(String.format(getString(R.string.new_result_page_check_all),
                        AppRunningUtils.formatNumber(this, level) + "%",
                        AppRunningUtils.formatSpeed(getIntent().getLongExtra ("http_speed", 0l))));
                break;

            case 3:
                resultTitle.setText(R.string.check_guide_result_page);
                resultDescribe.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Created before showAd, because both ad listener callbacks post the title animation to
        // this handler.
        uiHandler = new Handler();
        adHolder = ((ApplicationEx) getApplication()).adItems.get("result_page");
        if(adHolder != null) {
            if (adHolder.isAdLoaded()) {
                // Passes a 500 ms delay before the entrance animation starts.
                showAd(500);
            } else {
                loadCardList();
            }
        } else {
            loadCardList();
        }
    }

    private void loadCardList() {
        listViewCards = (ListView) findViewById(R.id.lv_cars);
        // Hides the ad area so only the card list shows in the fallback path.
        findViewById(R.id.ad_layout).setVisibility(View.GONE);
        List<ResultCard> list = ResultCardProvider.getInstance(NewResultActivity.this).getResulrCardList(-1);
        resultAdapter = new BoostCardAdapter(NewResultActivity.this, list);
        listViewCards.setAdapter(resultAdapter);
        listViewCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lastClickedView = view;
                lastClickedPosition = position;
                // Reads the card from the adapter, not from the original list, so the position
                // matches the rows still present after earlier deletions.
                ResultCard card = (ResultCard)parent.getAdapter().getItem(position);
                if (card != null) {
                    handleCardClick(card.cardId);
                }
            }
        });

    }
    private void handleCardClick(int CardId) {

        // Ids 0 and 7 enable a setting and stay on this page, removing the clicked card. Ids 5, 2
        // and 3 open another screen and finish this one. Id 6 shows a dialog. Any other id does
        // nothing.
        switch (CardId) {
            case 0:
                FlurryAgent.logEvent("结果页面--卡片---Smartlock点击");
                AppUtils.setSmartlockOpen(NewResultActivity.this, true);
                if (resultAdapter!=null&&lastClickedView!=null) {
                    // The row is removed only when a click has recorded its view.
                    resultAdapter.deletePattern(lastClickedView, lastClickedPosition);
                }
                Toast.makeText(NewResultActivity.this, R.string.save_result_ad_firewall_open_success,
                        Toast.LENGTH_SHORT).show();

                break;

            case 7:
                FlurryAgent.logEvent("结果页面--卡片---实时防护点击");
                AppUtils.setRealTimeProtectState(NewResultActivity.this, true);
                if (resultAdapter!=null&&lastClickedView!=null) {
                    resultAdapter.deletePattern(lastClickedView,lastClickedPosition);
                }
                Toast.makeText(NewResultActivity.this, R.string.save_result_ad_firewall_open_success,
                        Toast.LENGTH_SHORT).show();
                break;

            case 5:
                FlurryAgent.logEvent("结果页面--卡片---LionFamily");
                FamilyNavigator.toLionFamilyActivity(NewResultActivity.this);
                finish();
                break;

            case 6:

                PromptDialog dialog = new PromptDialog(this);
                dialog.show();
                break;

            case 2:
                FlurryAgent.logEvent("结果页面--卡片---网速保护点击");
                startActivity(FamilyNavigator.getNetworkSpeedIntent(this, true));
                finish();
                break;

            case 3:
                FlurryAgent.logEvent("结果页面--卡片---蹭网保护点击");
                startActivity(FamilyNavigator.getDevicesIntent(this, 7));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the infinitely repeating pulse so it does not keep touching views after the
        // activity is gone.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

        if (vpnController != null) {
            vpnController.unregisterFirewallReceiver();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result only when a controller has been set.
        if (vpnController != null) {
            vpnController.getVpnResult(requestCode, resultCode);
        }
    }

    private void setupHeader() {
        findViewById(R.id.menu_about).setVisibility(View.GONE);
        findViewById(R.id.title_text).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void showAd(final int delayMs) {
        NativeAdLoader.NativeAdListener adListener = new NativeAdLoader.NativeAdListener() {
            @Override
            public void onAdmobShow(NativeAdLoader loader) {
                bindViewsForAdmob();
                findViewById(R.id.nativeAdContainer).setVisibility(View.GONE);
                findViewById(R.id.layout_mopub).setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playTitleAnimation();
                    }
                }, delayMs);

            }

            @Override
            public void onMpShow(NativeAdLoader loader) {
                bindViewsForMopub();
                findViewById(R.id.layout_admob).setVisibility(View.GONE);
                findViewById(R.id.nativeAdContainer).setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playTitleAnimation();
                    }
                }, delayMs);
            }
        };

        // The three layouts are the big-style templates for each ad network; the loader picks one
        // and calls back through adListener.
        adHolder.showAd(this, findViewById(R.id.ad_layout), R.layout.facebook_big_style, R.layout.admob_big_style
                , R.layout.mopub_big_style, adListener, true, 0);
    }

    private void playTitleAnimation() {
        // Each animation step writes straight to views from the fraction passed in and returns
        // null, since the animated value itself is unused. The end listener starts the next step,
        // forming the chain.
        AnimatorUtil.newValueAnimator(1000, new TypeEvaluator() {
            @Override
            public Object evaluate(float ratio, Object o, Object o2) {
                adTitleLayout.setAlpha(ratio);
                adTitleLayout.setScaleX(ratio);
                adTitleLayout.setScaleY(ratio);
                return null;
            }
        }, new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                playImagesAnimation();
            }
        }).start();
    }

    private void playImagesAnimation() {
        //图片渐显+平移
        AnimatorUtil.newValueAnimator(500, new TypeEvaluator() {
            @Override
            public Object evaluate(float ratio, Object o, Object o2) {
                // Inverts the fraction so the images start offset by their container's size and
                // end in place; e.g. a 100 px wide container at fraction 0.25 gives 0.75, so x is
                // 75 and alpha is 0.25.
                ratio = 1 - ratio;

                imgUpLeft.setY(imgUpLeftLayout.getHeight() * ratio);//上下移动
                imgUpLeft.setX(imgUpLeftLayout.getWidth() * ratio);//左右移动
                imgUpLeft.setAlpha(1 - ratio);

                imgUpRight.setY(imgUpRightLayout.getHeight() * ratio);
                // The right image starts at a negative x, so it slides in from the left while the
                // left image slides in from the right; both rise from below.
                imgUpRight.setX(-imgUpRightLayout.getWidth() * ratio);
                imgUpRight.setAlpha(1 - ratio);

                return null;
            }
        }, new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                //图片动画结束100ms之后播放后续动画
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playContentAnimation();
                    }
                }, 100);
            }
        }).start();

    }

    private void playContentAnimation() {
        final int offset = DensityUtil.dp2Px(8);
        // Resets the button block to the top so the describe step below can push it down from a
        // known start.
        imgBtLayout.setY(0);
        AnimatorUtil.newValueAnimator(800, new TypeEvaluator() {
            @Override
            public Object evaluate(float ratio, Object o, Object o2) {
                int length = offset;
                titleContent2.setAlpha(ratio);
                // The title part moves up from 8 dp to 0 while fading in, while the image part
                // moves down from 0 to 8 dp.
                titleContent2.setY((1 - ratio) * length + 0);

                bigImgContent2.setAlpha(ratio);
                bigImgContent2.setY(ratio * length + 0);

                return null;
            }
        }, new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                playDescribeAnimation();
            }
        }).start();
    }

    private void playDescribeAnimation() {
        // Made fully visible before the button block slides off it, so the description is
        // uncovered rather than faded in.
        describeContent.setAlpha(1);
        AnimatorUtil.newValueAnimator(600, new TypeEvaluator() {
            @Override
            public Object evaluate(float ratio, Object o, Object o2) {
                // Uses the measured height, so it depends on layout having run; at the end the
                // block sits exactly one description height lower.
                imgBtLayout.setY(describeContent.getMeasuredHeight() * ratio);
                return null;
            }
        }, new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                playButtonsAnimation();
            }
        }).start();
    }

    private void playButtonsAnimation() {
        AnimatorUtil.newValueAnimator(600, new TypeEvaluator() {
            @Override
            public Object evaluate(float ratio, Object o, Object o2) {
                // Slides the buttons down from one full height above their place to 0 while fading
                // them in.
                buttonLayout.setY(-buttonLayout.getMeasuredHeight() * (1 - ratio));
                buttonLayout.setAlpha(ratio);
                return null;
            }
        }, new AnimatorUtil.AnimatorEndListener() {
            @Override
            public void onAnimatorEnd() {
                playPulseAnimation();
            }
        }).start();
    }

    private void playPulseAnimation() {
        if (!showAdClose){
            ValueAnimator valueAnimator = AnimatorUtil.newValueAnimator(1200, new TypeEvaluator() {
                @Override
                public Object evaluate(float ratio, Object o, Object o2) {
                    // Folds the fraction into a triangle so the two buttons cross-fade and back
                    // each cycle: at 0 button1 is opaque and button2 clear, at 0.5 the reverse,
                    // and at 1 back to the start.
                    ratio = Math.abs(ratio - 0.5f);
                    imgButton1.setAlpha(ratio * 2);
                    imgButton2.setAlpha(1 - ratio * 2);

                    return null;
                }
            }, new AnimatorUtil.AnimatorEndListener() {
                @Override
                public void onAnimatorEnd() {
                }
            });
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
            // Stored only after start so onDestroy can cancel this one instance.
            pulseAnimator = valueAnimator;
        }
    }

    @Override
    public void onBackPressed() {

        boolean from_toolbar = getIntent().getBooleanExtra("from_toolbar", false);
        // Opens the main screen first, then still lets the default back handling finish this
        // activity.
        if (from_toolbar) {
            //从toolbar打开，需回到主页面
            FamilyNavigator.toMainFromLaunch(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            // The ad close button behaves exactly like the header back button.
            case R.id.btn_ad_close:
                onBackPressed();
                break;
        }
    }
}
