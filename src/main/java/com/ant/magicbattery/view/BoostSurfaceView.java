/*
 * Plays a tap-triggered boost animation on a SurfaceView from its own drawing thread, so frames
 * are locked and posted outside onDraw. Surface callbacks and clicks on the UI thread change the
 * volatile state field, and AnimationThread.run reads it to pick each frame. From idle, the rocket
 * shrinks for 500ms, the fan speeds up for 2000ms, and then it spins steadily for 3000ms while the
 * rocket grows back before the state returns to idle. surfaceDestroyed ends the loop and replaces
 * the thread so that the next surfaceCreated can start a new one.
 */
package com.ant.magicbattery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.security.DisplayUtil;
import com.android.security.Logger;
import com.ant.magicbattery.R;

public class BoostSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener {
    Paint arcPaint;
    Paint circlePaint;

    /**
     * Read by the drawing thread and written from the UI thread, hence volatile: -2 stops the
     * loop, 0 is idle, and 1 to 3 are animation stages.
     */
    private volatile int state;
    private float centerX, centerY, radius;
    private float sweepFraction;
    private RectF arcBounds;
    private int progressColor, trackColor, circleColor;
    private Matrix matrix;
    private Drawable rocketDrawable;
    private Bitmap fanBitmap;
    private Rect rocketRect ,rocketBounds;
    private AnimationThread animationThread;
    /**
     * -1 means no frame has been drawn yet, and drawProgress only uses the value to log when an
     * angle does not grow.
     */
    private float lastProgress;
    private SurfaceHolder holder;
    private double speed;

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        Logger.error("=========setAlpha================");
    }

    // ****************************
    // Helper drawing methods
    // ****************************
    private void drawProgressArc(Canvas c) {
        // Arcs start at 90 degrees, the bottom of the circle: the filled part sweeps sweepFraction
        // of a full turn and the track colour covers the rest.
        arcPaint.setColor(progressColor);
        c.drawArc(arcBounds, 90, sweepFraction * 360, false, arcPaint);
        arcPaint.setColor(trackColor);
        c.drawArc(arcBounds, 90 + sweepFraction * 360, 360 - sweepFraction * 360, false, arcPaint);
    }

    private void drawCircleBackground(Canvas c) {
        circlePaint.setColor(circleColor);
        c.drawCircle(centerX, centerY, radius, circlePaint);
    }

    private void drawRocket(Canvas c, float fraction) {
        // Worked example: 120px bounds at fraction 0.5 give a 60px rocket with a 30px offset on
        // both axes, which fits because rocketBounds is square.
        int rocketWidth = (int)(rocketBounds.width() * fraction);

        // Keep the scaled rocket centered inside its original bounds
        int offset = (rocketBounds.width() - rocketWidth) / 2;
        rocketRect.left = rocketBounds.left + offset;
        rocketRect.top = rocketBounds.top + offset;
        rocketRect.right = rocketRect.left + rocketWidth;
        rocketRect.bottom = rocketRect.top + rocketWidth;
        rocketDrawable.setBounds(rocketRect);
        rocketDrawable.draw(c);
    }

    private void drawFan(Canvas c, float scale, float angle){
        // setScale resets the matrix each frame, and the rotation is added to that scale.
        matrix.setScale(scale, scale, rocketBounds.centerX() - rocketBounds.left, rocketBounds.centerY() - rocketBounds.top);
        // The pivot is the bounds' centre measured from their top-left corner, which matches the
        // translate below that moves the origin to that corner.
        if(angle != 0)
            matrix.postRotate(angle, rocketBounds.centerX() - rocketBounds.left, rocketBounds.centerY() - rocketBounds.top);

        c.save();
        c.translate(rocketBounds.left, rocketBounds.top);
        c.drawBitmap(fanBitmap, matrix, null);
        c.restore();
    }

    private void drawEmpty(Canvas c, float fraction)
    {

    }

    /**
     * Idle frame with the full-size rocket and no fan. Any drawing exception is swallowed, and the
     * finally block posts any canvas that was locked.
     */
    public void drawStatic(){
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            drawCircleBackground(canvas);
            drawProgressArc(canvas);
            drawRocket(canvas, 1.0f);
        }catch (Exception e){

        }finally {
            if(canvas!=null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void drawAnimated(float fraction){
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            // Clears any matrix left on the locked canvas before drawing this frame.
            canvas.setMatrix(new Matrix());
            drawCircleBackground(canvas);
            drawProgressArc(canvas);
            drawEmpty(canvas, fraction);
            drawRocket(canvas, fraction);
            // The fan grows as the rocket shrinks: at rocket fraction 0.25 the fan is drawn at
            // 0.75.
            drawFan(canvas, 1 - fraction, 0);
            Logger.error("===========onAnimationUpdate=========" + fraction);
        } catch (Exception e){

        }finally {
            if(canvas!=null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void drawProgress(float angle, float fraction){
        // Only logs when an angle is not larger than the previous one, and the frame is drawn
        // either way.
        if(lastProgress!=-1&&angle<=lastProgress){
            Logger.error("===========onAnimationUpdate=========false  "+angle+"  "+lastProgress);
        }
        lastProgress=angle;
        Canvas canvas=null;
        try {
            canvas = holder.lockCanvas();
            drawCircleBackground(canvas);
            drawProgressArc(canvas);
            // At fraction 0 the rocket is left out, and the fan is drawn unscaled because 1 - 0 is
            // 1.
            if(fraction > 0)
                drawRocket(canvas, fraction);
            drawFan(canvas, 1 - fraction, angle);
            Logger.error("===========onAnimationUpdate=========" + angle);
        }catch (Exception e){

        }finally {
            if(canvas!=null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.error("========surfaceCreated=============");
        // Resets to idle before the thread starts, so its first loop draws a static frame and then
        // waits.
        state=0;
        // The thread is NEW here, so the overridden start really launches it.
        animationThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.error("========surfaceChanged=============");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.error("========surfaceDestroyed=============");
        // Ends the drawing thread; a fresh one is ready for the next surfaceCreated.
        state = -2;
        animationThread.interrupt();
        animationThread = new AnimationThread();
    }

    @Override
    public void onClick(View v) {
        // The click is ignored unless the thread is idle, which startAnimation checks.
        animationThread.startAnimation();
    }

    public long elapsedSince(long start) {
        return System.currentTimeMillis() - start;
    }
    public float elapsedFraction(long interval) {
        // Maps milliseconds onto the 500ms first stage: 250ms gives 0.5.
        return interval / 500f;
    }

    public BoostSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        // The view receives its own surface callbacks, which start and stop the drawing thread.
        holder.addCallback(this);
        setOnClickListener(this);

        float width = getResources().getDimension(R.dimen.boost_width);
        int thickness = DisplayUtil.dp(context, 1.5f);
        int margin = DisplayUtil.dp(context, 3);
        // A 42dp rocket square centred in the view, as in BoostView.
        int padding = (int) ((width - DisplayUtil.dp(context, 42)) / 2);
        rocketBounds = new Rect(padding, padding, (int) (width - padding), (int) (width - padding));
        rocketRect = new Rect(rocketBounds);
        rocketDrawable = getResources().getDrawable(R.drawable.ic_rocket);
        fanBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.fan)).getBitmap();
        progressColor = Color.parseColor("#2196f3");
        trackColor = Color.parseColor("#c9d7e2");
        circleColor = Color.parseColor("#fafafa");
        matrix = new Matrix();
        // The arc is inset by margin plus stroke thickness so the stroke stays inside the circle.
        arcBounds = new RectF(margin + thickness, margin + thickness, width - thickness - margin,
                width - thickness - margin);
        centerX = width / 2f;
        centerY = width / 2f;
        radius = width / 2f;

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(DisplayUtil.dp(context, 3));
        arcPaint.setStyle(Paint.Style.STROKE);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        lastProgress = -1;
        // Turns per second at full speed: about ten turns over the five seconds of stages 2 and 3.
        speed = 2.5;
        // Created here but only started by surfaceCreated.
        animationThread = new AnimationThread();
    }

    private class AnimationThread extends Thread {
        /**
         * Alias for the enclosing view, whose state and drawing methods the loop uses.
         */
        BoostSurfaceView owner = BoostSurfaceView.this;

        /**
         * Times taken from System.currentTimeMillis: the click, then the computed ends of stages
         * one and two, which anchor the next stage.
         */
        long startTime;
        long stageOneEnd;
        long stageTwoEnd;

        public void startAnimation()
        {
            // The start time is refreshed on every call, even when the state is not idle.
            startTime = System.currentTimeMillis();
            if (owner.state == 0)
            {
                owner.state = 1;
                start();
            }
        }

        // Starts the thread the first time, afterwards wakes it from the idle wait
        @Override
        public void start()
        {
            synchronized (this)
            {
                // A thread can only be started once, so later calls wake the idle wait in run
                // instead; holding the lock is what allows notifyAll.
                if (owner.animationThread.getState() == State.NEW)
                    super.start();
                else
                {
                    this.notifyAll();
                }
            }
        }

        // States: 0 idle, 1 rocket shrinking, 2 fan accelerating, 3 fan spinning and rocket returning
        @Override
        public void run() {
            // Loops until surfaceDestroyed sets -2; the interrupt it sends breaks a wait or sleep,
            // and the loop condition then ends the thread.
            while (owner.state!=-2) {
                try {
                    switch (owner.state){
                        case 0:
                            owner.drawStatic();
                            synchronized (this)
                            {
                                // Idle draws one static frame and then blocks until start()
                                // notifies; a click that came first is not waited for.
                                while (owner.state == 0) {
                                    this.wait();
                                }
                            }
                            break;
                        case 1:
                        {
                            long elapsed = owner.elapsedSince(startTime);
                            // The end of the stage is set to startTime plus 500 rather than the
                            // current time, so stage two starts exactly on schedule.
                            if (elapsed > 500)
                            {
                                stageOneEnd = startTime+500;
                                owner.state = 2;
                            }
                            else {
                                float fraction = owner.elapsedFraction(elapsed);
                                Logger.error("===========run====1========" + fraction);
                                // The rocket shrinks from 1 to 0 as the elapsed fraction rises.
                                owner.drawAnimated(1.0f - fraction);
                            }
                            break;
                        }
                        case 2:{
                            float elapsed = owner.elapsedSince(stageOneEnd);
                            if (elapsed > 2000)
                            {
                                stageTwoEnd = stageOneEnd + 2000;
                                owner.state = 3;
                            }
                            else {
                                // Constant acceleration up to speed turns per second at 2000ms, as
                                // angle = speed*t²/(2*2s)*360: at 2000ms this gives 2.5 turns, or
                                // 900 degrees, and at 1000ms 225 degrees.
                                float angle = (float)(elapsed * owner.speed * elapsed / 2 / 1000 / 2000 * 360);
                                owner.drawProgress(angle, 0);
                            }
                            break;
                        }
                        case 3:
                        {
                            // Measured from the computed end of stage two, so the angle below
                            // picks up where the acceleration left off.
                            float elapsed = owner.elapsedSince(stageTwoEnd);
                            float rocketFraction = 0;
                            if(elapsed > 2500){
                                // Over the last 500ms of this 3000ms stage, rocketFraction rises
                                // from 0 to 1 and regrows the rocket: 2750ms gives 0.5.
                                rocketFraction = (elapsed - 2500) / 500;
                            }

                            if (elapsed > 3000)
                            {
                                // Returning to 0 makes the next loop draw a static frame and wait
                                // for another click.
                                owner.state = 0;
                            }
                            else {
                                Logger.error("========time======" + elapsed);
                                // Starts at 360*speed, 900 degrees, matching the end of stage two,
                                // then adds speed turns per second: 1800 degrees after 1000ms.
                                owner.drawProgress((float) (360 * owner.speed + elapsed * owner.speed / 1000 * 360), rocketFraction);
                            }
                            break;
                        }
                    }
                }
                catch (Exception e) {

                } finally {
                    try {
                        // The 10ms pause between iterations sets the frame pace, and it runs even
                        // after an exception.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
