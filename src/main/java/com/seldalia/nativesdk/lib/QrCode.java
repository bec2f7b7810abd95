package com.seldalia.nativesdk.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCode {

    /**
     * Create a QR code bitmap.
     * @param text    Data of QR code.
     * @param dw Width in pixels of the generated QR code image.
     * @param dh Height in pixels of the generated QR code image.
     * @param characterSet Character set hint, ignored when empty.
     * @param errorCC Error correction level hint, ignored when empty.
     * @param margin   Margin with blank areas around it, ignored when empty.
     * @param onColor Color of the dark modules.
     * @param offColor Color of the light modules.
     * @param logo Optional logo drawn in the center.
     * @param logoPercent Logo size relative to the QR code, 0 to 1.
     * @return a bitmap of QR code image
     */
    public static Bitmap createQRCodeBitmap(String text, int dw, int dh,
                                            String characterSet, String errorCC, String margin,
                                            int onColor, int offColor, Bitmap logo, float logoPercent) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        if (dw < 0 || dh < 0) {
            return null;
        }

        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCC)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCC);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            QRCodeWriter writer = new QRCodeWriter();
            // generate QR code data
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, dw, dh, hints);
            // Row-major layout: pixel (x, y) is at index y * dw + x. For example, with dw = 200,
            // pixel (5, 2) is index 405.
            int[] pixels = new int[dw * dh];
            for (int y = 0; y < dh; y++) {
                for (int x = 0; x < dw; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * dw + x] = onColor;
                    } else {
                        pixels[y * dw + x] = offColor;
                    }
                }
            }

            // create QR code bitmap
            Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
            // Stride equals dw because rows in the array are packed with no padding.
            bitmap.setPixels(pixels, 0, dw, 0, 0, dw, dh);

            if (logo != null) {
                bitmap = addLogo(bitmap, logo, logoPercent);
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Bitmap addLogo(Bitmap src, Bitmap logo, float logoPercent) {
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
        // A percentage outside 0 to 1 falls back to 20% of the code size.
        if (logoPercent < 0 || logoPercent > 1) {
            logoPercent = 0.2f;
        }
        // Get bitmap size
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // Scaling logo size and center clip
        float scaleWidth = srcWidth * logoPercent / logoWidth;
        float scaleHeight = srcHeight * logoPercent / logoHeight;

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        // The scale is applied after the code is drawn, so only the plate and the logo shrink.
        // Scaling about the centre keeps a rectangle centred in unscaled logo pixels centred after
        // scaling.
        canvas.scale(scaleWidth, scaleHeight, srcWidth / 2.0f, srcHeight / 2.0f);

        float left = (srcWidth - logoWidth) / 2.0f;
        float top = (srcHeight - logoHeight) / 2.0f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        RectF oval = new RectF(left, top, left + logoWidth, top + logoHeight);
        // White rounded plate of the logo's size behind it. The radius of 20 is in pre-scale
        // units, so it scales along with the logo.
        canvas.drawRoundRect(oval, 20, 20, paint);
        canvas.drawBitmap(logo, left, top, null);

        return bitmap;
    }
}
