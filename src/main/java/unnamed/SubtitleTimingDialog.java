/*
 * Shows a dialog that shifts subtitle timing forward or back by a chosen step. Four step buttons
 * act as a single-choice group, and the selected view's tag holds the step in seconds. The add and
 * subtract buttons push into two PublishSubjects. Each click raises a counter and at once toasts
 * the running total, while a burst of clicks with gaps under 500 ms is buffered and applied as one
 * PlaybackController.setSubtitleTiming call on the main thread, after which the counter resets.
 * show must set up and preselect a step before any click reads selectedButton.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.functions.Consumer;
import io.reactivex.Notification;
import io.reactivex.subjects.PublishSubject;

public class SubtitleTimingDialog
{
    /**
     * These click streams carry no data; only the number of emissions in a burst matters.
     */
    private PublishSubject<Boolean> addClicks;
    /**
     * Number of clicks in the current burst; it drives the running-total toast and is reset when
     * the burst is applied.
     */
    private int addCount;
    private PublishSubject<Boolean> subtractClicks;
    private int subtractCount;
    /**
     * The toast on screen, kept so that the next one can cancel it instead of queueing behind it.
     */
    private Toast toast;
    /**
     * The step button last clicked; getTimingValue reads its tag, so it must be set before any add
     * or subtract click.
     */
    private View selectedButton = null;
    
    public SubtitleTimingDialog() {
        this.addClicks = PublishSubject.create();
        this.subtractClicks = PublishSubject.create();
        this.addCount = 0;
        this.subtractCount = 0;
        this.toast = null;
    }
    
    /**
     * Duration 0 is Toast.LENGTH_SHORT.
     */
    private void showToast(final Context context, final String text) {
        final Toast toast = this.toast;
        if (toast != null) {
            toast.cancel();
        }
        (this.toast = Toast.makeText(context, (CharSequence)text, 0)).show();
    }
    
    /**
     * Makes the buttons mutually exclusive: a click records the clicked view and repaints every
     * button, highlighting only the one whose id matches.
     */
    private void setupTimingButtons(final View view, final int... buttonIds) {
        for (int length = buttonIds.length, i = 0; i < length; ++i) {
            final int id = buttonIds[i];
            view.findViewById(id).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                @Override
                public void onClick(final View selectedButton) {
                    for (final int buttonId : buttonIds) {
                        final View button = view.findViewById(buttonId);
                        if (buttonId == selectedButton.getId()) {
                            SubtitleTimingDialog.this.selectedButton = selectedButton;
                            button.setBackgroundColor(ColorResolver.getColor(view.getContext(), ColorResources.highlighted_button_on_dialog_standout));
                        }
                        else {
                            button.setBackgroundColor(ColorResolver.getColor(view.getContext(), ColorResources.card_on_dialog_standout));
                        }
                    }
                }
            });
        }
    }
    
    /**
     * The tag must be a String holding a decimal number of seconds; otherwise the cast or the
     * parse throws.
     */
    public Double getTimingValue(final View view) {
        return Double.parseDouble((String)view.getTag());
    }
    
    public void show(final Context context) {
        final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        final View inflate = LayoutInflater.from(context).inflate(ResourceLayouts.subtitle_timing, null, false);
        alertDialogBuilder.setView(inflate);
        alertDialogBuilder.setTitle(StringResources.subtitle_timing_dialog_title);
        alertDialogBuilder.setPositiveButton(StringResources.dismiss_dialog_button, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                dialogInterface.dismiss();
            }
        });
        final Dialog dialog = alertDialogBuilder.create();
        this.setupTimingButtons(inflate, ViewIds.timing_five, ViewIds.timing_half, ViewIds.timing_one, ViewIds.timing_tenth);
        // Preselects timing_one through the listener attached just above, so selectedButton is set
        // before the streams below can read it.
        inflate.findViewById(ViewIds.timing_one).callOnClick();
        // Each click shows the running total; the clicks are applied in one batch once they pause
        this.addClicks.doOnEach(new Consumer<Notification<Boolean>>() {
            @Override
            public void accept(final Notification<Boolean> emission) {
                // Runs for each click before buffering. With a 0.5 s step, three quick clicks
                // toast +0.5, +1.0 and +1.5; each product is truncated to whole milliseconds
                // first.
                ++SubtitleTimingDialog.this.addCount;
                final double timingValue = SubtitleTimingDialog.this.getTimingValue(SubtitleTimingDialog.this.selectedButton);
                final double addCount = SubtitleTimingDialog.this.addCount;
                final double totalMillis = (int)(addCount * timingValue * 1000.0);
                SubtitleTimingDialog.this.showToast(context, "+" + totalMillis / 1000.0);
            }
        }).buffer(this.addClicks.debounce(500L, TimeUnit.MILLISECONDS)).observeOn(MainThreadScheduler.get()).subscribe(new Consumer<List<Boolean>>() {
            @Override
            public void accept(final List<Boolean> list) {
                SubtitleTimingDialog.this.addCount = 0;
                final double timingValue = SubtitleTimingDialog.this.getTimingValue(SubtitleTimingDialog.this.selectedButton);
                // The offset in ms is the burst size times the step, with the step truncated to
                // whole ms; the three 0.5 s clicks give 3 * 500 = 1500.
                final int offset = list.size() * (int)(timingValue * 1000.0);
                PlaybackController.getInstance((PlaybackControl)null).setSubtitleTiming(context, offset);
                // Only the reference is cleared; the last toast is left to expire on its own.
                SubtitleTimingDialog.this.toast = null;
            }
        });
        this.subtractClicks.doOnEach(new Consumer<Notification<Boolean>>() {
            @Override
            public void accept(final Notification<Boolean> emission) {
                ++SubtitleTimingDialog.this.subtractCount;
                final double timingValue = SubtitleTimingDialog.this.getTimingValue(SubtitleTimingDialog.this.selectedButton);
                final double subtractCount = SubtitleTimingDialog.this.subtractCount;
                final double totalMillis = (int)(subtractCount * timingValue * 1000.0);
                SubtitleTimingDialog.this.showToast(context, "-" + totalMillis / 1000.0);
            }
        }).buffer(this.subtractClicks.debounce(500L, TimeUnit.MILLISECONDS)).observeOn(MainThreadScheduler.get()).subscribe(new Consumer<List<Boolean>>() {
            @Override
            public void accept(final List<Boolean> list) {
                SubtitleTimingDialog.this.subtractCount = 0;
                final double timingValue = SubtitleTimingDialog.this.getTimingValue(SubtitleTimingDialog.this.selectedButton);
                final int offset = list.size() * (int)(timingValue * 1000.0);
                // Same as the add path but the offset is negated; two 0.5 s clicks give -1000.
                PlaybackController.getInstance((PlaybackControl)null).setSubtitleTiming(context, offset * -1);
                SubtitleTimingDialog.this.toast = null;
            }
        });
        inflate.findViewById(ViewIds.add_selector).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SubtitleTimingDialog.this.addClicks.onNext(true);
            }
        });
        inflate.findViewById(ViewIds.subtract_selector).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SubtitleTimingDialog.this.subtractClicks.onNext(true);
            }
        });
        // The width is applied when the dialog appears, after converting the dimension from pixels
        // to dp.
        DialogUtils.setWidthOnShow(dialog, UiUtils.pxToDp(context.getResources().getDimensionPixelSize(DimenResources.timing_dialog_width)), false);
        // The dialog is displayed only for an Activity context that is still alive; otherwise it
        // is built but never shown, while the click subscriptions above stay in place.
        if (context instanceof Activity && UiUtils.isActivityAlive((Activity)context)) {
            dialog.show();
        }
    }
}
