package com.dallalix.kdmoa.widget.attachment.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads local images (file paths) and drawable resources into ImageViews off the UI thread,
 * down-sampled to the set size and kept in a memory cache. With {@link Type#LIFO} the newest request
 * runs first, so the rows just scrolled to load before older ones.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    private final Context context;
    private final Type type;
    private final ThreadPoolExecutor executor;
    private final LruCache<String, Bitmap> cache;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** The key last asked for each view, so a late result for a recycled view is dropped. */
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
    private volatile int width;
    private volatile int height;

    private ImageLoader(int threadCount, Type type, Context context) {
        this.context = context.getApplicationContext();
        this.type = type;
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable r) {
                if (ImageLoader.this.type == Type.LIFO) {
                    return offerFirst(r);
                }
                return offerLast(r);
            }
        };
        executor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        int side = this.context.getResources().getDisplayMetrics().widthPixels / 4;
        width = side;
        height = side;
    }

    /** The shared loader; the thread count and order apply when it is first created. */
    public static synchronized ImageLoader getInstance(int threadCount, Type type, Context context) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type, context);
        }
        return instance;
    }

    /** Size the next loads are down-sampled to. */
    public ImageLoader setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public void loadImage(final int resId, final ImageView imageView) {
        final int w = width, h = height;
        load("res:" + resId + ":" + w + "x" + h, imageView, new Decoder() {
            @Override
            public Bitmap decode() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resId, opts);
                opts.inSampleSize = sampleSize(opts, w, h);
                opts.inJustDecodeBounds = false;
                return BitmapFactory.decodeResource(context.getResources(), resId, opts);
            }
        }, resId);
    }

    public void loadImage(final String path, final ImageView imageView) {
        final int w = width, h = height;
        load(path + ":" + w + "x" + h, imageView, new Decoder() {
            @Override
            public Bitmap decode() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                opts.inSampleSize = sampleSize(opts, w, h);
                opts.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, opts);
            }
        }, 0);
    }

    /** Forgets the view's pending load, so its late result is dropped. */
    public void cancel(ImageView imageView) {
        synchronized (requested) {
            requested.remove(imageView);
        }
    }

    private interface Decoder {
        Bitmap decode();
    }

    /**
     * Shows a cached bitmap at once, otherwise decodes in the pool. A resource that is not a bitmap
     * (fallbackRes != 0) is set as a drawable instead.
     */
    private void load(final String key, final ImageView imageView, final Decoder decoder, final int fallbackRes) {
        synchronized (requested) {
            requested.put(imageView, key);
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (requested) {
                    if (!key.equals(requested.get(imageView))) {
                        return;
                    }
                }
                final Bitmap bm = decoder.decode();
                if (bm != null) {
                    cache.put(key, bm);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (requested) {
                            if (!key.equals(requested.get(imageView))) {
                                return;
                            }
                        }
                        if (bm != null) {
                            imageView.setImageBitmap(bm);
                        } else if (fallbackRes != 0) {
                            imageView.setImageResource(fallbackRes);
                        } else {
                            imageView.setImageDrawable(null);
                        }
                    }
                });
            }
        });
    }

    private static int sampleSize(BitmapFactory.Options opts, int reqW, int reqH) {
        int sample = 1;
        if (reqW <= 0 || reqH <= 0) {
            return sample;
        }
        while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }
}
