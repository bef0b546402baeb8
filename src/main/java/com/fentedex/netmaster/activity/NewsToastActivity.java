/*
 * Shows a popup panel that slides up over a dimmed background with weather and a few news items,
 * closes itself after a period without touches, and slides down before finishing. applyIntent
 * resets all animation state and measures contentHeight from the intent's address and article
 * list. onResume then starts the entry animation after 500 ms. When that animation ends, handler
 * message 0 is scheduled for 20 seconds, which closes the panel, and message 1 for 2 seconds,
 * which makes the background tappable. Touches cancel the close timer and restart it on release.
 * Back, the close icon, a background tap and the timeout all lead to showEndAnim, while tapping
 * the weather opens the full news list.
 */
package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.adapter.ToastNewsAdapter;
import com.fentedex.netmaster.beans.HubiiArticle;
import com.fentedex.netmaster.eventbus.message.EventCloseActivity;
import unnamed.DensityUtil;
import com.fentedex.netmaster.utils.ToastNewsHelper;
import com.fentedex.netmaster.view.NewsToastStatusView;
import com.fentedex.netmaster.view.WeatherToastView;
import com.fentedex.netmaster.weather.Address;

import unnamed.FamilyNavigator;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class NewsToastActivity extends BaseActivity implements View.OnClickListener, NewsToastStatusView.StatusClickListener {
    private View backgroundView, animContainer, closeButton;
    private WeatherToastView weatherView;
    private ListView newsListView;
    private ToastNewsAdapter newsAdapter;
    private NewsToastStatusView statusView;
    private Address address;

    private ToastNewsHelper toastNewsHelper;
    /**
     * The panel's height in pixels, used as the slide distance for both the entry and exit
     * animations.
     */
    private int contentHeight = 0;
    boolean isActive = false;

    ObjectAnimator showAnimator;
    ObjectAnimator hideAnimator;
    /**
     * Message 0 starts the exit animation. Message 1 lets background taps close the panel.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                showEndAnim();
            }else if(msg.what == 1){
                backgroundView.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Guards against running the entry animation twice. applyIntent clears it so a new intent
     * replays the entry.
     */
    boolean isEntryShown = false;
    /**
     * Set while the exit animation runs, so repeated close triggers start only one exit.
     */
    boolean isExiting = false;

    /**
     * When true, the list shows one article instead of two.
     */
    private boolean compactMode = false;

    private void initViews() {
        backgroundView = findViewById(R.id.v_bk);
        animContainer = findViewById(R.id.ll_anim);
        weatherView = (WeatherToastView) findViewById(R.id.weather_view);
        newsListView = (ListView) findViewById(R.id.lv_news);
        newsAdapter = new ToastNewsAdapter(this);
        newsListView.setAdapter(newsAdapter);
        closeButton = findViewById(R.id.font_icon_close);
        toastNewsHelper = new ToastNewsHelper(this);
        closeButton.setOnClickListener(this);
        weatherView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        statusView = (NewsToastStatusView)findViewById(R.id.net_status_view);
        statusView.setToastStatusViewListner(this);
    }

    /**
     * Cancels both animators and both pending messages before measuring, so an intent that arrives
     * mid-animation or mid-countdown starts from a clean hidden state. The background stays
     * unclickable until message 1 fires.
     */
    private void applyIntent(Intent intent) {
        animContainer.setVisibility(View.INVISIBLE);
        backgroundView.setVisibility(View.INVISIBLE);
        backgroundView.clearAnimation();
        backgroundView.setClickable(false);
        if(showAnimator!=null){
            showAnimator.cancel();
        }
        if(hideAnimator!=null){
            hideAnimator.cancel();
        }
        handler.removeMessages(0);
        handler.removeMessages(1);
        isEntryShown = false;
        Resources res = getResources();
        // The base height is the action bar, plus dp96, plus 3 dp. A visible weather view adds
        // dp82.
        contentHeight = res.getDimensionPixelSize(R.dimen.actionbar_height)+res.getDimensionPixelSize(R.dimen.dp96)+DensityUtil.dp2Px(3);
        if (intent != null) {
            address = (Address) intent.getSerializableExtra("address");
            weatherView.fillView(address);
            if (weatherView.getVisibility() == View.VISIBLE) {
                contentHeight += res.getDimensionPixelSize(R.dimen.dp82);
            }
            findViewById(R.id.ll_actionbar).setBackgroundColor(weatherView.getBgColor());
            List<HubiiArticle> newsList = intent.getParcelableArrayListExtra("newsList");
            int size = 0;
            if(newsList!=null){
                size = newsList.size();
            }
            // When the weather is hidden and there are at least 3 articles, ToastNewsHelper shows
            // them in a dp140 block and the list is hidden. For example, a hidden weather view
            // with 4 articles gives base+dp140.
            if(weatherView.getVisibility() != View.VISIBLE && newsList!=null && newsList.size()>=3){
                contentHeight += res.getDimensionPixelSize(R.dimen.dp140);
                toastNewsHelper.enable();
                toastNewsHelper.fillView(newsList);
                newsListView.setVisibility(View.GONE);
            }else{
                // Otherwise the list shows the first two articles, or one in compact mode. With
                // weather shown and 5 articles, two rows are added and their measured height grows
                // contentHeight. A null or empty list adds nothing.
                newsListView.setVisibility(View.VISIBLE);
                if(size > 0) {
                    List<HubiiArticle> list = new ArrayList<>();
                    int numberJ = 2;
                    if(compactMode){
                        numberJ = 1;
                    }
                    // i and j always advance together, so this takes the first min(numberJ, size)
                    // articles.
                    for (int i = 0, j = 0; j < numberJ && i < size; i++, j++) {
                        list.add(newsList.get(i));
                    }

                    newsAdapter.setData(list);
                    contentHeight += newsAdapter.getItemsHeight();
                    newsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // With no intent the weather is hidden and contentHeight stays at the base value.
            weatherView.setVisibility(View.GONE);
        }
        statusView.initData();

    }

    /**
     * The panel slides up from contentHeight to 0 over 500 ms while the background fades in over
     * 1000 ms. The listener is added after start, which still catches the end because the
     * animation finishes later.
     */
    private void showStartAnim() {
        if(!isEntryShown) {
            isEntryShown = true;
            hideAnimator = ObjectAnimator.ofFloat(animContainer, "translationY", contentHeight, 0);
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            hideAnimator.setDuration(500);
            fadeInAnimation.setDuration(1000);
            hideAnimator.start();
            backgroundView.startAnimation(fadeInAnimation);
            animContainer.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            statusView.checkConnectStatus();
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both timers start only after the panel has fully arrived. A tap that lands
                    // mid-entry therefore cannot close it, and the 20-second countdown measures
                    // time on screen.
                    handler.sendEmptyMessageDelayed(0, 20000);
                    handler.sendEmptyMessageDelayed(1, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * While the background is visible, a finger down cancels the pending auto-close, and each up
     * or cancel schedules a new 20-second close.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if(backgroundView.getVisibility() == View.VISIBLE) {
                handler.removeMessages(0);
            }
        }else if (action == MotionEvent.ACTION_CANCEL||action == MotionEvent.ACTION_UP){
            if(backgroundView.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessageDelayed(0, 20000);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back plays the exit animation instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        showEndAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_bk:
                showEndAnim();
                break;

            case R.id.font_icon_close:
                showEndAnim();
                break;

            case R.id.weather_view:
                toNewsList();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_toast);

        initViews();
        applyIntent(getIntent());
        statusView.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        statusView.onDestory();
        super.onDestroy();
    }

    public void onEventMainThread(EventCloseActivity e) {
        finish();
    }

    /**
     * Reuses this instance. applyIntent hides the panel and clears isEntryShown, so the onResume
     * that follows replays the entry.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // The 500 ms delay lets the activity settle first. The isActive check skips the entry if
        // the activity is paused within that delay.
        if(!isEntryShown) {
            animContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        showStartAnim();
                    }
                }
            }, 500);
        }
    }

    /**
     * Every index closes the page at once, without the exit animation.
     */
    @Override
    public void onStatusClick(int index) {
        switch (index){
            default:
                finish();
                break;
        }
    }

    /**
     * Slides the panel down to 50 px past its measured height and fades the background, both over
     * 300 ms. finish runs only when the slide ends.
     */
    public void showEndAnim() {
        if(!isFinishing() && !isExiting) {
            isExiting = true;
            showAnimator = ObjectAnimator.ofFloat(animContainer, "translationY", 0, contentHeight+50);
            AlphaAnimation fadeInAnimation = new AlphaAnimation(1.0f, 0.0f);
            showAnimator.setDuration(300L);
            fadeInAnimation.setDuration(300L);
            showAnimator.start();
            backgroundView.startAnimation(fadeInAnimation);
            backgroundView.setVisibility(View.INVISIBLE);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animContainer.setVisibility(View.INVISIBLE);
                    isExiting = false;
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added before launching. This page then finishes immediately
     * without its exit animation.
     */
    public void toNewsList(){
        Intent intent = FamilyNavigator.getNewsListIntent(this, address, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
