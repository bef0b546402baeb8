/*
 * Shows the firewall result header from a lazily inflated ViewStub. On startAdAnimation, it scales
 * the animation root from nothing to full size about its centre over one second.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SaveResultFullActivity;

public class FirewallResultView extends BaseResultView {
    ViewGroup contentGroup;
    final SaveResultFullActivity activity;
    private View animRoot;

    public FirewallResultView(SaveResultFullActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public boolean enable() {
        if (activity == null)
            return false;
        if (contentGroup == null) {
            ViewStub vstub = (ViewStub) activity.findViewById(R.id.vstub_firewall);
            contentGroup = (ViewGroup) vstub.inflate();
            animRoot = contentGroup.findViewById(R.id.view_ani_root);
        }
        return true;
    }

    @Override
    public void startAdAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        animRoot.startAnimation(scaleAnimation);
        // The view is marked finished as soon as the scale starts. animRunning is never set and no
        // listener is called. animRoot must already have been bound by enable.
        animFinished = true;
    }

    @Override
    public int getResultHeadHeight() {
        return contentGroup == null ? 0 : contentGroup.getMeasuredHeight();
    }

    @Override
    protected int calculateDisTance() {
        // Zero, so this header asks for no scroll distance.
        return 0;
    }
}
