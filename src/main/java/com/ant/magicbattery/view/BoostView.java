/*
 * Shows used memory as a ring, with a rocket drawn inside it. A click starts background process
 * cleanup and a chain of ValueAnimators. The animators write shared fields such as state,
 * rocketProgress, fanRotation, progress and alpha and call invalidate. onDraw picks the frame
 * layout from state and reads those fields. The ring fills, spins a fan, drops to a newly measured
 * memory ratio and fades the rocket back in. When the set ends, it clears itself and sends a local
 * update_process broadcast.
 */
package com.ant.magicbattery.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.android.security.DisplayUtil;
import com.android.security.Logger;
import com.android.status.MemoryInfoHelper;
import com.ant.magicbattery.R;
import com.cytaza.action.Action;
import com.cytaza.action.ActionManager;
import com.cytaza.action.Processor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BoostView extends View implements View.OnClickListener{
    Paint arcPaint = new Paint();
    Paint circlePaint = new Paint();
    TextPaint textPaint = new TextPaint();

    /**
     * Picks the frame layout in onDraw: 0 idle, 1 rocket shrinking, 2 fan spinning, 3 finishing;
     * the animators set it.
     */
    private int state;
    private float minRadius;
    private float centerX, centerY, radius;
    private RectF arcBounds;
    private int progressColor, trackColor, circleColor;
    private int textColor;
    private Matrix matrix;
    private Drawable rocketDrawable;
    private Bitmap fanBitmap;
    private Rect rocketRect ,clipRect,rocketBounds;
    private Matrix fanMatrix;
    /**
     * The fraction of the ring shown as filled, and the number the percent text is based on.
     */
    private float progress = 0.5f;
    private float unusedScale = 5.0f;
    /**
     * Rocket alpha from 0 to 255, raised by the fade-in animator.
     */
    private int alpha = 255;
    /**
     * The fan angle in degrees and a 0-to-1 stage fraction, both written by animators and read in
     * onDraw.
     */
    private float fanRotation;
    private float rocketProgress;

    private AnimatorSet animatorSet;
    private Paint fanPaint;

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        Logger.error("=========setAlpha================");
    }

    public BoostView(Context context) {
        this(context, null);
    }

    public BoostView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BoostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        // Reads current memory use so the ring is correct before any click.
        progress = getUsedMemoryRatio();
        fanMatrix = new Matrix();
        setOnClickListener(this);

        float width = getContext().getResources().getDimension(R.dimen.boost_width);
        final int thickness = DisplayUtil.dp(getContext(), 1.5f);
        final int margin = DisplayUtil.dp(getContext(), 3);
        int padding = (int) ((width - DisplayUtil.dp(getContext(), 42)) / 2);
        // rocketRect is the full-size square of the rocket; rocketBounds is reused as the scaled
        // square on every draw.
        rocketRect = new Rect(padding, padding, (int) (width - padding), (int) (width - padding));

        // Lower limit on the board circle, so it stays visible when its scale reaches 0.
        minRadius = DisplayUtil.dp(getContext(), 4.5f);

        fanBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.fan)).getBitmap();
        rocketDrawable = getResources().getDrawable(R.drawable.ic_rocket);
        clipRect = new Rect(rocketRect);
        rocketDrawable.setBounds(clipRect);
        fanPaint=new Paint();
        rocketBounds = new Rect(rocketRect);
        // Replaces the clipRect bounds set a few lines above.
        rocketDrawable.setBounds(rocketBounds);
        progressColor = Color.parseColor("#2196f3");
        trackColor = Color.parseColor("#c9d7e2");
        circleColor = Color.parseColor("#fafafa");
        textColor = Color.parseColor("#212121");
        matrix = new Matrix();
        arcBounds = new RectF(margin + thickness, margin + thickness, width
                - thickness - margin, width - thickness - margin);
        centerX = width / 2f;
        centerY = width / 2f;
        radius = width / 2f;

        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.BLACK);
        arcPaint.setStrokeWidth(DisplayUtil.dp(getContext(), 3));
        arcPaint.setStyle(Paint.Style.STROKE);


        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        textPaint.setTextSize(DisplayUtil.sp(getContext(), 14));
        textPaint.setColor(Color.parseColor("#2196f3"));
        textPaint.setAntiAlias(true);
    }

    // ****************************
    // Helper drawing methods
    // ****************************
    private void drawProgressArc(Canvas c) {
        arcPaint.setColor(progressColor);
        // Starts at 90 degrees, the bottom of the circle: at progress 0.5 the first half is filled
        // and the track colour covers the rest.
        c.drawArc(arcBounds, 90, progress * 360, false, arcPaint);
        arcPaint.setColor(trackColor);
        c.drawArc(arcBounds, 90 + progress * 360, 360 - progress * 360, false, arcPaint);
    }

    private void drawCircleBackground(Canvas c) {
        circlePaint.setColor(circleColor);
        circlePaint.setAlpha(255);
        c.drawCircle(centerX, centerY, radius, circlePaint);
    }

    private void drawRocket(Canvas c, float fraction) {
        // Example: a 100px rect at fraction 0.4 gives a 40px rocket with a 30px offset; the view's
        // alpha field is applied on every draw.
        int rocketWidth = (int)(rocketRect.width() * fraction);

        // Keep the scaled rocket centered inside its original bounds
        int offset = (rocketRect.width() - rocketWidth) / 2;
        rocketBounds.left = rocketRect.left + offset;
        rocketBounds.top = rocketRect.top + offset;
        rocketBounds.right = rocketBounds.left + rocketWidth;
        rocketBounds.bottom = rocketBounds.top + rocketWidth;
        rocketDrawable.setBounds(rocketBounds);
        rocketDrawable.setAlpha(alpha);
        rocketDrawable.draw(c);
    }

    private void drawPercentText(Canvas c, float fraction){
        // Fraction 0 to 1 becomes alpha 0 to 255, so the text fades in.
        textPaint.setAlpha((int)(255 * fraction));
        String percentText = String.valueOf((int)(progress * 100)) + "%";
        float textWidth = textPaint.measureText(percentText);
        float x = (this.getMeasuredWidth() - textWidth) / 2;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float descent = fm.descent;
        float ascent = fm.ascent;

        // Centres the text box vertically, then adds -ascent to reach the baseline: height 100,
        // ascent -30 and descent 8 give 31, then 61, so the glyphs span 31 to 69 around 50.
        float y = ((this.getMeasuredHeight() + ascent - descent) / 2);
        y=-textPaint.ascent() + y;
        c.drawText(percentText, x, y, textPaint);
    }

    private void drawRocketBoard(Canvas c, float scale, float alpha){
        Logger.error("==============drawRocketBoard  "+centerX+ "  "+centerY);
        circlePaint.setColor(circleColor);

        // The width is halved in integer math before scaling, and the result never goes below
        // minRadius.
        float radius = rocketRect.width() / 2 * scale;
        if (radius < minRadius)
            radius = minRadius;

        // Alpha 0 to 1 becomes 0 to 255; circlePaint is shared, which is why drawCircleBackground
        // sets its alpha back to 255.
        circlePaint.setAlpha((int)((255 * alpha)));
        c.drawCircle(centerX, centerY, radius, circlePaint);
    }

    private void drawFan(Canvas canvas, float scale, float alpha, float angle){
        // Built from scratch each frame: scale and rotation about the rect's centre, in
        // coordinates where the translate below puts the rect's top-left at the origin.
        matrix.reset();
        if(scale != 1)
            matrix.postScale(scale, scale, rocketRect.centerX() - rocketRect.left, rocketRect.centerY() - rocketRect.top);
        if(angle != 0)
            matrix.postRotate(angle, rocketRect.centerX() - rocketRect.left, rocketRect.centerY() - rocketRect.top);

        fanPaint.setAlpha((int)(alpha * 255));
        canvas.save();
        canvas.translate(rocketRect.left, rocketRect.top);
        canvas.drawBitmap(fanBitmap, matrix, fanPaint);
        canvas.restore();
    }

    private void drawEmpty(Canvas c, float fraction){

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.error("================ondraw "+state);
        // Any other state value draws nothing.
        switch (state){
            case 0:
                drawIdle(canvas);
                break;
            case 1:
                drawBoosting(canvas,rocketProgress);
                break;
            case 2:
                drawFanSpinning(canvas,fanRotation);
                break;
            case 3:
                drawFinishing(canvas,fanRotation,rocketProgress);
                break;
        }
    }

    public void drawIdle(Canvas canvas){
        drawCircleBackground(canvas);
        drawProgressArc(canvas);
        drawRocket(canvas, 1.0f);
    }

    /**
     * The fan grows as the rocket shrinks: at rocketProgress 0.25 the fan is drawn at scale 0.75.
     */
    public void drawBoosting(Canvas canvas,float rocketProgress){
        drawCircleBackground(canvas);
        drawProgressArc(canvas);
        drawEmpty(canvas, rocketProgress);
        drawFan(canvas, 1 - rocketProgress, 1, 0);
        drawRocketBoard(canvas, rocketProgress, 1f);
        drawRocket(canvas, rocketProgress);
    }

    public void drawFanSpinning(Canvas canvas,float angle){
        drawCircleBackground(canvas);
        drawProgressArc(canvas);
        drawFan(canvas, 1, 1, angle);
        // A scale of 0 leaves the board circle at minRadius.
        drawRocketBoard(canvas, 0, 1);
    }

    public void drawFinishing(Canvas canvas,float angle,float progress){
        drawCircleBackground(canvas);
        drawProgressArc(canvas);
        // Here progress is the stage fraction: the text fades in while the fan and board fade out,
        // but the number shown comes from the progress field.
        drawPercentText(canvas, progress);
        drawFan(canvas, 1, 1 - progress, angle);
        drawRocketBoard(canvas, 0, 1 - progress);
    }

    @Override
    public void onClick(View v) {
        startBoost();
    }

    public void startBoost(){
        // A second click while the set runs is ignored; the end listener clears animatorSet so a
        // later click can start again.
        if(animatorSet == null || !animatorSet.isStarted()){
            progress = getUsedMemoryRatio();
            // The process kill is wrapped in a Processor and handed to ActionManager before the
            // animators are built.
            ActionManager.newActionWithPriority(
                    new Processor() {
                        @Override
                        public void process(Context context, Action action, Object state) {
                            killBackgroundApps();
                        }
                    }, 10, 0).resume();
            fanRotation = 0;
            rocketProgress = 0;
            animatorSet = new AnimatorSet();
            // Shrinks the rocket from 1 to 0 over 500ms and switches onDraw to the boosting
            // layout.
            ValueAnimator rocketAnimator=ValueAnimator.ofFloat(1,0);
            rocketAnimator.setDuration(500);
            rocketAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    state=1;
                    rocketProgress=(float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            // Ten turns, 3600 degrees, over 3500ms, accelerating; each update also switches onDraw
            // to the finishing layout.
            ValueAnimator fanAnimator=ValueAnimator.ofFloat(0,360*10);
            fanAnimator.setInterpolator(new AccelerateInterpolator());
            fanAnimator.setDuration(3500);
            fanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    state=3;
                    fanRotation=(float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            // Fills the ring from the current ratio up to 1 in 300ms.
            ValueAnimator progressAnimator=ValueAnimator.ofFloat(progress,1);
            progressAnimator.setDuration(300);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress=(float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            // Runs 0 to 1 in rocketProgress, which the finishing layout uses to fade the fan and
            // board out and the text in.
            ValueAnimator finishAnimator=ValueAnimator.ofFloat(0,1);
            finishAnimator.setDuration(1000);
            finishAnimator.setStartDelay(2500);
            finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rocketProgress=(float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            // The values given here are replaced when it starts: it then animates from the current
            // progress, about 1 after the fill, down to a ratio measured at that moment.
            ValueAnimator progressDropAnimator=ValueAnimator.ofFloat(0,1);
            progressDropAnimator.setDuration(1000);
            progressDropAnimator.setStartDelay(2500);
            progressDropAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress=(float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            progressDropAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ((ValueAnimator)animation).setFloatValues(progress,getUsedMemoryRatio());
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // After the fan ends, state goes back to idle and the rocket fades from transparent to
            // opaque.
            ValueAnimator rocketFadeInAnimator=ValueAnimator.ofInt(0,255);
            rocketFadeInAnimator.setDuration(500);
            rocketFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    state=0;
                    alpha=(Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            rocketFadeInAnimator.setStartDelay(1500);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the set lets startBoost run again.
                    animatorSet=null;
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("update_process"));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Timeline: rocket 0 to 500ms; fan, progress, drop and finish from 500ms (drop and
            // finish delayed to 3000 to 4000ms); rocket fade 5500 to 6000ms.
            animatorSet.play(rocketAnimator);
            animatorSet.play(fanAnimator).with(progressAnimator).with(progressDropAnimator).with(finishAnimator).after(rocketAnimator);
            animatorSet.play(rocketFadeInAnimator).after(fanAnimator);
            animatorSet.start();
        }
    }
    public void killBackgroundApps(){
        // Walks the /proc entries: directories with numeric names are process ids, and their
        // cmdline is passed as a package name to killBackgroundProcesses.
        File proc = new File("/proc");
        for (File process : proc.listFiles()) {
            try {
                if (process.isDirectory()) {
                    int pid = 0;
                    try {
                        // Non-numeric entries such as self are skipped.
                        pid = Integer.parseInt(process.getName());
                    }catch(NumberFormatException e) {
                        continue;
                    }
                    String pkgName = readFile(String.format("/proc/%d/cmdline", pid));
                    // The process whose cmdline matches this one name is left running.
                    if(!pkgName.equals("com.ant.magictouch")) {
                        ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pkgName);
                    }

                }
            }catch (Exception e){
                // Each entry's failure is caught here, so one unreadable process does not stop the
                // loop.
                e.printStackTrace();
            }
        }
    }
    private static String readFile(String path) throws IOException {
        StringBuilder content = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            // An empty file makes readLine return null, which appends the text null.
            content.append(reader.readLine());
            for(String line = reader.readLine(); line != null; line = reader.readLine()){
                content.append('\n').append(line);
            }
        } finally {
            reader.close();
        }
        // trim drops trailing characters at or below space, including the NUL terminator that
        // cmdline ends with.
        return content.toString().trim();
    }
    public float getUsedMemoryRatio(){
        MemoryInfoHelper memoryInfoHelper=MemoryInfoHelper.getInstance();
        long total=memoryInfoHelper.getTotalMemory();
        long available=memoryInfoHelper.getAvailableMemory();
        // Example: total 4000 and available 1000 give 0.75; a total of 0 throws nothing, because
        // float division gives NaN or infinity.
        return (total-available)*1.0f/total;
    }
}
