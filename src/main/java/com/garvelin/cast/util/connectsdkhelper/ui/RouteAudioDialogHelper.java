/*
 * Builds and drives the dialog that plays the cast media's audio on the phone. The user can switch
 * phone playback on or off, nudge its position forward or back in steps, jump to a minute value,
 * pick an audio language, and set both phone and cast volume. showRouteAudioDialog inflates the
 * layout and wires every control. The dialog's ShowListener registers the listeners kept in the
 * static playbackListener and volumeListener fields, and the dismiss listener removes and clears
 * them. refreshPosition reschedules itself each second while the dialog shows and the phone player
 * is active, and fills the track spinner once per playback through the static tracksLoading flag.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.material.textfield.TextInputLayout;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.TimeFormatUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PhoneAudioPlayer;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.control.CastEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppDialog;
import io.reactivex.Notification;
import unnamed.ColorResolver;
import unnamed.ColorResources;
import unnamed.DialogAction;
import unnamed.MainThreadScheduler;
import unnamed.ResourceLayouts;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import unnamed.StringResources;
import unnamed.ViewIds;

/**
 * Helper for creating a dialog to  route audio to phone
 */
public class RouteAudioDialogHelper {

    private static final String TAG = "n0";
    /**
     * Shared controller used for cast volume and for registering the volume listener. It is
     * obtained once, when the class loads.
     */
    static PlaybackController controller = PlaybackController.getInstance(null);
    /**
     * Set once populateAudioTracks has examined the tracks of the current playback. It is cleared
     * when a dialog opens and whenever updateStatusLabel finds the phone player inactive, which
     * lets the spinner be rebuilt later.
     */
    private static boolean tracksLoading = false;
    /**
     * Set by ShowListener.onShow, and removed from the controller and nulled when the dialog is
     * dismissed.
     */
    static CastEventListener volumeListener;
    /**
     * Set by ShowListener.onShow, and removed from PhoneAudioPlayer and nulled when the dialog is
     * dismissed.
     */
    static PhoneAudioPlayer.PhoneAudioListener playbackListener = null;

    // The tag of a step button holds its step value in seconds.
    public static Double parseTagValue(View v) {
        // Throws ClassCastException if the tag is not a String and NumberFormatException if it
        // doesn't parse. Callers pass the step button stored as the card's tag, so a step button
        // must be selected before plus or minus is pressed.
        String minutesToGo = (String) v.getTag();
        return Double.parseDouble(minutesToGo);
    }

    /**
     * Clicks counted in the current forward burst, used only for the running total in the toast.
     * Reset when the debounced batch is applied.
     */
    private static int plusTicks = 0;
    /**
     * Same as plusTicks, for the backward burst.
     */
    private static int minusTicks = 0;
    /**
     * The toast currently shown. It is kept so that a new click can cancel it instead of queueing
     * another toast behind it.
     */
    private static Toast toast = null;

