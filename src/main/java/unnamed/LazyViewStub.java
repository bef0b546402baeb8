/*
 * Inflates a ViewStub on the first enable call and keeps the inflated view; later calls do
 * nothing, since a stub can be inflated only once.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

public class LazyViewStub {

    private View view;
    final Activity activity;
    final ViewStub viewStub;

    public LazyViewStub(Activity activity, ViewStub viewStub) {
        this.activity = activity;
        this.viewStub = viewStub;
    }

    public void enable() {
        if(view == null) {
            view = viewStub.inflate();
        }
    }
}
