/*
 * A ValueAnimator subclass that draws particles. On each draw while started, it reads the animated
 * value as a Float, advances every particle, draws the visible ones as circles and invalidates the
 * view so the next frame is drawn. Particle motion and fade are randomised on every frame using
 * the owner's Random and bounds.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

@SuppressLint("NewApi")
public class ParticleAnimator extends ValueAnimator {
	private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(
			0.6f);
	private static final float BASE_SIZE = DensityUtil.dp2Px(5);
	private static final float MAX_HEIGHT = DensityUtil.dp2Px(20);
	private static final float MIN_RADIUS = DensityUtil.dp2Px(2);
	private static final float MOVE_UNIT = DensityUtil.dp2Px(1);

	class Particle {
		float x;
		float y;
		float radius;

		float speed;

		float startOffset;

		float endOffset;

		float alpha;

		int color;

		ParticleAnimator owner;

		public void advance(float percentage) {
			// Dividing by 1.4 maps progress to particle time. Outside the window from startOffset
			// to 1 minus endOffset the particle is hidden. For example, with offsets 0.1 and 0.2
			// and percentage 0.7, time is 0.5 and currentTime is 0.4 / 0.7, about 0.57.
			float time = percentage / 1.4f;
			if (time < startOffset || time > 1 - endOffset) {
				alpha = 0;
				return;
			}

			float currentTime = (time - startOffset)
					/ (1 - startOffset - endOffset);

			float ct = currentTime * 1.4f;
			// Alpha stays at 1 until currentTime reaches 0.7, then falls linearly to 0: at 0.85 it
			// is 0.5.
			alpha = 1f - (currentTime >= 0.7f ? (currentTime - 0.7f) / 0.3f : 0);
			ct *= speed;
			// Random offsets accumulate across frames and grow with progress. nextInt needs a
			// positive bound, so the bounds must be at least 1 px wide and 3 px high, or
			// IllegalArgumentException is thrown.
			x += owner.random.nextInt(owner.bounds.width()) * percentage
					* (owner.random.nextFloat() - 0.5f);
			y += owner.random.nextInt(owner.bounds.height() / 3) * percentage;
			radius -= owner.random.nextInt(2) * percentage;
			// Alpha is scaled by (1 − percentage) and a random factor between 1 and 2, then capped
			// at 1.
			alpha = Math.min(1f, alpha * (1f - percentage) * (owner.random.nextFloat() + 1.0f));
		}

	}

	private Particle[] particles;
	private Rect bounds;
	private View view;
	private Paint paint;
	private Random random;
	public static long DURATION = 2304L;

	public boolean draw(Canvas canvas) {
		boolean ret = false;
		if (isStarted()) {
			for (Particle particle : particles) {
				particle.advance((Float) ((ValueAnimator) this)
						.getAnimatedValue());
				if (particle.alpha > 0) {
					paint.setColor(particle.color);
					paint.setAlpha((int) (Color.alpha(particle.color)
							* particle.alpha));
					canvas.drawCircle(particle.x, particle.y, particle.radius,
							paint);
				}
			}
			// Invalidating on every started draw keeps frames coming; once the animator stops,
			// draw returns false and no redraw is requested.
			view.invalidate();
			ret = true;
		}
		return ret;
	}
	@Override
	public void start() {
		super.start();
		view.invalidate(bounds);
	}
}