    /**
     * Shows the route audio to phone dialog
     * @param activity the activity for showing the dialog
     */
    public static void showRouteAudioDialog(final Activity activity) {
        // Reset so the new dialog fills its own track spinner even if an earlier dialog already
        // did.
        tracksLoading = false;
        final LayoutInflater inflater = activity.getLayoutInflater();
        View rateLayout = inflater.inflate(ResourceLayouts.route_audio_to_phone_dialog, null);

        AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(activity);
        builder.setCustomView(rateLayout, false);
        builder.setButtonText(StringResources.dismiss_dialog_button)
                .onButtonClick(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Unregisters both listeners added in ShowListener.onShow, so they stop updating
                // views of a dismissed dialog. Nulling the fields prevents a later dismiss from
                // removing them a second time.
                if (playbackListener != null) {
                    PhoneAudioPlayer.removeListener(playbackListener);
                    playbackListener = null;
                }
                if (volumeListener != null) {
                    controller.removeCastEventListener(volumeListener);
                    volumeListener = null;
                }
            }
        });

        final TextInputLayout manualLayout = rateLayout.findViewById(ViewIds.manual_layout);
        final EditText manualValue = rateLayout.findViewById(ViewIds.manual_value);
        final TextView currentTimeLabel = rateLayout.findViewById(ViewIds.current_time);

        final TextView onLabel = rateLayout.findViewById(ViewIds.on_label);

        final SwitchCompat onSwitch = rateLayout.findViewById(ViewIds.on_switch);

        final Button attemptButton = rateLayout.findViewById(ViewIds.attempt_to_sync);

        final NestedScrollView scrollView = rateLayout.findViewById(ViewIds.scroll);

        final AppDialog dialog = builder.build();

        final SeekBar phoneVolumeBar = rateLayout.findViewById(ViewIds.phone_volume);
        phoneVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    // Only user drags change the volume. Programmatic setProgress calls from
                    // syncPhoneVolume arrive with fromUser false and are ignored, so syncing never
                    // feeds back into the player.
                    PhoneAudioPlayer.setVolumePercent(activity, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar castVolumeBar = rateLayout.findViewById(ViewIds.cast_device_volume);
        castVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    // Only user drags are sent to the device. Progress set by syncDeviceVolume
                    // arrives with fromUser false, so it is not echoed back to the controller.
                    controller.setVolume(progress, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final AppCompatSpinner audioTracksSpinner = rateLayout.findViewById(ViewIds.audio_tracks);
        final TextView languageLabel = rateLayout.findViewById(ViewIds.language_label);

        // Both stay hidden until populateAudioTracks finds more than one track to choose from.
        audioTracksSpinner.setVisibility(View.GONE);
        languageLabel.setVisibility(View.GONE);

        updateStatusLabel(onLabel);


        // Makes the four step buttons a single-choice group; the selected button is stored as the
        // card's tag.
        setupChoiceButtons(rateLayout, ViewIds.audio_tenth, ViewIds.audio_one, ViewIds.audio_half, ViewIds.audio_five);

        //Force default
        rateLayout.findViewById(ViewIds.audio_one).callOnClick();

        // Both click streams read this card's tag to find the selected step button, and from it
        // the step value in seconds.
        final View card = rateLayout.findViewById(ViewIds.card);

        // Combines rapid clicks of the button into a single event.
        final PublishSubject plusClicks = PublishSubject.create();
        final PublishSubject minusClicks = PublishSubject.create();

        // doOnEach runs on every click and shows the running total: with a 2 second step, three
        // quick clicks show +2.0, +4.0 and +6.0. buffer closes a batch when the debounced stream
        // emits, 500 ms after the last click, so those three clicks arrive together as a list of
        // size 3. The batch is moved onto MainThreadScheduler's scheduler before it touches views
        // and the player.
        plusClicks
                .doOnEach(new Consumer<Notification<Boolean>>() {
                    @Override
                    public void accept(Notification<Boolean> aBoolean) {
                        plusTicks++;
                        double rate = parseTagValue((View) card.getTag()) * 1d;
                        // The running total is truncated to whole milliseconds and then shown in
                        // seconds.
                        int msToSeek = (int)(plusTicks * rate * 1000);
                        double newRate = msToSeek / 1000d;
                        showToast(activity, "+" + newRate);
                    }
                })
                .buffer(plusClicks.debounce(500, TimeUnit.MILLISECONDS))
                .observeOn(MainThreadScheduler.get())
                .subscribe(new Consumer<List<Boolean>>() {
                    @Override
                    public void accept(List<Boolean> x) {
                        // The step is read again here, so changing the step button in the middle
                        // of a burst applies the new step to every click in it. The step is
                        // truncated to whole ms before multiplying: three clicks of a 2 s step
                        // seek 3 * 2000 = 6000 ms forward.
                        plusTicks = 0;
                        double rate = parseTagValue((View) card.getTag()) * 1d;
                        int totalToSeek = x.size();
                        int msToSeek = totalToSeek * (int) (rate * 1000);
                        PhoneAudioPlayer.seekBy(msToSeek);
                        refreshPosition(currentTimeLabel, onLabel, dialog, false, 0, audioTracksSpinner, languageLabel);
                        // Cleared so the next burst's first toast doesn't cancel this one.
                        toast = null;
                    }

                });
        minusClicks
                .doOnEach(new Consumer<Notification<Boolean>>() {
                    @Override
                    public void accept(Notification<Boolean> aBoolean) {
                        minusTicks++;
                        double rate = parseTagValue((View) card.getTag()) * 1d;
                        int msToSeek = (int) (minusTicks * rate * 1000);
                        double newRate = msToSeek / 1000d;
                        showToast(activity, "-" + newRate);
                    }
                })
                .buffer(minusClicks.debounce(500, TimeUnit.MILLISECONDS))
                .observeOn(MainThreadScheduler.get())
                .subscribe(new Consumer<List<Boolean>>() {
                    @Override
                    public void accept(List<Boolean> x) {
                        minusTicks = 0;
                        // The step is negated so the same arithmetic seeks backward: three clicks
                        // of a 2 s step give 3 * -2000 = -6000 ms.
                        double rate = parseTagValue((View) card.getTag()) * -1d;
                        int totalToSeek = x.size();
                        int msToSeek = totalToSeek * (int) (rate * 1000);
                        PhoneAudioPlayer.seekBy(msToSeek);
                        refreshPosition(currentTimeLabel, onLabel, dialog, false, 0, audioTracksSpinner, languageLabel);
                        toast = null;
                    }
                });



        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedButton = (View) card.getTag();
                // Every button other than minus, meaning plus, feeds the forward stream.
                if (v.getId() == ViewIds.minus) {
                    minusClicks.onNext(true);
                } else {
                    plusClicks.onNext(true);
                }

            }
        };
        (rateLayout.findViewById(ViewIds.plus)).setOnClickListener(listener);
        (rateLayout.findViewById(ViewIds.minus)).setOnClickListener(listener);

        // Turning the switch on starts the phone player if it isn't already running. It then
        // begins a refresh that retries each second, up to 30 times, until the position can be
        // shown, and enables the controls. Turning it off stops the player and dims and disables
        // them.
        onSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!PhoneAudioPlayer.isPlayerActive()) {
                        PhoneAudioPlayer.start(activity);
                    }
                    refreshPosition(currentTimeLabel, onLabel, dialog, true, 0, audioTracksSpinner, languageLabel);
                    setGroupEnabled(scrollView, true, 1);
                } else {
                    PhoneAudioPlayer.stop();
                    // Alpha 0.54 dims the disabled controls; alpha 1 restores full opacity.
                    setGroupEnabled(scrollView, false, .54f);
                }
            }
        });

        // The listener above runs only if setChecked actually changes the switch state. The
        // explicit setGroupEnabled below makes sure the controls match the player in either case.
        boolean playerActive = PhoneAudioPlayer.isPlayerActive();
        onSwitch.setChecked(playerActive);
        if (playerActive) {
            setGroupEnabled(scrollView, true, 1);
        } else {
            setGroupEnabled(scrollView, false, .54f);
        }


        attemptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneAudioPlayer.seekToStartPosition();
            }
        });

        manualValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String tempSpeed = manualValue.getText().toString().trim();
                    if (TextUtils.isEmpty(tempSpeed)) {
                        manualLayout.setError(activity.getString(StringResources.must_enter_a_minute_value_only));
                    } else {
                        try {
                            double newVal = Double.parseDouble(tempSpeed);
                            // The entry is in minutes and is converted to ms, so 1.5 becomes
                            // 90000. Empty and unparsable text both set the same error on the
                            // layout, and a successful seek clears it.
                            long totalSeek = (long) (newVal * 60 * 1000);
                            PhoneAudioPlayer.seekTo(totalSeek);
                            manualLayout.setError(null);
                        } catch (NumberFormatException nfe) {
                            Log.w(TAG, nfe);
                            //Just show warning
                            manualLayout.setError(activity.getString(StringResources.must_enter_a_minute_value_only));
                        }
                    }
                    // Returning true consumes Enter so the text field doesn't handle it any
                    // further.
                    return true;
                }
                return false;
            }
        });

        // The dialog is shown only while the activity is alive. ShowListener registers the
        // playback and volume listeners when the dialog appears, so a dialog that is never shown
        // registers nothing.
        if (UiUtils.isActivityAlive(activity)) {
            dialog.setOnShowListener(new ShowListener(currentTimeLabel, onLabel, dialog, audioTracksSpinner, languageLabel, activity, phoneVolumeBar, castVolumeBar));
            DialogUtils.showDialogSafely(dialog, activity);
        }

    }

    /**
     * Called by PlaybackCallbacks when the phone volume changes or the player becomes ready.
     */
    static void updatePhoneVolume(Context context, SeekBar bar) {
        syncPhoneVolume(context, bar);
    }

    /**
     * For each id, a click stores the clicked view as the card's tag and gives it the highlight
     * colour, and every other button in the group is reset to the card colour. parseTagValue later
     * reads that stored view's own tag.
     */
    private static void setupChoiceButtons(final View v, final int... buttonIDs) {
        final View card = v.findViewById(ViewIds.card);
        for (int buttonID : buttonIDs) {
            v.findViewById(buttonID).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int id : buttonIDs) {
                        View thisButton = v.findViewById(id);
                        if (id == view.getId()) {
                            card.setTag(view);
                            thisButton.setBackgroundColor(ColorResolver.getColor(v.getContext(), ColorResources.highlighted_button_on_dialog_standout));
                        } else {
                            thisButton.setBackgroundColor(ColorResolver.getColor(v.getContext(), ColorResources.card_on_dialog_standout));
                        }
                    }
                }
            });
        }
    }

    /**
     * Enable/disable children of group
     * @param group the group to enable/disable
     * @param enable the changes to enabled flag
     * @param alphaValue the new value for alpha
     */
    protected static void setGroupEnabled(final ViewGroup group, final boolean enable, float alphaValue) {
        UiUtils.setEnabledRecursive(enable, group);
        group.setAlpha(alphaValue);
    }

    /**
     * Update status label
     * @param onLabel label to update
     */
    protected static void updateStatusLabel(TextView onLabel) {
        boolean playing = PhoneAudioPlayer.isPlayerActive();
        onLabel.setText(playing ? StringResources.route_audio_on_this_device_on_label : StringResources.route_audio_on_this_device_off_label);
        // Clearing tracksLoading while the player is inactive means the track list is rebuilt the
        // next time playback starts.
        if (!playing) {
            tracksLoading = false;
        }
    }

    /**
     * Update current position every second
     * @param currentTimeLabel position label
     * @param onLabel status label
     * @param dialog this dialog
     * @param repeat keep checking every second, up to 30 times, while the position can't be shown
     *
     */
    public static void refreshPosition(final TextView currentTimeLabel, final TextView onLabel, final Dialog dialog, final boolean repeat, int numPolls, final AppCompatSpinner audioTracksSpinner, final TextView languageLabel) {
        // Without a showing dialog or an active player, only the labels are updated. With repeat
        // set, the call then retries a second later with numPolls + 1: started at 0, retries are
        // posted for polls 0 through 29 and stop at 30. Each successful update instead schedules
        // another update a second later with repeat false. That loop continues while the dialog
        // shows and the player is active, and ends on the first call that finds either condition
        // false.
        updateStatusLabel(onLabel);
        if (dialog == null || !dialog.isShowing() || !PhoneAudioPlayer.isPlayerActive()) {
            if (!PhoneAudioPlayer.isPlayerActive()) {
                // The position label is hidden only when the player is inactive. A dialog that
                // merely isn't showing leaves the label unchanged.
                currentTimeLabel.setVisibility(View.GONE);
            }
            final int newPolls = numPolls;
            if (repeat && newPolls < 30) {
                currentTimeLabel.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshPosition(currentTimeLabel, onLabel, dialog, repeat, newPolls + 1, audioTracksSpinner, languageLabel);
                    }
                }, 1000);
            }

            return;
        }
        long mSeconds = PhoneAudioPlayer.getPosition();
        String duration = TimeFormatUtils.formatDuration(mSeconds);

        currentTimeLabel.setText(currentTimeLabel.getContext().getString(StringResources.current_position_audio_dialog, duration));
        currentTimeLabel.setVisibility(View.VISIBLE);

        currentTimeLabel.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshPosition(currentTimeLabel, onLabel, dialog, false, 0, audioTracksSpinner, languageLabel);
            }
        }, 1000);
        // Runs on every tick, but populateAudioTracks returns at once after its first pass for
        // this playback.
        populateAudioTracks(audioTracksSpinner, languageLabel);
    }

    /**
     * Populate audio tracks (if any and not loaded yet)
     */
     protected static void populateAudioTracks(final AppCompatSpinner audioTracksSpinner, final TextView languageLabel) {
        // tracksLoading makes this a one-time pass per playback. It is set before the groups are
        // checked, so a source with a single track, or with no languages, is not examined again.
        // If the player isn't playing yet, the flag stays clear and the next tick tries again.
        if (tracksLoading) {
            return;
        }
        if (PhoneAudioPlayer.isPlaying()) {
            TrackGroupArray trackGroupArray = PhoneAudioPlayer.getTrackGroups();
            tracksLoading = true;
            // The spinner appears only when there is more than one track group, or a single group
            // with more than one track.
            if (trackGroupArray != null &&
                    (trackGroupArray.length > 1 || (trackGroupArray.length == 1 && trackGroupArray.get(0).length > 1))) {
                TrackSelectionArray trackSelection = PhoneAudioPlayer.getTrackSelections();
                // Formats the player currently has selected that carry a language; they decide
                // which spinner entry is preselected.
                final List<Format> chosenLanguages = new ArrayList<>();
                for (int i = 0; i < trackSelection.length; i++) {
                    TrackSelection trackFormat = trackSelection.get(i);
                    if (trackFormat != null) {
                        Format selectedFormat = trackFormat.getSelectedFormat();
                        if (selectedFormat != null && !TextUtils.isEmpty(selectedFormat.language)) {
                            chosenLanguages.add(trackSelection.get(i).getSelectedFormat());
                        }
                    }
                }
                final List<String> languages = new ArrayList<>();
                int sel = -1;
                // Every format with a non-null language becomes one spinner entry, in group order,
                // so the same language can appear twice. sel ends up as the index of the last
                // entry whose format equals one of the selected formats.
                for (int i = 0; i < trackGroupArray.length; i++) {
                    TrackGroup track = trackGroupArray.get(i);
                    for (int j = 0; j < track.length; j++) {
                        Format format = track.getFormat(j);
                        String language = format.language;
                        if (language != null) {
                            languages.add(language);
                            if (chosenLanguages.contains(format)) {
                                sel = languages.size() - 1;
                            }
                        }
                    }
                }
                // If no format has a language, the spinner stays hidden and tracksLoading stays
                // set.
                if (languages.isEmpty()) {
                    return;
                }

                ArrayAdapter<String> audioAdapter = new ArrayAdapter<>(
                        audioTracksSpinner.getContext(), ResourceLayouts.route_audio_to_phone_track_item, languages);
                audioTracksSpinner.setAdapter(audioAdapter);
                audioTracksSpinner.setVisibility(View.VISIBLE);
                languageLabel.setVisibility(View.VISIBLE);
                audioTracksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The entry's index maps straight back into languages. Android spinners
                        // can also report the initial selection, so this may apply a language
                        // without a tap.
                        PhoneAudioPlayer.setPreferredLanguage(languages.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // A sel of 0 is skipped because the spinner already starts at 0. -1 means no entry
                // matched the player's selection.
                if (sel > 0) {
                    audioTracksSpinner.setSelection(sel);
                }
            } else {
                audioTracksSpinner.setVisibility(View.GONE);
                languageLabel.setVisibility(View.GONE);
            }
        }

    }

    private static void syncPhoneVolume(Context context, SeekBar bar) {
        int volume = PhoneAudioPlayer.getVolumePercent(context);
        // Negative readings are clamped to 0 before they reach the bar.
        if (volume < 0) {
            volume = 0;
        }
        bar.setProgress(volume);
    }

    static void syncVolumes(Context context, SeekBar phoneVolumeBar, SeekBar castVolumeBar) {
        // When the controller reports it can't set volume, the cast bar is disabled and keeps its
        // current progress.
        if (controller.canSetVolume()) {
            castVolumeBar.setEnabled(true);
            syncDeviceVolume(castVolumeBar);
        } else {
            castVolumeBar.setEnabled(false);
        }
        syncPhoneVolume(context, phoneVolumeBar);
    }

    private static void showToast(Context context, String message) {
        //Bring up toast message
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();

    }

    private static void syncDeviceVolume(SeekBar bar) {
        float val = controller.getVolume();
        // The controller volume is scaled by 100 and truncated for the bar, so 0.5 becomes
        // progress 50.
        int progress = (int) (val * 100);
        bar.setProgress(progress);
    }

    /**
     * Keeps the cast volume bar in step with the device. Only onPlaybackEnded acts, by resyncing
     * the bar; every other event is ignored.
     */
    static class VolumeSyncListener implements CastEventListener {

        private final SeekBar volumeBar;

        public VolumeSyncListener(SeekBar volumeBar) {
            this.volumeBar = volumeBar;
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {

        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

        }

        @Override
        public void onDeviceConnectResult(ConnectableDevice device, PlaybackController.ConnectCallback result) {

        }

        @Override
        public void onPlayStateChanged(MediaControl.PlayStateStatus playState) {

        }

        @Override
        public void onDurationKnown(Long durationMs) {

        }

        @Override
        public void onSessionClosed() {

        }

        @Override
        public void onMediaLoaded(MediaInfo mediaInfo) {

        }

        @Override
        public void onMediaPlayRequested(MediaInfo mediaInfo, long seekMs, long endMs, int requestedVolume, Object img, MediaPlayer player, int controlFlags) {

        }

        @Override
        public void onPositionSeeked(long mSeekPosition) {

        }

        @Override
        public void onMediaUnloaded(MediaInfo mediaInfo) {

        }

        @Override
        public void onMediaReplayRequested(MediaInfo mediaInfo, long seekMs, long durationMs, int requestedVolume, Object img, MediaPlayer player, int controlFlags) {

        }

        @Override
        public void onControlsHidden() {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

        }

        @Override
        public void onFailedToAutoPlay(ConnectableDevice device) {

        }

        @Override
        public void onFailedToGoFullScreen(ConnectableDevice device) {

        }

        @Override
        public void onSubtitleLoadFailed(ConnectableDevice device) {

        }

        @Override
        public void onPlaybackEnded() {
            syncDeviceVolume(volumeBar);
        }
    }
}
