package org.linphone.core;

/**
 * Stand-in for the VoIP engine's core, a native SIP and audio library that can't run here.
 * It only keeps the microphone's mute state so that it can be read back.
 */
public class LinphoneCore {
    private boolean micMuted;

    public void muteMic(boolean isMuted) {
        micMuted = isMuted;
    }

    public boolean isMicMuted() {
        return micMuted;
    }
}
