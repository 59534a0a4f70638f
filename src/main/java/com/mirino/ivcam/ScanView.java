/*
 * Draws a status scene made of a phone picture and a laptop picture, plus, in status 1, three
 * expanding and fading rings around the phone. onMeasure derives the ring centre, the radii and
 * the target rectangles from the view size. updateStatus and setStatus turn the connected-device
 * count and the CameraStreamer charging and network flags into status 1, 2 or 3, mark both
 * pictures dirty when the status or theme changes, and post message 1 to a ScanHandler bound to
 * this view. onDraw then decodes the dirty pictures at a size matched to their target, draws them,
 * and advances the rings by one step per call.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import unnamed.CameraStreamer;
import unnamed.ScanHandler;
import unnamed.ScanHint;

public class ScanView extends View {
    public static final int defaultMode;

    public Bitmap laptopBitmap;
    public Bitmap phoneBitmap;

    /**
     * Read by setStatus, which ignores status changes while this is false.
     */
    public boolean scanResume = true;
    public boolean renderReady = false;
    public boolean restartPending = false;

    /**
     * Placeholder geometry; onMeasure overwrites the centre and all radii from the measured size.
     */
    public int centerX = 320;
    public int centerY = 240;
    public int innerRadius = 48;
    public int outerRadius = 0;
    public float rippleRadius1 = 0.0F;
    public float rippleRadius2 = 0.0F;
    public float rippleRadius3 = 0.0F;

    /**
     * phoneRect is the square target used in status 1 and phoneBitmapRect the larger one used
     * otherwise; the two source rects always span the whole decoded bitmap, with top and left
     * fixed at zero in the constructor.
     */
    public final Rect phoneRect = new Rect();
    public final Rect phoneBitmapRect = new Rect();
    public final Rect phoneSourceRect = new Rect();
    public final Rect laptopRect = new Rect();
    public final Rect laptopSourceRect = new Rect();

    public boolean dirtyPhone = false;
    public boolean dirtyLaptop = false;
    public boolean nightMode = false;

    /**
     * 2 when any device is connected, otherwise 1 if the streamer is charging or its network is
     * ready, else 3.
     */
    public int status = 1;
    public String statusText;

    public final Paint ripplePaint;
    public final Paint whitePaint;
    public final Paint blackPaint;
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public ScanHandler handler;

    static {
        defaultMode = 0;
    }

    public ScanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        phoneSourceRect.top = 0;
        phoneSourceRect.left = 0;
        laptopSourceRect.top = 0;
        laptopSourceRect.left = 0;
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setARGB(255, 92, 181, 217);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setARGB(255, 255, 255, 255);
        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setARGB(255, 0, 0, 0);
        // 16sp is converted to pixels for the current density; centre alignment makes the x passed
        // to drawText the middle of the text.
        textPaint.setTextSize(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0F, getResources().getDisplayMetrics())));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Decodes in two passes. The first reads only the image bounds, and the second decodes with
     * the largest power-of-two sample size that keeps both halved dimensions at or above the
     * target. Example: a 1024x1024 resource with a 96x96 target has halves of 512; 512/1, 512/2
     * and 512/4 are all at least 96, so the size doubles up to 8, where 512/8 = 64 stops the loop,
     * and the result is 128x128. Setting inScaled to false skips density scaling, so only the
     * sample size sets the decoded size.
     */
    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > targetHeight || width > targetWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / sampleSize >= targetHeight && halfWidth / sampleSize >= targetWidth) {
                sampleSize <<= 1;
            }
        }

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * 根据连接数量与夜间模式更新当前界面状态。
     *
     * @param deviceCount 已连接数量
     * @param nightMode   当前是否为夜间主题
     */
    public final void updateStatus(int deviceCount, boolean nightMode) {
        // 先把连接状态映射成当前界面需要的三种显示状态。
        int newStatus;
        // Same mapping as in setStatus.
        if (deviceCount > 0) {
            newStatus = 2;
        } else {
            CameraStreamer streamer = CameraStreamer.instance;
            if (streamer.isCharging | streamer.isNetworkReady) {
                newStatus = 1;
            } else {
                newStatus = 3;
            }
        }

        // 某个展示状态只要发生变化，就要把两侧 Bitmap 资源标脏，下一次 onDraw 再重新加载。
        if (status != newStatus) {
            status = newStatus;
            dirtyPhone = true;
            dirtyLaptop = true;
        }

        // 主题切换会直接影响手机、笔记本与文字配色，因此同样需要触发重绘准备。
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            dirtyPhone = true;
            dirtyLaptop = true;
        }

        // 首次使用时惰性创建消息处理器，之后一直复用。
        if (handler == null) {
            handler = new ScanHandler(this);
        }

        String hint = ScanHint.getText();
        if (!TextUtils.isEmpty(hint)) {
            // -1 is opaque white in ARGB; the paint colour changes only when a hint is present.
            int color = this.nightMode ? -1 : Color.GRAY;
            textPaint.setColor(color);
            statusText = hint;
        } else {
            statusText = "";
        }

        // Unlike setStatus, this always reposts message 1, even when neither the status nor the
        // theme changed; removing the pending one first leaves a single queued message from this
        // path.
        handler.removeMessages(1);
        restartPending = false;
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // 手机图在不同状态下使用不同目标区域，目标矩形在 onMeasure 中根据控件尺寸计算。
        Rect phoneSourceRect = this.phoneSourceRect;
        Rect phoneTargetRect = this.phoneRect;
        Rect phoneIconRect = phoneBitmapRect;

        // 切换连接状态或夜间模式后，本次 onDraw 需要按当前条件重新选择手机资源。
        if (dirtyPhone || phoneBitmap == null) {
            dirtyPhone = false;
            try {
                // The old bitmap is recycled before a new one is decoded so its pixels are freed;
                // a failure there is ignored and decoding still goes on.
                Bitmap oldBitmap = phoneBitmap;
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                    phoneBitmap = null;
                }
            } catch (Exception ignored) {
            }

            Bitmap bitmap;
            if (nightMode) {
                // Status 1 decodes for the small phoneRect, and statuses 2 and 3 decode for the
                // larger phoneBitmapRect, each in a night or a day variant.
                if (status == 1) {
                    bitmap = decodeSampledBitmap(getResources(), R.drawable.phone_night, phoneTargetRect.width(), phoneTargetRect.height());
                    phoneBitmap = bitmap;
                } else if (status == 2) {
                    bitmap = decodeSampledBitmap(getResources(), R.drawable.phone_connection_night, phoneIconRect.width(), phoneIconRect.height());
                    phoneBitmap = bitmap;
                } else {
                    bitmap = decodeSampledBitmap(getResources(), R.drawable.phone_no_connection_night, phoneIconRect.width(), phoneIconRect.height());
                    phoneBitmap = bitmap;
                }
            } else if (status == 1) {
                bitmap = decodeSampledBitmap(getResources(), R.drawable.phone, phoneTargetRect.width(), phoneTargetRect.height());
                phoneBitmap = bitmap;
            } else if (status == 2) {
                bitmap = decodeSampledBitmap(getResources(), R.drawable.phone_connection, phoneIconRect.width(), phoneIconRect.height());
                phoneBitmap = bitmap;
            } else {
                bitmap = decodeSampledBitmap(getResources(), R.drawable.phone_no_connection, phoneIconRect.width(), phoneIconRect.height());
                phoneBitmap = bitmap;
            }

            // 始终保持整张位图作为输入矩形，目标矩形负责 Canvas.drawBitmap 的缩放绘制。
            if (bitmap != null) {
                phoneSourceRect.right = bitmap.getWidth();
                phoneSourceRect.bottom = bitmap.getHeight();
            }
        }
        Rect laptopTargetRect = laptopRect;
        Rect laptopSourceRect = this.laptopSourceRect;
        if (dirtyLaptop || laptopBitmap == null) {
            dirtyLaptop = false;
            try {
                Bitmap oldLaptopBitmap = laptopBitmap;
                if (oldLaptopBitmap != null) {
                    oldLaptopBitmap.recycle();
                    laptopBitmap = null;
                }
            } catch (Exception ignored) {
            }

            Bitmap bitmap2;
            if (nightMode) {
                // The laptop has just two variants: one for status 2 and one for every other
                // status.
                if (status != 2) {
                    bitmap2 = decodeSampledBitmap(getResources(), R.drawable.laptop_night, laptopTargetRect.width(), laptopTargetRect.height());
                    laptopBitmap = bitmap2;
                } else {
                    bitmap2 = decodeSampledBitmap(getResources(), R.drawable.laptop_night_ok, laptopTargetRect.width(), laptopTargetRect.height());
                    laptopBitmap = bitmap2;
                }
            } else if (status != 2) {
                bitmap2 = decodeSampledBitmap(getResources(), R.drawable.laptop, laptopTargetRect.width(), laptopTargetRect.height());
                laptopBitmap = bitmap2;
            } else {
                bitmap2 = decodeSampledBitmap(getResources(), R.drawable.laptop_ok, laptopTargetRect.width(), laptopTargetRect.height());
                laptopBitmap = bitmap2;
            }

            if (bitmap2 != null) {
                laptopSourceRect.right = bitmap2.getWidth();
                laptopSourceRect.bottom = laptopBitmap.getHeight();
            }
        }

        // 波纹每帧的扩散步长。
        float animationSpeed = outerRadius * 0.0125F;
        if (status == 1) {
            float innerBase = innerRadius;
            float rippleWidth = outerRadius - innerRadius;
            // The modulo folds each radius back into [innerRadius, outerRadius). Example: inner
            // 48, outer 240, band 192; a radius of 245 becomes 48 + 197 % 192 = 53.
            rippleRadius1 = innerBase + (rippleRadius1 - innerBase) % rippleWidth;
            rippleRadius2 = innerBase + (rippleRadius2 - innerBase) % rippleWidth;
            rippleRadius3 = innerBase + (rippleRadius3 - innerBase) % rippleWidth;
            if (rippleRadius3 > innerBase) {
                // Alpha falls linearly from 255 at the inner edge to 0 at the outer edge; a radius
                // of 144 in the example above gives (1 - 96/192) * 255 = 127. A ring sitting
                // exactly on innerRadius is not drawn.
                ripplePaint.setAlpha((int) ((1.0F - (rippleRadius3 - innerBase) / rippleWidth) * 255.0F));
                canvas.drawCircle(centerX, centerY, rippleRadius3, ripplePaint);
            }
            if (rippleRadius2 > innerBase) {
                ripplePaint.setAlpha((int) ((1.0F - (rippleRadius2 - innerBase) / (outerRadius - innerRadius)) * 255.0F));
                canvas.drawCircle(centerX, centerY, rippleRadius2, ripplePaint);
            }
            if (rippleRadius1 > innerBase) {
                ripplePaint.setAlpha((int) ((1.0F - (rippleRadius1 - innerBase) / (outerRadius - innerRadius)) * 255.0F));
                canvas.drawCircle(centerX, centerY, rippleRadius1, ripplePaint);
            }

            Paint centerPaint = nightMode ? blackPaint : whitePaint;
            // The disc is drawn after the rings so it covers their inner part, and the phone
            // picture is drawn on top of it.
            canvas.drawCircle(centerX, centerY, innerRadius, centerPaint);
        }

        // 扫描状态下在手机图下方绘制提示文字。
        if (phoneBitmap != null) {
            if (status == 1) {
                canvas.drawBitmap(phoneBitmap, phoneSourceRect, phoneRect, whitePaint);
                if (!TextUtils.isEmpty(statusText)) {
                    int textCenterX = (phoneRect.right + phoneRect.left) / 2;
                    // The x is the middle of phoneRect, which matches the centre alignment set on
                    // textPaint.
                    canvas.drawText(statusText, textCenterX, phoneRect.bottom + 2, textPaint);
                }
            } else {
                canvas.drawBitmap(phoneBitmap, phoneSourceRect, phoneBitmapRect, whitePaint);
            }
        }
        if (laptopBitmap != null) {
            canvas.drawBitmap(laptopBitmap, laptopSourceRect, laptopRect, whitePaint);
        }

        // The radii advance in every status but are folded back only in status 1, so they keep
        // growing elsewhere until the modulo brings them back into the band.
        rippleRadius1 += animationSpeed;
        rippleRadius2 += animationSpeed;
        rippleRadius3 += animationSpeed;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The longer side drives all sizes. Example, 1080x1920 portrait: outerRadius = 384 and
        // innerRadius = 76 (76.8 truncated).
        boolean portrait = height > width;
        outerRadius = (int) ((portrait ? height : width) * 0.2F);
        innerRadius = (int) (outerRadius * 0.2F);
        // The three rings start a third of the band apart: in the example 308 / 3 = 102.67, which
        // gives 76, 178.67 and 281.33.
        rippleRadius1 = innerRadius;
        rippleRadius2 = (outerRadius - innerRadius) / 3.0F + rippleRadius1;
        rippleRadius3 = (outerRadius - innerRadius) / 3.0F + rippleRadius2;

        // Sizes scale with the longer side divided by 640: 1920 gives 3, so iconSize is 192,
        // phoneSize 288, laptopWidth 384 and laptopHeight round(384 * 598 / 570) = 403.
        float densityReference = (portrait ? (float) height : (float) width) / 640.0F;
        int iconSize = Math.round(densityReference * 64.0F);
        int phoneSize = Math.round(densityReference * 96.0F);
        int laptopWidth = Math.round(2.0F * iconSize);
        int laptopHeight = Math.round(laptopWidth * 598.0F / 570.0F);

        Rect phoneRect = this.phoneRect;
        Rect phoneBitmapRect = this.phoneBitmapRect;
        Rect laptopRect = this.laptopRect;
        // Portrait stacks the pictures on the vertical centre line, with the phone at 30% of the
        // height and the laptop at 70%; the ring centre equals the phone centre.
        if (portrait) {
            float iconHalf = iconSize * 0.5F;
            phoneRect.left = Math.round(width * 0.5F - iconHalf);
            phoneRect.top = Math.round(height * 0.3F - iconHalf);
            float phoneHalf = phoneSize * 0.5F;
            phoneBitmapRect.left = Math.round(width * 0.5F - phoneHalf);
            phoneBitmapRect.top = Math.round(height * 0.3F - phoneHalf);
            laptopRect.left = Math.round(width * 0.5F - laptopWidth * 0.5F);
            laptopRect.top = Math.round(height * 0.7F - laptopHeight * 0.5F);

            // In the example min(64, round(403 / 8)) = 50; 50 / 2 is non-zero, so the value
            // becomes 51 and the laptop moves up by 51 pixels.
            int laptopAdjustment = Math.min(64, Math.round(laptopHeight / 8.0F));
            if (laptopAdjustment / 2 != 0) {
                laptopAdjustment++;
            }
            laptopRect.top -= laptopAdjustment;
            centerX = (int) (width * 0.5F);
            centerY = (int) (height * 0.3F);
        } else {
            // Landscape puts the pictures side by side at mid-height, with the phone at 30% of the
            // width and the laptop at 70%.
            float iconHalf = iconSize * 0.5F;
            phoneRect.left = Math.round(width * 0.3F - iconHalf);
            phoneRect.top = Math.round(height * 0.5F - iconHalf);
            float phoneHalf = phoneSize * 0.5F;
            phoneBitmapRect.left = Math.round(width * 0.3F - phoneHalf);
            phoneBitmapRect.top = Math.round(height * 0.5F - phoneHalf);
            laptopRect.left = Math.round(width * 0.7F - laptopWidth * 0.5F);
            laptopRect.top = Math.round(height * 0.5F - laptopHeight * 0.5F);
            centerX = (int) (width * 0.3F);
            centerY = (int) (height * 0.5F);
        }

        // The right and bottom edges follow from the left and top set above in either branch.
        phoneRect.right = phoneRect.left + iconSize;
        phoneRect.bottom = phoneRect.top + iconSize;
        phoneBitmapRect.right = phoneBitmapRect.left + phoneSize;
        phoneBitmapRect.bottom = phoneBitmapRect.top + phoneSize;
        laptopRect.right = laptopRect.left + laptopWidth;
        laptopRect.bottom = laptopRect.top + laptopHeight;
    }

    public void setRenderReady(boolean renderReady) {
        this.renderReady = renderReady;
    }

    public void setScanResume(boolean scanResume) {
        this.scanResume = scanResume;
    }

    /**
     * 按已连接数量更新界面状态。
     *
     * @param deviceCount 当前已连接数量
     */
    public void setStatus(int deviceCount) {
        // Same mapping as in updateStatus, but this path changes nothing when the status is
        // unchanged or scanResume is false, leaves the theme and text alone, and skips the message
        // until updateStatus has created the handler.
        int newStatus;
        if (deviceCount > 0) {
            newStatus = 2;
        } else {
            CameraStreamer streamer = CameraStreamer.instance;
            if (streamer.isCharging | streamer.isNetworkReady) {
                newStatus = 1;
            } else {
                newStatus = 3;
            }
        }

        // 只有真正变化且当前页面仍允许更新时，才同步图标状态。
        if (status == newStatus || !scanResume) {
            return;
        }

        // 先清掉旧的消息，再更新状态字段并重新发送消息。
        if (handler != null) {
            handler.removeMessages(1);
        }
        status = newStatus;
        dirtyPhone = true;
        dirtyLaptop = true;
        if (handler != null) {
            handler.obtainMessage(1).sendToTarget();
        }
    }
}
