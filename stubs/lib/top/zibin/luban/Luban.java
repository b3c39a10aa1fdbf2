// Stand-in for Luban 1.1.x (top.zibin.luban.Luban), written from this app's calls: samples large images down to about 1280 px and writes a JPEG.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Luban {
    private Luban() {}

    public static Builder with(Context context) { return new Builder(context); }

    public static final class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) { this.context = context; }

        public Builder load(File file) { files.add(file); return this; }

        public Builder ignoreBy(int kb) { ignoreKb = kb; return this; }

        public Builder setTargetDir(String dir) { targetDir = dir; return this; }

        public Builder setCompressListener(OnCompressListener l) { listener = l; return this; }

        /**
         * An empty file list reports nothing here, where Luban calls onError.
         */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            for (final File file : files) {
                main.post(listener::onStart);
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    try {
                        final File result = compress(file);
                        main.post(() -> listener.onSuccess(result));
                    } catch (final Throwable e) {
                        main.post(() -> listener.onError(e));
                    }
                });
            }
        }

        private File compress(File file) throws IOException {
            if (file.length() <= ignoreKb * 1024L) return file;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            int longSide = Math.max(opts.outWidth, opts.outHeight);
            // Halves until the long side is at most 1280 (4000 px gives 4), with no EXIF rotation;
            // Luban derives its sample from aspect ratio and long-side bands.
            int sample = 1;
            while (longSide / sample > 1280) sample *= 2;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            if (bitmap == null) throw new IOException("cannot decode " + file);
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            File out = new File(dir, System.currentTimeMillis() + "_" + file.getName().replaceAll("\\.\\w+$", "") + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
