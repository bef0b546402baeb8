/*
 * Interpolates packed ARGB colour integers for property animators in linear light. Each channel is
 * unpacked to the range 0 to 1, RGB is raised to the power 2.2, all channels are interpolated
 * linearly, RGB is brought back with the power 1/2.2, and the result is repacked. Alpha is
 * interpolated without gamma. The evaluator holds no state, so one shared instance serves all
 * callers.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator {
    private static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    public static GammaColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer; any other type throws ClassCastException at these casts.
        int startInt = (Integer) startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = ((startInt >> 16) & 0xff) / 255.0f;
        float startG = ((startInt >> 8) & 0xff) / 255.0f;
        float startB = (startInt & 0xff) / 255.0f;

        int endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = ((endInt >> 16) & 0xff) / 255.0f;
        float endG = ((endInt >> 8) & 0xff) / 255.0f;
        float endB = (endInt & 0xff) / 255.0f;

        // gamma in
        startR = (float) Math.pow(startR, 2.2);
        startG = (float) Math.pow(startG, 2.2);
        startB = (float) Math.pow(startB, 2.2);
        endR = (float) Math.pow(endR, 2.2);
        endG = (float) Math.pow(endG, 2.2);
        endB = (float) Math.pow(endB, 2.2);

        // interpolate
        float a = startA + fraction * (endA - startA);
        // Interpolating in linear space keeps midpoints from looking too dark.
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // gamma out
        r = 255.f * (float) Math.pow(r, 1.0 / 2.2);
        g = 255.f * (float) Math.pow(g, 1.0 / 2.2);
        b = 255.f * (float) Math.pow(b, 1.0 / 2.2);

        // Alpha is scaled to 0-255 here, while RGB was scaled at the gamma-out step. For example,
        // opaque black to opaque white at fraction 0.5 gives 0xFFBABABA, because 0.5 to the power
        // 1/2.2 is about 0.73 and 0.73 × 255 rounds to 186. A plain lerp would give 0xFF808080.
        return (Math.round(a * 255) << 24) | (Math.round(r) << 16)
                | (Math.round(g) << 8) | Math.round(b);
    }
}
