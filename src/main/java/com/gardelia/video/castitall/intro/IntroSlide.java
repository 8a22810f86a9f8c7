/*
 * A fragment that draws one intro slide entirely from its arguments Bundle, which
 * IntroSlideFactory fills under the keys declared here. onCreateView reads the texts, colours and
 * image into the inflated layout. onResume repaints the activity's status bar, so the bar colour
 * follows whichever slide is resumed.
 */
package com.gardelia.video.castitall.intro;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardelia.video.castitall.R;

/** One slide of the intro, built by IntroSlideFactory. */
public class IntroSlide extends Fragment {
    /**
     * These keys must match the ones the factory writes. A key missing from the Bundle reads back
     * as 0 through getInt (no colour, no image) or as null through getCharSequence.
     */
    static final String ARG_TITLE = "title";
    static final String ARG_DESCRIPTION = "description";
    static final String ARG_NOTE = "note";
    static final String ARG_IMAGE = "image";
    static final String ARG_BG_COLOR = "bg_color";
    static final String ARG_TITLE_COLOR = "title_color";
    static final String ARG_DESCRIPTION_COLOR = "description_color";
    static final String ARG_STATUS_BAR_COLOR = "status_bar_color";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This throws when the fragment was created without arguments, so slides must come from
        // the factory.
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.intro_slide, container, false);
        view.setBackgroundColor(args.getInt(ARG_BG_COLOR));
        TextView title = view.findViewById(R.id.intro_title);
        title.setText(args.getCharSequence(ARG_TITLE));
        title.setTextColor(args.getInt(ARG_TITLE_COLOR));
        ((ImageView) view.findViewById(R.id.intro_image)).setImageResource(args.getInt(ARG_IMAGE));
        showText(view.findViewById(R.id.intro_description), args.getCharSequence(ARG_DESCRIPTION), args.getInt(ARG_DESCRIPTION_COLOR));
        showText(view.findViewById(R.id.intro_description_2), args.getCharSequence(ARG_NOTE), args.getInt(ARG_DESCRIPTION_COLOR));
        return view;
    }

    private static void showText(TextView view, CharSequence text, int color) {
        view.setText(text);
        view.setTextColor(color);
        // A null text sets the view to GONE so it takes no space. A slide without a note or
        // description therefore collapses that line.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setStatusBarColor exists only from API 21. On older devices the bar keeps its current
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            requireActivity().getWindow().setStatusBarColor(requireArguments().getInt(ARG_STATUS_BAR_COLOR));
        }
    }
}
