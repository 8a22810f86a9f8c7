/*
 * Turns each stored bookmark into a list row with its favicon, a premium gate on taps and a
 * per-row overflow menu. The row shows getValue as the title and getName as the address, and that
 * address is also what gets opened and what the favicon lookup uses. Taps on the row body go to
 * the Listener the activity supplies. The overflow button gets its own ItemClickListener, which
 * reaches back through the adapter to removeBookmark and the listener. Non-premium users see
 * dimmed rows and a premium prompt instead of the action.
 */
package com.gardelia.video.castitall.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.NamedId;
import com.garvelin.android.utils.UiUtils;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import unnamed.PremiumPrompt;

public class BookmarkAdapter extends ArrayAdapter<NamedId> {
    private static final String TAG = BookmarkAdapter.class.getSimpleName();

    /**
     * Supplied by the activity. Row taps, edits and refreshes after the premium prompt all go
     * through it, so the adapter does not reload the list or open pages itself.
     */
    final Listener listener;

    public interface Listener {
        void onRefreshRequested();

        void onEditRequested(NamedId inputBookmarkItem);

        void onOpenRequested(String value);
    }

    public BookmarkAdapter(Context context, List<NamedId> mediaRoutes, Listener listener) {
        super(context, R.layout.bookmark_item, mediaRoutes);
        this.listener = listener;
    }

    /**
     * Deletes the record first, then drops the same object from the adapter's list. The instance
     * passed is the one getItem returned for the row, so remove finds it without a reload from the
     * database.
     */
    final void removeBookmark(NamedId inputBookmarkItem) {
        CastDatabase.deleteBookmark(inputBookmarkItem);
        remove(inputBookmarkItem);
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.bookmark_item, parent, false);
        view.findViewById(R.id.main_bookmark_info);
        final TextView titleView = (TextView) view
                .findViewById(R.id.bookmark_title);
        final TextView addressView = (TextView) view
                .findViewById(R.id.bookmark_address);
        AppCompatImageView iconView = (AppCompatImageView) view.findViewById(R.id.bookmark_icon);
        ImageView threeDot = (AppCompatImageView) view.findViewById(R.id.bookmark_context);
        final NamedId item = getItem(position);

        titleView.setText(item.getValue());
        final String url = item.getName();
        addressView.setText(url);

        Context context = getContext();
        // The site's icon is only loaded while the hosting activity is alive
        if (context instanceof Activity && UiUtils.isActivityAlive((Activity) context)) {
            // The whole stored address, scheme included, is appended as the domain parameter of
            // the favicon query.
            String googleIconURL = "http://www.google.com/s2/favicons?domain=" + url;


            // Addresses on the Google site get a fixed icon file instead of a favicon lookup.
            if (url.startsWith("https://www.google.com")) {
                googleIconURL = "https://www.google.com/images/branding/product/ico/googleg_lodp.ico";
            }

            // Decodes with full 32-bit colour and shows the placeholder drawable while the icon
            // loads.
            RequestOptions glideOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.ic_language_white_24dp);

            RequestBuilder<Bitmap> request = Glide.with(getContext())
                    .asBitmap();
            request.load(googleIconURL);
            request.apply(glideOptions).into(iconView);
        }

        threeDot.setOnClickListener(new ItemClickListener(this, item));

        view.findViewById(R.id.main_bookmark_info).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The premium check is made at tap time, not when the row is built, so a
                        // purchase made in the meantime takes effect even without a redraw.
                        if (!CastItAllApplication.isPremium(getContext())) {
                            String placementId = "bookmarks_activity";
                            // Casts the context to Activity, and BookmarksActivity builds this
                            // adapter with itself as the context. A grant redraws the rows so
                            // their alpha switches to full, and any dismissal asks the activity to
                            // reload with its current search.
                            PremiumPrompt.show((Activity) getContext(), placementId,
                                    new PremiumPrompt.Listener() {

                                        @Override
                                        public void onPremiumGranted() {
                                            notifyDataSetChanged();
                                        }
                                    },
                                    getContext().getString(
                                            R.string.bookmarks_requires_premium),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            listener.onRefreshRequested();
                                        }
                                    });
                        } else {
                            String message = "Going to open " + url;
                            listener.onOpenRequested(url);
                        }
                    }

                });
        view.findViewById(R.id.main_bookmark_info).setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press, so no normal click follows it;
                        // marquee lets long titles and addresses scroll.
                        UiUtils.enableMarquee(titleView);
                        UiUtils.enableMarquee(addressView);
                        return true;
                    }

                });
        // Rows are drawn at 54% opacity for non-premium users and fully opaque for premium users,
        // so locked rows look dimmed.
        if (CastItAllApplication.isPremium(getContext())) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.54f);
        }
        return view;
    }
}
