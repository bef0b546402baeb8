/*
 * Shows one Facebook native ad over a floating dandelion animation, and closes when the user taps
 * the background or the ad's close button. onCreate wires the views, measures the screen, inflates
 * the ad layout into a container parked off the left edge, and starts the animation. Each onResume
 * picks where the ad comes from. If the application's cached ad list is older than an hour
 * (3,600,000 ms), or missing, it requests a fresh ad (only when the Facebook app is installed, at
 * most once a minute) and broadcasts "action_system3"; otherwise it rotates through the cached
 * list. inflateAd binds the current NativeAd into the layout, and onDestroy releases it.
 */
package com.ralvitec.powerwifi.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.k;
import com.facebook.ads.l;
import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.ApplicationEx;
import com.ralvitec.powerwifi.manager.ScreenUtils;
import com.ralvitec.powerwifi.utils.AppUtils;
import com.ralvitec.powerwifi.utils.StatusBarUtils;
import com.ralvitec.powerwifi.view.FlyDandelionView;

import java.util.List;

public class GoldenballsAdActivity extends Activity implements View.OnClickListener
{
  /**
   * The ll_adview child of the inflated ad layout, registered with each shown ad so taps on it
   * count as ad clicks.
   */
  private View             container;
  ViewGroup                mViewGroup;
  private ApplicationEx app;
  /**
   * Reference to the application's shared ad list, null until a resume finds one; compared by
   * identity in onResume to notice that the cache was replaced.
   */
  private List             mAdEggList = null;
  /**
   * Index of the next ad showNextAd takes from mAdEggList; wraps back to 0 after the last entry.
   */
  private int              mAdIndex   = 0;
  private int screenWidth;
  private int screenHeight;
  private RelativeLayout   rootLayout;
  FlyDandelionView  dandelionView;
  LinearLayout      mLinearLayout;
  NativeAd          ad;
  /**
   * Time of the last ad request or rotation; both paths wait more than 60,000 ms (one minute)
   * before acting again, so quick pause/resume cycles do not churn ads.
   */
  private long lastAdTime = 0;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_goldenballs_ad );
    StatusBarUtils.translucentStatusBar( this );
    initView();
    initData();
    listener();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    FlurryAgent.onEvent("网页菜单广告");
    // The cache counts as stale once its timestamp is more than one hour old.
    if ( System.currentTimeMillis() - app.getAdEggListTime() > 3600000 )
    {
      // 超过1h了
      if ( AppUtils.isAppInstalled( this, "com.facebook.katana" ) )
      {
        if ( System.currentTimeMillis() - lastAdTime > 60000 )
        {
          loadFacebookAd();
          lastAdTime = System.currentTimeMillis();
        }
      }
      sendBroadcast( new Intent( "action_system3" ) );
    }
    else
    {
      // 有广告缓存时
      if ( mAdEggList == null )
      {
        // 第一次加载广告的数据
        mAdEggList = app.getAdEggList();
        // First resume with a fresh cache: show the first cached ad at once instead of requesting
        // one.
        if ( mAdEggList != null )
        {
          showNextAd();
          lastAdTime = System.currentTimeMillis();
        }
        else
        {
          if ( AppUtils.isAppInstalled( this, "com.facebook.katana" ) )
          {
            if ( System.currentTimeMillis() - lastAdTime > 60000 )
            {
              loadFacebookAd();
              lastAdTime = System.currentTimeMillis();
            }
          }
          sendBroadcast( new Intent( "action_system3" ) );
        }
      }
      else
      {
        // 广告已经有了
        if ( app.getAdEggList() != null )
        {
          // 缓存更新了，用新的
          if ( mAdEggList != app.getAdEggList() )
          {
            mAdEggList = app.getAdEggList();
            mAdIndex = 0;
          }
        }
        if ( System.currentTimeMillis() - lastAdTime > 60000 )
        {
          showNextAd();
          lastAdTime = System.currentTimeMillis();
        }
      }
    }
  }

  public void initView()
  {
    dandelionView = (FlyDandelionView) findViewById( R.id.fly_dandelion );
    mLinearLayout = (LinearLayout) findViewById( R.id.facebook_egg_ad );
    rootLayout = (RelativeLayout) findViewById( R.id.facebook_root );
  }

  public void initData()
  {
    app = (ApplicationEx) getApplication();
    // Must run before initAdLayout, which sizes and offsets the container from screenWidth.
    initScreenSize();
    initAdLayout();
    dandelionView.startAnimation();
  }

  public void listener()
  {
    rootLayout.setOnClickListener( this );
  }

  private void initAdLayout()
  {
    // Width leaves 16dp of side space; a left margin of -screenWidth and a matching right margin
    // shift the box one full screen left, e.g. on a 1080px screen it starts at x = -1080.
    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mLinearLayout.getLayoutParams();
    // start off-screen on the left
    layoutParam.width = screenWidth - ScreenUtils.dp2Px( 16 );
    layoutParam.leftMargin = -screenWidth;
    layoutParam.rightMargin = screenWidth;
    mLinearLayout.setLayoutParams( layoutParam );
    LayoutInflater infalter = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    // With a non-null root the inflated layout is attached to mLinearLayout and the root itself is
    // returned, so mViewGroup is the container.
    mViewGroup = (ViewGroup) infalter.inflate( R.layout.facebook_goldenballs_native_ads,
            mLinearLayout );
    container = mViewGroup.findViewById( R.id.ll_adview );
  }

  public void inflateAd( NativeAd ad, View adlayout )
  {
    ImageView adIcon = (ImageView) adlayout.findViewById( R.id.nativeAdIcon );
    TextView adTitle = (TextView) adlayout.findViewById( R.id.nativeAdTitle );
    TextView adSocialContext = (TextView) adlayout.findViewById( R.id.nativeAdBody );
    MediaView adMedia = (MediaView) adlayout.findViewById( R.id.nativeAdMedia );
    Button MyadCallToAction = (Button) adlayout.findViewById( R.id.nativeAdCallToAction );
    FrameLayout layout_fb_image = (FrameLayout) adlayout.findViewById( R.id.layout_fb_image );
    // The child views are looked up first, but nothing is bound once the activity is finishing.
    if ( isFinishing() )
    {
      return;
    }
    setupCloseButton( adlayout );
    // Set the Text.
    MyadCallToAction.setText( ad.getAdCallToAction() );
    MyadCallToAction.setVisibility( View.VISIBLE );
    adTitle.setText( ad.getAdTitle() );
    adSocialContext.setText( ad.getAdBody() );
    // Download and display the ad icon.
    NativeAd.downloadAndDisplayImage( ad.getAdIcon(), adIcon );
    k adImg = ad.getAdCoverImage();

    int bw = adImg.getWidth();
    int bh = adImg.getHeight();

    Display display = ((WindowManager) this.getSystemService( Context.WINDOW_SERVICE ))
            .getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics( displayMetrics );

    int dw = displayMetrics.widthPixels;
    int dh = displayMetrics.heightPixels;

    int w = dw;
    // Media height keeps the cover image's aspect ratio at full display width, capped at a third
    // of the display height. Example: 1080px wide display, 1200x628 cover gives h = 1080/1200*628
    // = 565; a 1920px tall display caps at 640, so 565 stays.
    int h = (int) (dw * 1.0 / bw * bh);

    h = Math.min( h, dh / 3 );

    adMedia.setLayoutParams( new FrameLayout.LayoutParams( w, h ) );
    adMedia.setNativeAd( ad );

    // The AdChoices badge is built only on the first call; later calls leave the existing badge in
    // place.
    if ( adChoicesView == null )
    {
      adChoicesView = new AdChoicesView( this, ad, true );
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( AppUtils.dpToPx( this, 24 ),
              AppUtils.dpToPx( this, 24 ) );
      params.gravity = Gravity.LEFT | Gravity.BOTTOM;
      layout_fb_image.addView( adChoicesView, params );
    }

    // Register the ad view for click events.
    ad.registerViewForInteraction( container );

  }

  /**
   * Takes the ad at mAdIndex, then advances with wrap-around: a list of 3 yields indexes 0, 1, 2,
   * 0, and so on. The previous ad is unregistered first so it no longer holds the shared views. An
   * entry without a cover image triggers a fresh request instead of being shown. Callers only
   * invoke this with a non-null list.
   */
  private void showNextAd()
  {
    if ( mAdEggList.size() > 0 )
    {
      if ( ad != null )
      {
        ad.unregisterView();
      }
      ad = (NativeAd) mAdEggList.get( mAdIndex );
      if ( mAdIndex < mAdEggList.size() - 1 )
      {
        mAdIndex++;
      }
      else
      {
        mAdIndex = 0;
      }

      if ( ad.getAdCoverImage() == null )
      {
        loadFacebookAd();
      }
      else
      {
        mLinearLayout.setVisibility( View.VISIBLE );
        inflateAd( ad, mViewGroup );
      }
    }
  }

  /**
   * Replaces the current ad with a new NativeAd whose results are delivered asynchronously to
   * GoldenballsAdListener; the old ad is unregistered before the field is overwritten.
   */
  private void loadFacebookAd()
  {
    if ( ad != null )
    {
      ad.unregisterView();
    }
    ad = new NativeAd( this, "FACEBOOK_PLACEMENT_ID" );
    ad.setAdListener( new GoldenballsAdListener( this ) );
    // 开始load广告
    ad.loadAd( l.d );
  }

  AdChoicesView adChoicesView;

  /**
   * The close button's size comes from the application in dp; 0 is treated as unset and becomes
   * 28dp.
   */
  private void setupCloseButton( View iv_close )
  {
    View closeButton = iv_close.findViewById( R.id.btn_ad_close );

    int adCloseSize = app.getAdCloseSize();
    if ( adCloseSize == 0 )
    {
      adCloseSize = 28;
    }
    FrameLayout.LayoutParams para = new FrameLayout.LayoutParams( AppUtils.dpToPx( this,
            adCloseSize ), AppUtils.dpToPx( this, adCloseSize ) );
    closeButton.setLayoutParams( para );

    closeButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View view )
      {
        GoldenballsAdActivity.this.finish();
      }
    } );
  }

  /**
   * Taps that reach the root layout, i.e. the area around the ad, close the screen.
   */
  @Override
  public void onClick( View view )
  {
    switch ( view.getId() )
    {
      case R.id.facebook_root:
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy()
  {
    dandelionView.stopAnimation( true );
    if ( ad != null )
    {
      ad.unregisterView();
      // Ads from the shared cache stay usable for other screens; only own loads are destroyed.
      if ( mAdEggList == null || !mAdEggList.contains( ad ) )
      {
        ad.destroy();
      }
    }
    super.onDestroy();
  }

  /**
   * 获取屏幕大小
   */
  private void initScreenSize()
  {
    // Pixel size of the default display, read once in onCreate.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
    screenWidth = displayMetrics.widthPixels;
    screenHeight = displayMetrics.heightPixels;
  }

  /**
   * 平移动画
   */
  final void slideInAd()
  {
    // Animates translationX from 0 to screenWidth + 8dp; combined with the -screenWidth left
    // margin from initAdLayout, the box ends 8dp from the left edge, and its width of screenWidth
    // - 16dp leaves 8dp on the right.
    float offset = screenWidth + ScreenUtils.dp2Px( 8 );
    ObjectAnimator animator = ObjectAnimator.ofFloat( mLinearLayout, "translationX", new float[] {
            0F, offset } );
    animator.setDuration( 1000 );
    animator.start();
  }
}
