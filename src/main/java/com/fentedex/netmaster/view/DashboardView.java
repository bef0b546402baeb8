/*
 * Renders a gauge: a triangular needle, a centre dot, size labels around a sweep (270° by
 * default), and an arc split at the needle into a solid part and a faded part. setProgrsee maps a
 * byte count to a needle angle on a scale that is linear within the first slice and logarithmic
 * above it, so each label is twice the previous one. onMeasure must run before drawing because it
 * fixes the centre and creates arcRect. start() runs a background thread that counts the offset
 * fields down with postInvalidate, so the dot, needle, labels and remaining arc grow into view.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import unnamed.AppRunningUtils;
import unnamed.FileSizeFormatter;

public class DashboardView extends View{
	int sliceCount = 9;
	private Paint paint;
	private float degree;// 指针所在角度
	private int maxDegree = 270;// 总共弧的角度
	private float density;
	private float viewWidth;
	private  long  usedSize;
	private long maxSize = 50*1024*1024;
	int centerX, centerY;
	private float diameter;
	private Context context;
	/**
	 * Only arcOffset starts nonzero, at 270. This hides every tick label and the remaining arc
	 * until start() counts it down.
	 */
	float tickOffset, centerRadiusOffset, pointerOffset, arcOffset = maxDegree + 0;
	RectF arcRect;
	private boolean visible = true;

	public DashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Angles are clockwise from the positive x axis, with y growing downward. With maxDegree
		// 270 the needle starts at 270 − 135 = 135° (lower left), and the sweep ends at 405°
		// (lower right). The integer maxDegree/2 truncates odd values.
		degree = 270 - maxDegree / 2;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.CENTER);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics metrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(metrics);  
		density = metrics.density;
		diameter =  230*density;// 仪表盘总高度占用230dp
		this.context = context;
		// Each offset starts equal to the length it subtracts in onDraw, so the dot radius and
		// needle length begin at zero until start() counts them down.
		tickOffset = 50 * density;
		centerRadiusOffset = 7 * density;
		pointerOffset = 3 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		// The centre's y comes from the fixed 230 dp height rather than the view height. arcRect
		// spans 19..211 dp, a 96 dp radius around that same 115 dp centre.
		centerX = (int) (viewWidth / 2f);
		centerY = (int) (diameter / 2f);
		arcRect = new RectF(viewWidth / 2f - 96 * density, 19 * density, viewWidth / 2f + 96 * density, 211 * density);
	}

	/**
	 * The branches reduce each angle to an acute one, but together they give (centerX + r·cos,
	 * centerY + r·sin) for any angle. For example, 135° at radius 80 falls in the second branch:
	 * the reduced angle is 45°, giving x = centerX − 56.6 and y = centerY + 56.6.
	 */
	public float[] getCoordinatePoint(int radius, float angle) {
		float[] point = new float[2];
		double arcAngle = Math.toRadians(angle); // 将角度转换为弧度
		if (angle < 90) {
			point[0] = (float) (centerX + Math.cos(arcAngle) * radius);
			point[1] = (float) (centerY + Math.sin(arcAngle) * radius);
		} else if (angle == 90) {
			point[0] = centerX;
			point[1] = centerY + radius;
		} else if (angle > 90 && angle < 180) {
			arcAngle = Math.PI * (180 - angle) / 180.0;
			point[0] = (float) (centerX - Math.cos(arcAngle) * radius);
			point[1] = (float) (centerY + Math.sin(arcAngle) * radius);
		} else if (angle == 180) {
			point[0] = centerX - radius;
			point[1] = centerY;
		} else if (angle > 180 && angle < 270) {
			arcAngle = Math.PI * (angle - 180) / 180.0;
			point[0] = (float) (centerX - Math.cos(arcAngle) * radius);
			point[1] = (float) (centerY - Math.sin(arcAngle) * radius);
		} else if (angle == 270) {
			point[0] = centerX;
			point[1] = centerY - radius;
		} else {
			arcAngle = Math.PI * (360 - angle) / 180.0;
			point[0] = (float) (centerX + Math.cos(arcAngle) * radius);
			point[1] = (float) (centerY - Math.sin(arcAngle) * radius);
		}
		return point;
	}
	/**
	 * 设置仪表盘的最大值，默认是50M
	 * @param maxSize
	 */
	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
		try {
			// If invalidate throws, as it can off the UI thread, the redraw is posted instead.
			invalidate();
		} catch (Exception e) {
			postInvalidate();
		}
	}
	/**
	 * 设置仪表盘角度
	 * @param maxDegree
	 */
	public void setMaxDegree(int maxDegree) {
		this.maxDegree=maxDegree;
		degree=270-this.maxDegree/2;
		try {
			invalidate();
			invalidate();
		} catch (Exception e) {
			postInvalidate();
			postInvalidate();
		}
	}
	/**
	 * 设置当前进度
	 * @param size
	 */
	public void setProgrsee(long size) {
		this.usedSize =size;
		float temp = 0;
		// The threshold maxSize>>(sliceCount−1) is 204800 for 50 MiB and 9 slices. Below it, temp
		// rises linearly to 1/9. Above it, the log ratio against maxSize>>9 = 102400 also gives
		// 1/9 at 204800 and 1 at maxSize, so each doubling adds one slice. For example, 1 MiB
		// gives log2(10.24)/9 ≈ 0.373, which puts the needle at about 236°. Nothing clamps sizes
		// above maxSize.
		if (size>(maxSize>>(sliceCount-1))) {
			temp =(float) ((Math.log(size)-Math.log(maxSize>>sliceCount))/(Math.log(maxSize)-Math.log(maxSize>>sliceCount)));
		}else {
			temp = ((size+0f)/(maxSize>>(sliceCount-1))/sliceCount);
		}
		this.degree = temp*maxDegree+270-maxDegree/2;
		postInvalidate();
	}
	/**
	 * 设置指针角度，正值是顺时针，负值是逆时针
	 * @param degree
	 */
	public void setDegree(float degree) {
		// The argument is relative to the start of the sweep: 0 puts the needle at 135° and 270 at
		// 405° with the default maxDegree.
		this.degree = 270 + degree-maxDegree/2;
		postInvalidate();
	}

	/**
	 * Nothing is drawn while not visible, e.g. while the page is paused.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		postInvalidate();
	}

	/**
	 * 设置划分份数
	 * @param sliceCount
	 */
	public void setSliceCount(int sliceCount) {
		// The logarithmic branch of setProgrsee needs maxSize>>sliceCount to stay positive.
		// tickInterval in onDraw uses integer division of maxDegree by this count.
		this.sliceCount = sliceCount;
		postInvalidate();
	}

	/*
	 * 让表盘的中心点、指针、扇形弧和刻度文字依次消失
	 */
	public  void  start(){
		
		// The three phases run in order: the dot grows, then the needle lengthens and widens, then
		// arcOffset drops by 5 per 15 ms for 54 steps. The offsets are fields that onDraw reads on
		// the UI thread.
		new Thread(){
			public void run() {
				try {
					Thread.sleep(500);
					while(centerRadiusOffset > 0){
						centerRadiusOffset -= 2;
						Thread.sleep(10);
						postInvalidate();
					}
					while(tickOffset > 0){
						tickOffset -=5;
						if(pointerOffset > 0){
							pointerOffset--;
						}
						Thread.sleep(20);
						postInvalidate();
					}
					while(arcOffset > 0){
						arcOffset=arcOffset-5;
						Thread.sleep(15);
						postInvalidate();
					}
					// This pushes arcOffset below zero. The last label's condition is arcOffset <
					// 0, so it appears only after this step.
					arcOffset -= 0.0001;
					Thread.sleep(15);
					postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!visible) {
			return;
		}
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		// With the defaults the ticks are 30° apart, at 135, 165, … 405. Label i shows
		// maxSize>>(sliceCount−i), so label 1 is 204800 and label 9 is maxSize; label 0 shows
		// zero.
		int tickInterval = maxDegree / sliceCount;
		paint.setTextSize(16*density);
		if (usedSize>0) {
			canvas.drawText(AppRunningUtils.formatDataUseSize(usedSize), centerX, 200*density, paint);
		}
		
		Path p = new Path();
		// The needle triangle has its tip at radius 50 dp − tickOffset along degree, and its base
		// at two points 4 dp − pointerOffset out, perpendicular on either side.
		float[] point = getCoordinatePoint((int) (2 * density*2-pointerOffset), degree + 90);
		p.moveTo(point[0], point[1]);
		point = getCoordinatePoint((int) (50 * density - tickOffset), degree);
		p.lineTo(point[0], point[1]);
		point = getCoordinatePoint((int) (2 * density*2-pointerOffset), degree - 90);
		p.lineTo(point[0], point[1]);
		p.close();
		canvas.drawPath(p, paint);
		// 绘制中心点
		canvas.drawCircle(centerX, centerY, 7 * density - centerRadiusOffset, paint);
		paint.setStrokeWidth(2 * density);
		// 刻度文字
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(8 * density);
		int textDegree;
		float sliceDegree=maxDegree/sliceCount;
		for (int i = 0; i <= sliceCount; i++) {
			textDegree=(int) (i*tickInterval+270-maxDegree/2);
			// As arcOffset falls from 270, the labels appear one by one from the start of the
			// sweep toward its end.
			if (arcOffset < (sliceCount - i) * sliceDegree) {
				point = getCoordinatePoint((int) (80 * density), textDegree);
				canvas.drawText(FileSizeFormatter.formatFileSize(context, i==0?0:(maxSize>>(sliceCount-i))), point[0], point[1], paint);
			}
		}
		// 绘制进度弧
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 * density);
		// The solid arc sweeps from the start of the sweep to the needle. The faded arc covers the
		// rest of the sweep, shortened by arcOffset.
		canvas.drawArc(arcRect, 270-maxDegree/2, degree - 270+maxDegree/2, false, paint);
		// 绘制进度之外剩余的弧
		paint.setColor(0x80ffffff);
		canvas.drawArc(arcRect, degree, 270-degree+maxDegree/2-arcOffset, false, paint);
	}

}
