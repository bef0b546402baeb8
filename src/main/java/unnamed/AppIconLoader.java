/*
 * Shows app icons in ImageViews, loading each package's icon off the main thread and caching the
 * bitmaps. setImage shows the default icon at once, then either uses a cached bitmap or queues a
 * load on a single worker thread, whose result is posted back through a Handler. The requests map
 * remembers the package each view last asked for, so a late result for a view that has since been
 * given another package is dropped. With a listener, the bitmap goes to the listener instead of
 * the view.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppIconLoader {
    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count: a 256 MB heap allows
     * 16 MB of icons, with the least recently used evicted first.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(((int) Runtime.getRuntime().maxMemory()) / 16) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Bound to the looper of the thread that first loads this class; posted results run there, so
     * that first use must be on the main thread.
     */
    private static Handler handler = new Handler();
    /**
     * A single worker thread, so icon loads run one at a time in request order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The package each view last asked for; read and written on the main thread only.
     */
    private static Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    public static void setImage(String pkg, PackageManager pm, ImageView imageView) {
        setImage(pkg, pm, imageView, null);
    }

    public static void setImage(final String pkg, final PackageManager pm, final ImageView imageView, final IconLoadListener listener) {
        if(imageView == null) return;
        // Recorded before any branch, so even the default-icon case makes an earlier pending load
        // for this view stale.
        requests.put(imageView, pkg);
        if(TextUtils.isEmpty(pkg) || pm == null) {
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
            final Bitmap bitmap = cache.get(pkg);
            if(bitmap != null) {
                if(listener != null) {
                    // With a listener, the view keeps the default icon and the caller decides what
                    // to do with the bitmap.
                    imageView.setImageResource(android.R.drawable.sym_def_app_icon);
                    listener.onIconLoaded(pkg, bitmap);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                imageView.setImageResource(android.R.drawable.sym_def_app_icon);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ApplicationInfo info = pm.getApplicationInfo(pkg, 1);
                            Drawable drawable = info.loadIcon(pm);
                            // Opaque icons use RGB_565 at 2 bytes per pixel, half the size of
                            // ARGB_8888. A drawable with no intrinsic size reports -1, so
                            // createBitmap throws and the catch path shows the default icon.
                            final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            drawable.draw(canvas);
                            // Cached before posting, so a later setImage for the same package
                            // takes the cached path even if this view's request has gone stale.
                            cache.put(pkg, bitmap);
                            if(listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener is called without checking requests, even
                                        // if the view has since been given another package.
                                        listener.onIconLoaded(pkg, bitmap);
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the latest package for this view is applied; e.g. a
                                        // reused list row first given package A, then B, ignores
                                        // A's result.
                                        if(pkg.equals(requests.get(imageView))) {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(pkg.equals(requests.get(imageView))) {
                                        imageView.setImageResource(android.R.drawable.sym_def_app_icon);
                                    }
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public interface IconLoadListener {
        void onIconLoaded(String pkg, Bitmap bitmap);
    }
}
