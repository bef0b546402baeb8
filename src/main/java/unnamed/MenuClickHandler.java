/*
 * Wires up the click handling for a menu view. The constructor finds five child views by id and
 * registers itself as their click listener, and onClick routes each click by view id to one
 * MenuListener method. The disable/enable entry carries a Boolean tag written by setSwitchState,
 * and onClick reads that tag to choose between onDisableClick and onEnableClick, so setSwitchState
 * must run before that entry is clicked.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;

public class MenuClickHandler implements View.OnClickListener {

    private final MenuListener listener;
    private View menuView;
    private TextView disableText;

    public MenuClickHandler(View menuView, MenuListener listener){
        this.menuView = menuView;
        this.listener = listener;
        View view = menuView.findViewById(R.id.tv_faq);
        view.setOnClickListener(this);

        //Today
        view = menuView.findViewById(R.id.tv_disable_today);
        // ServerConfig decides whether the disable-today entry is visible, but the entry gets the
        // listener in both cases, so any click on it while visible reaches onDisableTodayClick.
        if (ServerConfig.isSwsDisableTodayEnable(menuView.getContext())) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        view.setOnClickListener(this);

        //disable
        disableText = (TextView)menuView.findViewById(R.id.tv_disable);
        disableText.setOnClickListener(this);
        //quit
        view = menuView.findViewById(R.id.tv_quit);
        view.setOnClickListener(this);
        //monitor
        view = menuView.findViewById(R.id.tv_monitor);
        view.setOnClickListener(this);
    }

    public View getMenuView() {
        return menuView;
    }

    /**
     * 切换状态
     *
     * @param disable
     */
    public void setSwitchState(boolean disable) {
        if (menuView == null) {
            return;
        }
        // The tag is the Boolean state that onClick later unboxes. True shows the disable label
        // and routes a click to onDisableClick; false shows the enable label and routes a click to
        // onEnableClick.
        disableText.setTag(disable);
        if (disable) {
            disableText.setText(R.string.screenlock_disable);
        } else {
            disableText.setText(R.string.screen_lock_enable);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_disable:
                // Every branch checks the listener first, so with a null listener all clicks do
                // nothing.
                if(listener != null){
                    if ((boolean)view.getTag()){  //disable
                        listener.onDisableClick(view);
                    } else { //enable
                        listener.onEnableClick(view);
                    }
                }
                break;
            case R.id.tv_faq:
                if (listener != null) {
                    listener.onFAQClick(view);
                }
                break;
            case R.id.tv_disable_today:
                if (listener != null) {
                    listener.onDisableTodayClick(view);
                }
                break;
            case R.id.tv_quit:
                if (listener != null) {
                    listener.onQuitClick(view);
                }
                break;
            case R.id.tv_monitor:
                if (listener != null) {
                    listener.onMonitorClick(view);
                }
                break;

        }

    }

    public interface MenuListener{
        void onDisableClick(View v);
        void onEnableClick(View v);
        void onFAQClick(View v);
        void onDisableTodayClick(View view);
        void onQuitClick(View v);
        void onMonitorClick(View v);
    }
}
