/*
 * A card that, when clicked, creates a VPN shortcut, stores a clicked flag in the global
 * preferences, slides itself off to the right and then notifies an optional callback. The static
 * pair reads and writes that flag under one key so other code can check whether the shortcut was
 * already created.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.manager.ShortcutManager;

public class VpnShortcutCardView extends LinearLayout implements OnClickListener {
    /**
     * Optional; onClick checks it for null before calling it.
     */
    private ShortcutCreateCallback callback;
    public VpnShortcutCardView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_card_shortcut,this);
        findViewById(R.id.card_root).setOnClickListener(this);
    }
    public void setVpnCardViewCallback(ShortcutCreateCallback callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        //click card to create shortcut
        FlurryAgent.logEvent("VPN结果页-点击快捷方式卡片");
        ShortcutManager.createVpnShortcut(getContext());
        // apply writes the flag asynchronously, so a read right after sees the in-memory value.
        setVpnShortcutCreateClicked(ApplicationEx.getInstance(),true);
        hideSelf();
        // Called after the slide-out has started, not after it finishes.
        if(callback!=null){
            callback.onClickCreate();
        }
    }

    public void hideSelf(){
        // Moves right by the screen width, e.g. from 0 to 1080px on a 1080px display over 500ms,
        // then the card is set to GONE.
        Animation slideOut=new TranslateAnimation(0, getResources().getDisplayMetrics().widthPixels, 0, 0);
        slideOut.setDuration(500);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(slideOut);
    }

    public static boolean isVpnShortcutCreateClicked(ApplicationEx context){
        if(context==null){
            // A null context counts as already clicked, so any caller checking this flag treats
            // the card as done.
            return true;
        }else{
            return context.getGlobalSettingPreference().getBoolean("is_vpn_shortcut_create_clicked",false);
        }
    }

    public static void setVpnShortcutCreateClicked(ApplicationEx context,boolean clicked){
        if(context!=null){
            // A null context skips the write silently.
            context.getGlobalSettingPreference().edit().putBoolean("is_vpn_shortcut_create_clicked",clicked).apply();
        }
    }

    public interface ShortcutCreateCallback{
        void onClickCreate();
    }
}
