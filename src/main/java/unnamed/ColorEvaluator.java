/*
 * Blends linearly between two RGB colors: the constructor stores the start components and the
 * end-minus-start deltas, and getEvaluatorColor scales each delta by a fraction.
 */
package unnamed;

import android.graphics.Color;

public class ColorEvaluator {
    public int startR = 0, startG = 0, startB;
    public int deltaR = 0, deltaG = 0, deltaB;

    public ColorEvaluator(int start_r, int start_g, int start_b, int end_r, int end_g, int end_b) {
        startB = start_b;
        startG = start_g;
        startR = start_r;
        deltaR = end_r - start_r;
        deltaB = end_b - start_b;
        deltaG = end_g - start_g;
    }

    /**
     * Example: red goes from 0 to 200 at fraction 0.25, giving 0 + 200 * 0.25 = 50; the int cast
     * truncates toward zero.
     */
    public int getEvaluatorColor(float fraction) {
        int r = (int) (startR + deltaR * fraction);
        int g = (int) (startG + deltaG * fraction);
        int b = (int) (startB + deltaB * fraction);
        return Color.rgb(r, g, b);
    }
}
