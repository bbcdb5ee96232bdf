/*
 * Checks that a click toggles the switch and notifies the listener once, while setCheckedValue
 * changes the state silently. It also checks that the child image shows the checked drawable state
 * and that the checked flag survives a parcel round trip.
 */
package com.ant.magicbattery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.ant.magicbattery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    private final SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
    private int calls;

    {
        button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                calls++;
            }
        });
    }

    @Test
    public void clickTogglesAndNotifiesOnceWhileSetCheckedValueStaysSilent() {
        button.performClick();
        assertTrue(button.isChecked());
        assertEquals(1, calls);
        int[] imageState = button.findViewById(R.id.image).getDrawableState();
        assertTrue(Arrays.stream(imageState).anyMatch(s -> s == android.R.attr.state_checked));

        button.setCheckedValue(false);
        assertFalse(button.isChecked());
        assertEquals(1, calls);
    }

    @Test
    public void checkedStateSurvivesSaveAndRestore() {
        button.setChecked(true);
        Parcel parcel = Parcel.obtain();
        button.onSaveInstanceState().writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end, where reading would find nothing, so
        // the position is rewound to 0 first.
        parcel.setDataPosition(0);
        Parcelable state = SwitchButton.SavedState.CREATOR.createFromParcel(parcel);

        SwitchButton restored = new SwitchButton(RuntimeEnvironment.getApplication());
        restored.onRestoreInstanceState(state);
        assertTrue(restored.isChecked());
    }
}
