/*
 * Shows one overlay view that fills the screen through the system window service, with subclasses
 * building the view in createView. createView gets the layout params before the view is added, so
 * a subclass can change them. Call loadView before updateViewLayout, getX, getY or
 * getWindowManager, because the window manager and params are only set there. Calling loadView
 * again detaches the earlier view first.
 */
package com.ant.magicbattery.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class FloatingWindow {
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private View mView;

    public FloatingWindow(Context context) {
        this.mContext = context;
    }

    /**
     * Called inside loadView after the params are filled in and before addView, so changes made to
     * windowParams here apply when the view is attached; the returned view is what getView and
     * isLoad then report.
     */
    protected abstract View createView(WindowManager.LayoutParams windowParams);

    public View getView() {
        return this.mView;
    }

    /**
     * True from a successful loadView until a remove whose removeView call does not throw.
     */
    public boolean isLoad() {
        return this.mView != null;
    }

    public void loadView() {
        // Reloading detaches the current view first, so this object keeps at most one view
        // attached.
        if (this.mView != null) {
            this.remove();
        }

        // Each load builds new params, so values passed to earlier updateViewLayout calls are
        // dropped.
        this.mWindowParams = new WindowManager.LayoutParams();
        this.mWindowManager = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
        // The window type depends on the platform level: below KitKat it uses the phone type,
        // otherwise the toast type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            this.mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        this.mWindowParams.format = PixelFormat.RGBA_8888;
        this.mWindowParams.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        this.mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // MATCH_PARENT makes the window fill the screen in both directions, anchored at the
        // top-left with zero offset.
        this.mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.mWindowParams.x = 0;
        this.mWindowParams.y = 0;
        this.mView = this.createView(this.mWindowParams);
        this.mWindowManager.addView(this.mView, this.mWindowParams);
    }

    public void remove() {
        if (this.mView != null) {
            try {
                // mView is cleared only after removeView returns; if it throws, the exception is
                // dropped and mView is kept, so isLoad stays true.
                this.mWindowManager.removeView(this.mView);
                this.mView = null;
            } catch (Exception e) {
            }
        }
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * A null argument is ignored; the new params replace the stored ones, so getX and getY then
     * read from them.
     */
    public void updateViewLayout(WindowManager.LayoutParams newParams) {
        if (newParams != null) {
            this.mWindowParams = newParams;
            this.mWindowManager.updateViewLayout(this.mView, this.mWindowParams);
        }
    }

    public WindowManager.LayoutParams getWindowParams() {
        return this.mWindowParams;
    }

    public WindowManager getWindowManager() {
        return this.mWindowManager;
    }

    /**
     * Reads the current params, which loadView starts at 0 for both x and y.
     */
    public int getX() {
        return this.mWindowParams.x;
    }

    public int getY() {
        return this.mWindowParams.y;
    }
}
