package unnamed;

import android.content.Context;

public abstract class BaseResultView {
    public final int distance;
    public boolean offsetForMinHeight = false;
    public boolean animRunning = false;
    public boolean animFinished = false;
    public boolean cardsEnabled = false;
    SaveResultAnimController waitAnim;
    protected SaveResultListener saveResultListener;
    final Context context;

    public BaseResultView(Context context) {
        this.context = context;
        // calculateDisTance runs inside this constructor, before any subclass field is assigned.
        // Implementations may rely only on context.
        this.distance = calculateDisTance();
    }

    protected abstract int calculateDisTance();

    public interface SaveResultListener {
        void onAnimEnd();
    }

    public boolean isAnimRunning() {
        return animRunning;
    }

    public boolean isAnimRunned() {
        return animFinished;
    }

    public void setSaveResultListener(SaveResultListener saveResultListener) {
        this.saveResultListener = saveResultListener;
    }

    public abstract void startAdAnimation();

    public void startWaitAnim() {
        if (waitAnim != null)
            waitAnim.startWaitAnim();
    }

    public boolean isWaitAnimRunning() {
        // False when the subclass never created a wait controller.
        return waitAnim != null ? waitAnim.animRunning : false;
    }

    public abstract int getResultHeadHeight();
}
