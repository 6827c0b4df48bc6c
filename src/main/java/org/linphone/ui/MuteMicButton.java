/*
 * Toggle button that drives microphone muting: the constructor registers the button as its own
 * change listener, so each checked-state change reaches the core's mute call.
 */
package org.linphone.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.talravik.LinphoneManager;

/**
 * Button to enable or disable microphone.
 */
public class MuteMicButton extends ToggleImageButton implements ToggleImageButton.OnCheckedChangeListener {
    public MuteMicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(this);
    }

    public boolean isMicMuted() {
        return isChecked();
    }

    public void setMicMuted(boolean isMicMuted) {
        if (isMicMuted != isChecked()) {
            setChecked(isMicMuted);
        }
    }

    @Override
    public void onCheckedChanged(ToggleImageButton button, boolean isChecked) {
        // Passes the new checked state straight to the core, so checked mutes the microphone and
        // unchecked unmutes it.
        LinphoneManager.getLc().muteMic(isChecked);
    }
}
