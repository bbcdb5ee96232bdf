/*
 * A vertical LinearLayout that can be checked: it inflates an image-and-text layout, takes its
 * drawable and label from styleable attributes, and flips its checked flag on each click.
 * setChecked stores the flag and refreshes drawable state, so onCreateDrawableState adds
 * state_checked. It then calls the public listener and after it the package-level widget listener,
 * while setCheckedValue changes the flag without notifying anyone. An optional button drawable
 * follows the view's drawable state. The flag is also reported to accessibility and kept across
 * instance-state save and restore through the nested SavedState.
 */
package com.ant.magicbattery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.magicbattery.R;

public class SwitchButton extends LinearLayout {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    /**
     * One-entry state set merged into the drawable state while checked, so state-list drawables
     * can pick their checked look.
     */
    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Package-level listener, called in setChecked after the public listener.
     */
    private OnCheckedChangeListener onCheckedChangeWidgetListener;
    /**
     * True only while the listeners in setChecked are running.
     */
    private boolean notifying;
    private int buttonDrawableResId;
    private Drawable buttonDrawable;
    private ImageView imageView;
    private TextView textView;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setClickable(true);
        this.setOrientation(LinearLayout.VERTICAL);
        // attachToRoot is true, so the inflated children join this layout and the findViewById
        // calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_imagetextview, this, true);
        this.imageView = this.findViewById(R.id.image);
        this.textView = this.findViewById(R.id.text);

        // Index 0 is the drawable and index 1 the text within the SwitchButton styleable; a
        // missing attribute gives null for either. recycle hands the array back, so it comes after
        // both reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        this.imageView.setImageDrawable(a.getDrawable(0));
        this.textView.setText(a.getText(1));
        a.recycle();
    }

    public void setText(String value) {
        if (this.textView != null) {
            this.textView.setText(value);
        }
    }

    public void setText(int value) {
        if (this.textView != null) {
            this.textView.setText(value);
        }
    }

    public boolean performClick() {
        // Toggling before super.performClick means an OnClickListener already sees the new checked
        // value; the return value is super's.
        this.toggle();
        return super.performClick();
    }

    public void toggle() {
        this.setChecked(!this.checked);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            this.refreshDrawableState();
            // Guards against listeners re-entering setChecked
            if (!this.notifying) {
                this.notifying = true;
                if (this.onCheckedChangeListener != null) {
                    this.onCheckedChangeListener.onCheckedChanged(this, this.checked);
                }

                if (this.onCheckedChangeWidgetListener != null) {
                    this.onCheckedChangeWidgetListener.onCheckedChanged(this, this.checked);
                }

                this.notifying = false;
            }

        }
    }

    // Updates the state without notifying listeners
    public void setCheckedValue(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            this.refreshDrawableState();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeWidgetListener = listener;
    }

    public void setButtonDrawable(int resid) {
        // A nonzero id equal to the stored one does nothing; otherwise the id is stored and its
        // drawable loaded, with 0 passing null on.
        if (resid != 0 && resid == this.buttonDrawableResId) {
        } else {
            this.buttonDrawableResId = resid;
            Drawable d = null;
            if (this.buttonDrawableResId != 0) {
                d = this.getResources().getDrawable(this.buttonDrawableResId);
            }

            this.setButtonDrawable(d);
        }
    }

    public void setButtonDrawable(Drawable d) {
        // A null drawable leaves the current one in place and only refreshes the drawable state.
        if (d != null) {
            // Detaches the old drawable so it stops invalidating this view or scheduling work on
            // it.
            if (this.buttonDrawable != null) {
                this.buttonDrawable.setCallback(null);
                this.unscheduleDrawable(this.buttonDrawable);
            }

            d.setCallback(this);
            d.setState(this.getDrawableState());
            d.setVisible(this.getVisibility() == View.VISIBLE, false);
            this.buttonDrawable = d;
            this.buttonDrawable.setState(null);
        }

        this.refreshDrawableState();
    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(SwitchButton.class.getName());
        event.setChecked(this.checked);
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SwitchButton.class.getName());
        info.setCheckable(true);
        info.setChecked(this.checked);
    }

    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates can add state_checked without overflowing
        // the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.buttonDrawable != null) {
            this.buttonDrawable.setState(this.getDrawableState());
            this.invalidate();
        }

    }

    protected boolean verifyDrawable(Drawable who) {
        // Also accepts the button drawable, which was given this view as its callback, so its
        // invalidations and scheduled frames are honoured.
        return super.verifyDrawable(who) || who == this.buttonDrawable;
    }

    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.buttonDrawable != null) {
            this.buttonDrawable.jumpToCurrentState();
        }

    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SwitchButton.SavedState ss = new SwitchButton.SavedState(superState);
        ss.checked = this.isChecked();
        return ss;
    }

    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; setChecked fires the listeners only
        // if the restored value differs from the current one.
        SwitchButton.SavedState ss = (SwitchButton.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.setChecked(ss.checked);
        this.requestLayout();
    }

    static class SavedState extends View.BaseSavedState {
        boolean checked;
        /**
         * The Parcelable framework uses this to rebuild saved states from a parcel and to create
         * arrays of them.
         */
        public static final Parcelable.Creator<SwitchButton.SavedState> CREATOR = new Parcelable.Creator<SwitchButton.SavedState>() {
            public SwitchButton.SavedState createFromParcel(Parcel in) {
                return new SwitchButton.SavedState(in);
            }

            public SwitchButton.SavedState[] newArray(int size) {
                return new SwitchButton.SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the boxed Boolean that writeToParcel writes after the superclass fields, so
            // the two must keep the same order.
            this.checked = ((Boolean) in.readValue(null)).booleanValue();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(this.checked);
        }

        public String toString() {
            return "SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " checked=" + this.checked + "}";
        }
    }
}
