/*
 * Draws a watermark and an id tag onto a new bitmap of the picture's size, leaving the source
 * bitmap unchanged. All sizes scale with the picture's width.
 */
package com.melnotia.my_common_plugin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class ImageUtil {
    /**
     * Draws the picture with the watermark in its bottom right corner, a quarter of its width, and
     * under the watermark the id background, as wide, with the id text centred on it.
     */
    public static Bitmap createMeyoWaterMask(Context context, Bitmap src, Bitmap watermark, Bitmap idBackground, String idText) {
        // Without a source there is no size to draw on.
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, 0, 0, paint);
        // For an 800 px wide picture the marks are 200 px wide, with a 20 px margin from the right
        // and bottom edges.
        float width = w / 4f;
        float margin = w / 40f;
        // Heights keep each image's aspect ratio: a 100x25 id background gives tagH 50. A missing
        // image gives height 0.
        float tagH = idBackground == null ? 0 : width * idBackground.getHeight() / idBackground.getWidth();
        float markH = watermark == null ? 0 : width * watermark.getHeight() / watermark.getWidth();
        float left = w - margin - width;
        // For h 600 the tag spans 530 to 580. A 200x100 watermark gives markH 100 and is drawn
        // from 430 to 530, directly above the tag. Without a tag the watermark sits on the bottom
        // margin.
        float tagTop = h - margin - tagH;
        if (watermark != null) {
            canvas.drawBitmap(watermark, null, new RectF(left, tagTop - markH, left + width, tagTop), paint);
        }
        // The tag is drawn only when both its background and its text are given.
        if (idBackground != null && idText != null) {
            canvas.drawBitmap(idBackground, null, new RectF(left, tagTop, left + width, tagTop + tagH), paint);
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            // Text is 60% of the tag height, 30 px for a 50 px tag.
            text.setTextSize(tagH * 0.6f);
            text.setTextAlign(Paint.Align.CENTER);
            // ascent is negative and descent positive, so subtracting their mean puts the glyphs'
            // vertical centre on the tag's midline.
            float baseline = tagTop + tagH / 2 - (text.ascent() + text.descent()) / 2;
            canvas.drawText(idText, left + width / 2, baseline, text);
        }
        return out;
    }
}
