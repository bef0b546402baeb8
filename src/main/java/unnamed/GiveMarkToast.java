/*
 * Builds a floating toast from the give_mark_layout view, shown at the bottom of the screen with
 * the lock_dialog_style window animation. makeText() inflates the layout, makes its delete image
 * hide the toast, and fills the base-class fields that show() reads. init() adds the animation on
 * top of the base window setup, which the base constructor has already run.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentedex.netmaster.R;

public class GiveMarkToast extends FloatingToast {
    public GiveMarkToast(Context context) {
        super(context);
    }

    public static FloatingToast makeText(Context context, CharSequence text,
                                         int duration) {
        FloatingToast toast = new GiveMarkToast(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.give_mark_layout, null);
        ImageView mImgDel = (ImageView) contentView.findViewById(R.id.img_delete);
        // Tapping the delete image posts the toast's hide. A positive duration still schedules its
        // own hide, so both may run; handleHide() does nothing once anchorView is null.
        mImgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(toast!=null)
                        toast.hide();
                }catch (Exception e){

                }
            }
        });

        toast.contentView = contentView;
        toast.duration = duration;
        toast.gravity = Gravity.BOTTOM;
        return toast;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        WindowManager.LayoutParams params = layoutParams;
        params.windowAnimations = R.style.lock_dialog_style;
    }

}
