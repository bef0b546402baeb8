package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a dialog's content view and sets texts, images, visibility and clicks on its children by
 * id. Views found once are kept, so repeated lookups are cheap.
 */
class ViewHelper {

    private View contentView;
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHelper() {
    }

    public ViewHelper(Context context, int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        views.clear();
    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null && contentView != null) {
            view = contentView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setText(int viewId, int resId) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(resId);
        }
    }

    /**
     * Size in sp.
     */
    public void setTextSize(int viewId, int size) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setTextSize(size);
        }
    }

    public void setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public void setImage(int viewId, int resId) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public void setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * The listener also gets the dialog, so it can dismiss it.
     */
    public void setOnClickListener(int viewId, final AppAlertDialog.OnDialogClickListener listener, final AppAlertDialog dialog) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, dialog);
                }
            });
        }
    }
}
