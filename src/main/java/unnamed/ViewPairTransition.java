/*
 * Moves one view toward another view's position. prepareValues records both views' x and y and the
 * difference between them, setEvaluator places the start view along that line for a progress
 * value, and setTransScale scales the start view about its top-left corner. If prepareValues has
 * not run, the deltas are zero and setEvaluator moves the view to (0, 0).
 */
package unnamed;

import android.view.View;

public class ViewPairTransition {

    public float startX = 0.0f;
    public float startY = 0.0f;
    public float endX = 0.0f;
    public float endY = 0.0f;
    public float deltaX = 0.0f;
    public float deltaY = 0.0f;
    final View startView;
    final View endView;

    public ViewPairTransition(View startV, View endV) {
        startView = startV;
        endView = endV;
    }

    public void prepareValues() {
        // A null view leaves its coordinates at their earlier values, which start at 0.
        if (startView != null) {
            startX = startView.getX();
            startY = startView.getY();
        }

        if (endView != null) {
            endX = endView.getX();
            endY = endView.getY();
        }

        deltaX = endX - startX;
        deltaY = endY - startY;
    }

    public void setEvaluator(float progress) {
        if (startView != null) {
            // Progress 0 keeps the start position and 1 reaches the end. For example, with startX
            // 100, endX 300 and progress 0.5, x becomes 200.
            startView.setX(startX + deltaX * progress);
            startView.setY(startY + deltaY * progress);
        }
    }

    public void setTransScale(float scale) {
        // A pivot of (0, 0) makes scaling grow or shrink from the view's top-left corner.
        startView.setPivotX(0.0f);
        startView.setPivotY(0.0f);
        startView.setScaleX(scale);
        startView.setScaleY(scale);
    }

}
