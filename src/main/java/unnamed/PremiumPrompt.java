package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.gardelia.video.castitall.CastItAllApplication;
import com.garvelin.android.utils.FeedbackHelper;

/**
 * The "premium required" prompt for a feature: FeedbackHelper's dialog, whose "what is premium"
 * and "get premium" buttons open the application's premium offer. When that offer closes the
 * listener runs, then the dismiss listener; callers check premium again in the listener, since
 * the offer can close without a purchase. The trial button is not offered here.
 */
public final class PremiumPrompt {
    public interface Listener {
        void onPremiumGranted();
    }

    public static void show(final Activity activity, final String source, final Listener listener,
                            final String feature, final DialogInterface.OnDismissListener dismissListener) {
        View.OnClickListener showOffer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CastItAllApplication) activity.getApplication()).showPremiumDialog(activity, source, "premium_required",
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                listener.onPremiumGranted();
                                if (dismissListener != null) {
                                    dismissListener.onDismiss(dialog);
                                }
                            }
                        }, null);
            }
        };
        FeedbackHelper.showPremiumRequiredDialog(activity, showOffer, showOffer, null, source, feature);
    }
}
