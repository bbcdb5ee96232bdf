/*
 * Draws a battery bar whose filled width follows the device charge level. The constructor
 * registers a receiver for battery-changed broadcasts, and each broadcast stores the level and
 * scale and calls invalidate. onDraw then fills a rectangle clipped to a rounded 128x60dp outline,
 * and onDetachedFromWindow unregisters the receiver.
 */
package com.ant.magicbattery.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.security.DisplayUtil;

public class BatteryView extends ImageView{
    private int level;
    private int scale;
    private int padding;
    private Path clipPath;
    private Paint paint;
    public BroadcastReceiver receiver;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts nonzero so a draw before the first broadcast shows an empty bar.
        scale = 100;
        padding = DisplayUtil.dp(context, 4);
        paint = new Paint();
        paint.setColor(Color.parseColor("#4caf50"));
        float radius = DisplayUtil.dp(context, 8);
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, DisplayUtil.dp(context, 128), DisplayUtil.dp(context, 60)),
                radius, radius, Path.Direction.CW);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras fall back to level 0 and scale 100, and invalidate asks for a new
                // onDraw so the bar follows each change.
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                invalidate();
            }
        };
        getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in the constructor, so the context stops delivering
        // broadcasts to this view.
        getContext().unregisterReceiver(receiver);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until the view has been laid out.
        if(getHeight() > 0 ){
            // save and restore keep the rounded clip limited to this bar.
            canvas.save();
            canvas.clipPath(clipPath);
            // The right edge is level times the 128dp width divided by scale, and multiplying
            // first keeps precision in integer division: level 50, scale 100 and a 256px width
            // give 128px.
            canvas.drawRect(new Rect(padding,padding, level*(DisplayUtil.dp(getContext(),128))/scale, DisplayUtil.dp(getContext(),60)), paint);
            canvas.restore();
        }
    }

    protected BatteryView() {
        super(null);
    }
}
