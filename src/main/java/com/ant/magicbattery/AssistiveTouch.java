/*
 * Puts a 48dp square bubble in a floating window; a tap opens the quick-settings panel and a drag
 * moves the window. The touch listener saves the press point and window origin on ACTION_DOWN.
 * Once the finger passes the touch slop, each ACTION_MOVE places the window at that origin plus
 * the finger's raw displacement. The panel is built on the first tap and reused after that.
 */
package com.ant.magicbattery;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.security.DisplayUtil;
import com.ant.magicbattery.view.FloatingWindow;

/**
 * The floating touch button: a small bubble window that can be dragged around; a tap opens the
 * quick-settings panel.
 */
public class AssistiveTouch extends FloatingWindow {

    /**
     * Null until the first tap; later taps expand the same panel instead of building another.
     */
    private FloatWindow floatWindow;
    /**
     * Raw screen position of the press, subtracted from later positions to get the drag distance.
     */
    private float downX;
    private float downY;
    /**
     * Window position at the press; each move adds the whole displacement to it, so rounding does
     * not build up across events.
     */
    private int startX;
    private int startY;
    /**
     * Cleared on each press and, once set, kept for the rest of that gesture.
     */
    private boolean moved;

    public AssistiveTouch(Context context) {
        super(context);
    }

    public void hideView() {
        getView().setVisibility(View.GONE);
    }

    public void showView() {
        getView().setVisibility(View.VISIBLE);
    }

    private void openPanel() {
        if (floatWindow == null) {
            floatWindow = new FloatWindow(getContext(), this);
            floatWindow.loadView();
        }
        floatWindow.expand(true);
    }

    @Override
    protected View createView(WindowManager.LayoutParams params) {
        params.width = DisplayUtil.dipToPx(getContext(), 48);
        params.height = params.width;

        ImageView bubble = new ImageView(getContext());
        bubble.setImageResource(R.drawable.bubble);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPanel();
            }
        });
        // Pixels a finger may travel before a gesture counts as a drag.
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        bubble.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                WindowManager.LayoutParams params = getWindowParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - downX);
                        int dy = (int) (event.getRawY() - downY);
                        // Once dragging has begun, small steps still follow the finger, so the
                        // bubble doesn't stop when the finger comes back near the press point.
                        if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            moved = true;
                            // Press at raw (10,10) with the window at (0,0), then move to
                            // (110,60): the window goes to (100,50).
                            params.x = startX + dx;
                            params.y = startY + dy;
                            updateViewLayout(params);
                        }
                        break;
                }
                // Once dragged, the events stay here, so the release is not taken as a tap.
                return moved;
            }
        });
        return bubble;
    }
}
