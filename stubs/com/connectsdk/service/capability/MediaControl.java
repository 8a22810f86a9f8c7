// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: capability of a service that controls playing media (play, pause, seek, state).
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface MediaControl extends CapabilityMethods {
    String Play = "MediaControl.Play";
    String Pause = "MediaControl.Pause";
    String Stop = "MediaControl.Stop";
    String Rewind = "MediaControl.Rewind";
    String FastForward = "MediaControl.FastForward";
    String Seek = "MediaControl.Seek";
    String Duration = "MediaControl.Duration";
    String Position = "MediaControl.Position";
    String PlayState = "MediaControl.PlayState";
    String PlayState_Subscribe = "MediaControl.PlayState.Subscribe";

    String[] Capabilities = {Play, Pause, Stop, Rewind, FastForward, Seek, Duration, Position, PlayState, PlayState_Subscribe};

    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished;

        /** From a Cast player state: 1 idle (Finished, as GoogleCastService maps it), 2 playing, 3 paused, 4 buffering, 5 loading; anything else is Unknown. */
        public static PlayStateStatus convertPlayerStateToPlayStateStatus(int playerState) {
            switch (playerState) {
                case 1:
                    return Finished;
                case 2:
                    return Playing;
                case 3:
                    return Paused;
                case 4:
                case 5:
                    return Buffering;
                default:
                    return Unknown;
            }
        }
    }

    MediaControl getMediaControl();

    CapabilityPriorityLevel getMediaControlCapabilityLevel();

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void rewind(ResponseListener<Object> listener);

    void fastForward(ResponseListener<Object> listener);

    void next(ResponseListener<Object> listener);

    void previous(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    void getPlayState(PlayStateListener listener);

    ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener);

    ServiceSubscription<DurationListener> subscribeDuration(DurationListener listener);

    ServiceSubscription<PositionListener> subscribePosition(PositionListener listener);

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }
}
