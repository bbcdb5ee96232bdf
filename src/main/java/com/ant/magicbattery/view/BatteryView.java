package com.ant.magicbattery.view;

import android.content.BroadcastReceiver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.ImageView;

import com.android.security.DisplayUtil;

public class BatteryView extends ImageView{
    private int level;
    private int scale;
    private int padding;
    private Path clipPath;
    private Paint paint;
    public BroadcastReceiver receiver;


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This assumes the receiver was registered on this context. Otherwise unregisterReceiver
        // throws.
        getContext().unregisterReceiver(receiver);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(getHeight() > 0 ){
            canvas.save();
            canvas.clipPath(clipPath);
            // The right edge scales with level/scale over 128dp: level 50, scale 100 gives 64dp.
            // scale must be nonzero. The bar stays inside the clip path.
            canvas.drawRect(new Rect(padding,padding, level*(DisplayUtil.dp(getContext(),128))/scale, DisplayUtil.dp(getContext(),60)), paint);
            canvas.restore();
        }
    }

    protected BatteryView() {
        super(null);
    }
}
