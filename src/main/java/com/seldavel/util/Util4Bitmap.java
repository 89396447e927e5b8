package com.seldavel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片工具. Base64 text is the Util4Base64 form; compressed images use quality 80
 * (bitmapToBase64 writes JPEG).
 * createQRBitmap: no QR encoder (zxing) is on the classpath, so it draws a placeholder: a white
 * square with a black frame and the text written inside it, not a scannable code.
 */
public class Util4Bitmap {

    private static final int QUALITY = 80;

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Util4Base64.decode(base64);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return Util4Base64.encode(bitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG));
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Decodes an image file, sampled down by a power of two while it stays at least
     * width x height (no sampling when either is 0 or less). null when it cannot be read.
     */
    public static Bitmap fileToBitmap(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Placeholder for a QR code (see the class comment): width x height, white, framed, with the
     * text wrapped inside.
     */
    public static Bitmap createQRBitmap(String text, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        float border = Math.max(2, width / 40f);
        paint.setStrokeWidth(border);
        canvas.drawRect(border / 2, border / 2, width - border / 2, height - border / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Math.max(8, width / 14f));
        String s = text == null ? "" : text;
        float pad = border * 3;
        float lineHeight = paint.getTextSize() * 1.2f;
        float y = pad + paint.getTextSize();
        int start = 0;
        while (start < s.length() && y <= height - pad) {
            int count = paint.breakText(s, start, s.length(), true, width - 2 * pad, null);
            if (count <= 0) {
                break;
            }
            canvas.drawText(s, start, start + count, pad, y, paint);
            start += count;
            y += lineHeight;
        }
        return bitmap;
    }
}
