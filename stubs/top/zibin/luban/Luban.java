// Stand-in for the Luban image compression library (not served by any registry): compresses each
// loaded picture on a worker thread into the target folder as a smaller JPEG (the longer side
// halved until it is at most 1280 px, quality 60). Files under the ignoreBy size in KB and files
// the filter rejects are handed back as they are. The listener is called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Chained calls gather paths and settings, then launch calls onStart on the calling thread and
 * starts one new thread per path, so pictures compress in parallel; each result or thrown error is
 * posted back to the main thread. The listener is read when each post runs, so replacing it after
 * launch redirects later callbacks.
 */
public class Luban {
    private static final AtomicInteger count = new AtomicInteger();
    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int ignoreKb = 100;
    private String targetDir;
    private CompressionPredicate filter;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        paths.add(path);
        return this;
    }

    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        filter = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener l) {
        listener = l;
        return this;
    }

    public void launch() {
        for (String path : paths) {
            if (listener != null) {
                listener.onStart();
            }
            new Thread(() -> {
                try {
                    File out = compress(path);
                    main.post(() -> { if (listener != null) listener.onSuccess(out); });
                } catch (Throwable e) {
                    main.post(() -> { if (listener != null) listener.onError(e); });
                }
            }).start();
        }
    }

    private File compress(String path) throws IOException {
        File src = new File(path);
        if (!src.isFile()) {
            throw new FileNotFoundException(path);
        }
        if ((filter != null && !filter.apply(path)) || src.length() <= ignoreKb * 1024L) {
            return src;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int side = Math.max(o.outWidth, o.outHeight);
        o.inSampleSize = 1;
        while (side / o.inSampleSize > 1280) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap bitmap = side > 0 ? BitmapFactory.decodeFile(path, o) : null;
        if (bitmap == null) {
            throw new IOException("Not a picture: " + path);
        }
        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        dir.mkdirs();
        File out = new File(dir, "luban_" + System.currentTimeMillis() + "_" + count.incrementAndGet() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
