/*
 * Builds and shows the subtitle style dialog and writes every change straight to shared
 * preferences. show inflates the layout and fills the three spinners. It then seeds the colour
 * swatches, alpha bar, bold box and scale labels from saved values and attaches listeners. Each
 * listener saves one preference key and calls applySubtitlePreferences, so changes take effect
 * while the dialog is open. Swatches are matched by view id, and the colour saved is read from
 * their ColorDrawable background, so the values come from the layout.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;

import java.util.ArrayList;
import java.util.List;

public class SubtitleStyleHelper {

    /**
     * One LayoutParams instance is shared by every check mark added to a swatch, making the mark
     * fill the swatch.
     */
    private final static LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);





    /**
     * Background swatch ids. Each must resolve in the layout to a LinearLayout with a
     * ColorDrawable background, or the casts in setup and selection fail.
     */
    private static int[] backgroundColorIds = {ViewIds.background_color_yellow,ViewIds.background_color_black,
            ViewIds.background_color_blue_grey,ViewIds.background_color_brown,ViewIds.background_color_cyan,
            ViewIds.background_color_green,ViewIds.background_color_indigo,ViewIds.background_color_light_blue,
            ViewIds.background_color_orange, ViewIds.background_color_pink,  ViewIds.background_color_purple,
            ViewIds.background_color_red, ViewIds.background_color_teal,ViewIds.background_color_white};

    /**
     * Text colour swatch ids, with the same layout contract as the background swatches.
     */
    private static int[] textColorIds = {ViewIds.text_color_yellow,ViewIds.text_color_black,ViewIds.text_color_blue_grey,
            ViewIds.text_color_brown,ViewIds.text_color_cyan,ViewIds.text_color_green,ViewIds.text_color_indigo,
            ViewIds.text_color_light_blue,ViewIds.text_color_orange,ViewIds.text_color_pink,
            ViewIds.text_color_purple,ViewIds.text_color_red,ViewIds.text_color_teal,ViewIds.text_color_white};

    /**
     * Text edge colour swatch ids, with the same contract. Their row is hidden when the playback
     * controller does not support edge colour.
     */
    private static int[] textEdgeColorIds = {ViewIds.text_edge_color_yellow,ViewIds.text_edge_color_black,
            ViewIds.text_edge_color_blue_grey,ViewIds.text_edge_color_brown,ViewIds.text_edge_color_cyan,
            ViewIds.text_edge_color_green, ViewIds.text_edge_color_indigo,ViewIds.text_edge_color_light_blue,
            ViewIds.text_edge_color_orange,
            ViewIds.text_edge_color_pink,  ViewIds.text_edge_color_purple,
            ViewIds.text_edge_color_red, ViewIds.text_edge_color_teal,ViewIds.text_edge_color_white};

    /**
     * Gives the view whose Float tag equals the saved scale the accent colour and an underline,
     * and resets all others. The tag is unboxed, so every view passed needs a Float tag. Exact
     * equality works because saved scales are copied from these tags, for example 1.25f.
     */
    private void highlightSelectedScale(Context context,float defaultScale, final AppCompatTextView... scaleViews) {
        for (AppCompatTextView scaleView : scaleViews) {
            Float tag = (Float) scaleView.getTag();
            if (tag == defaultScale) {
                scaleView.setTextColor(ColorResolver.getColor(context, ColorResources.color_accent));
                scaleView.setPaintFlags(scaleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                scaleView.setAlpha(1f);
            } else {
                scaleView.setTextColor(ColorResolver.getColor(context, ColorResources.secondary_text));
                // Clears only the underline bit and keeps the other paint flags.
                scaleView.setPaintFlags(scaleView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                scaleView.setAlpha(1f);
            }
        }
    }

    /**
     * One listener is shared by all scale views. The clicked view's tag is saved under subs_scale,
     * then every view is re-highlighted and the preferences are reapplied.
     */
    private void bindScaleClicks(final Context context, final AppCompatTextView... scaleViews) {
        View.OnClickListener scaleListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int scaleId = v.getId();
                float scale = (Float) v.getTag();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                AppPreferences.edit(context).putFloat("subs_scale", scale).apply();
                highlightSelectedScale(context,scale, scaleViews);
                SubtitlesManager.getInstance().applySubtitlePreferences(context);

            }
        };

        for (AppCompatTextView scaleView : scaleViews) {

            scaleView.setOnClickListener(scaleListener);
        }
    }

    /**
     * Wires every background swatch to onBackgroundColorSelected and clicks the one matching the
     * saved colour (black by default). That click draws its check mark and also saves and
     * reapplies the colour. If no swatch matches, none is marked.
     */
    private void setupBackgroundColors(final View root) {
        final LayoutInflater inflater = LayoutInflater.from(root.getContext());
        View.OnClickListener colorListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackgroundColorSelected(v, root, inflater);
            }
        };


        int selectedColor = AppPreferences.getPrefs(root.getContext()).getInt("subs_bg_color", Color.BLACK);

        for (int subsColor : backgroundColorIds) {
            LinearLayout colorView = (LinearLayout) root.findViewById(subsColor);
            colorView.setOnClickListener(colorListener);
            // Compares packed ARGB ints, so the saved colour must match a swatch exactly, alpha
            // included.
            if (selectedColor == ((ColorDrawable) colorView.getBackground()).getColor()) {
                colorView.callOnClick();
            }
        }
    }

    /**
     * Entries are in position order none, normal, rounded. The saved value (1 by default) is used
     * directly as the position, so reordering entries changes what stored values mean.
     */
    private void setupBackgroundStyleSpinner(AppCompatSpinner tsStyleSpinner) {
        List<String> spinnerArray = new ArrayList<>();
        Context context = tsStyleSpinner.getContext();
        spinnerArray.add(context.getString(StringResources.background_style_none));
        spinnerArray.add(context.getString(StringResources.background_style_normal));
        spinnerArray.add(context.getString(StringResources.background_style_rounded));

        ArrayAdapter<String> styleAdapter = new ArrayAdapter<>(context,
                ResourceLayouts.subtitle_style_spinner_item, spinnerArray);

        tsStyleSpinner.setAdapter(styleAdapter);

        int selectIndex = AppPreferences.getPrefs(context).getInt("subs_window_style", 1);
        // Skips out-of-range saved values, so setSelection is never given a position the adapter
        // lacks.
        if (selectIndex < styleAdapter.getCount()) {
            tsStyleSpinner.setSelection(selectIndex);
        }

    }

    /**
     * Same pattern as the background swatches, with white as the default text colour.
     */
    private void setupFgColors(final View root) {

        final LayoutInflater inflater = LayoutInflater.from(root.getContext());
        View.OnClickListener colorListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFgColorSelected(v, root, inflater);
            }
        };

        int selectedColor = AppPreferences.getPrefs(root.getContext()).getInt("subs_fg_color", Color.WHITE);


        for (int subsColor : textColorIds) {
            LinearLayout colorView = (LinearLayout) root.findViewById(subsColor);
            colorView.setOnClickListener(colorListener);
            if (selectedColor == ((ColorDrawable) colorView.getBackground()).getColor()) {
                colorView.callOnClick();
            }
        }
    }

    /**
     * The seven entries' positions are the values stored under subs_font_family, which defaults to
     * 0.
     */
    private void setupFontFamilySpinner(AppCompatSpinner ffSpinner) {
        Context context = ffSpinner.getContext();


        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(context.getString(StringResources.font_family_sans_serif));
        spinnerArray.add(context.getString(StringResources.font_family_monospaced_sans_serif));
        spinnerArray.add(context.getString(StringResources.font_family_serif));
        spinnerArray.add(context.getString(StringResources.font_family_monospaced_serif));
        spinnerArray.add(context.getString(StringResources.font_family_casual));
        spinnerArray.add(context.getString(StringResources.font_family_cursive));
        spinnerArray.add(context.getString(StringResources.font_family_small_caps));

        ArrayAdapter<String> styleAdapter = new ArrayAdapter<>(context,
                ResourceLayouts.subtitle_style_spinner_item, spinnerArray);

        ffSpinner.setAdapter(styleAdapter);

        SharedPreferences prefs = AppPreferences.getPrefs(context);
        int selection = prefs.getInt("subs_font_family", 0);
        if (selection < styleAdapter.getCount()) {
            ffSpinner.setSelection(selection);
        }
    }

    /**
     * Same pattern for the edge colour, defaulting to white.
     */
    private void setupTextEdgeColors(final View root) {
        final LayoutInflater inflater = LayoutInflater.from(root.getContext());
        View.OnClickListener colorListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTextEdgeColorSelected(v, root, inflater);
            }
        };


        int selectedColor = AppPreferences.getPrefs(root.getContext()).getInt("subs_text_edge_color", Color.WHITE);

        for (int subsColor : textEdgeColorIds) {
            LinearLayout colorView = (LinearLayout) root.findViewById(subsColor);
            colorView.setOnClickListener(colorListener);
            if (selectedColor == ((ColorDrawable) colorView.getBackground()).getColor()) {
                colorView.callOnClick();
            }
        }
    }


    /**
     * Entry order must follow the CaptionStyle edge constants, because the stored constant is read
     * back as the position: none 0, outline 1, drop shadow 2, raised 3, depressed 4.
     */
    private void setupTextEdgeSpinner(AppCompatSpinner edgeSpinner) {
        Context context = edgeSpinner.getContext();
        List<String> spinnerArray = new ArrayList<>();

        spinnerArray.add(context.getString(StringResources.text_edge_none));
        spinnerArray.add(context.getString(StringResources.text_edge_outline));
        spinnerArray.add(context.getString(StringResources.text_edge_drop_shadow));
        spinnerArray.add(context.getString(StringResources.text_edge_raised));
        spinnerArray.add(context.getString(StringResources.text_edge_depressed));
        ArrayAdapter<String> edgeAdapter = new ArrayAdapter<>(context,
                ResourceLayouts.subtitle_style_spinner_item, spinnerArray);

        edgeSpinner.setAdapter(edgeAdapter);

        int selectIndex = AppPreferences.getPrefs(context).getInt("subs_text_edge_style", CaptioningManager.CaptionStyle.EDGE_TYPE_NONE);
        if (selectIndex < edgeAdapter.getCount()) {
            edgeSpinner.setSelection(selectIndex);
        }
    }

    /**
     * Spinners get their adapters and saved selection before their listeners are attached, and
     * each saved value is read before the listener that writes it is set.
     */
    void show(final Context context) {
        AlertDialogBuilder ltBuilder = new AlertDialogBuilder(context);
        View dvlayout = LayoutInflater.from(context).inflate(ResourceLayouts.subtitle_style, null, false);
        ltBuilder.setView(dvlayout);
        ltBuilder.setTitle(StringResources.subtitle_style_dialog_title);

        View es = dvlayout.findViewById(ViewIds.text_edge_color_row);
        // The edge colour row is shown only when the playback controller reports support for it.
        UiUtils.setVisibleOrGone(PlaybackController.getInstance(null).isSubtitleTextEdgeColorSupported(), es);

        AppCompatSpinner bgSpinner = (AppCompatSpinner) dvlayout.findViewById(ViewIds.background_style_spinner);
        AppCompatSpinner ffSpinner = (AppCompatSpinner) dvlayout.findViewById(ViewIds.font_family_spinner);
        AppCompatSpinner edgeSpinner = (AppCompatSpinner) dvlayout.findViewById(ViewIds.text_edge_spinner);

        // Each scale label carries its scale factor as a Float tag, which is read back on click
        // and when highlighting. For example, the smallest label stores 0.5f.
        final AppCompatTextView scale50View = (AppCompatTextView) dvlayout.findViewById(ViewIds.text_scale_smallest);
        scale50View.setTag(0.5f);
        final AppCompatTextView scale75View = (AppCompatTextView) dvlayout.findViewById(ViewIds.text_scale_smaller);
        scale75View.setTag(0.75f);
        final AppCompatTextView scale100View = (AppCompatTextView) dvlayout.findViewById(ViewIds.text_scale_normal);
        scale100View.setTag(1.0f);
        final AppCompatTextView scale125View = (AppCompatTextView) dvlayout.findViewById(ViewIds.text_scale_larger);
        scale125View.setTag(1.25f);
        final AppCompatTextView scale150View = (AppCompatTextView) dvlayout.findViewById(ViewIds.text_scale_largest);
        scale150View.setTag(1.5f);

        final AppCompatTextView scale200View = (AppCompatTextView) dvlayout.findViewById(ViewIds.text_scale_largest_2);
        scale200View.setTag(2f);


        CheckBox boldCheckBox = (AppCompatCheckBox) dvlayout.findViewById(ViewIds.bold_text);
        AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) dvlayout.findViewById(ViewIds.background_alpha);
        AppCompatTextView alphaPercent = (AppCompatTextView) dvlayout.findViewById(ViewIds.background_alpha_label);

        setupBackgroundStyleSpinner(bgSpinner);


        setupFontFamilySpinner(ffSpinner);
        setupTextEdgeSpinner(edgeSpinner);

        edgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Maps the position to a CaptionStyle edge constant. A position outside 0–4 leaves
                // -1, which is then stored.
                int style = -1;
                switch (i) {
                    case 0:
                        //None
                        style = CaptioningManager.CaptionStyle.EDGE_TYPE_NONE;
                        break;
                    case 1:
                        style = CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE;
                        break;
                    case 2:
                        style = CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW;
                        break;
                    case 3:
                        style = CaptioningManager.CaptionStyle.EDGE_TYPE_RAISED;
                        break;
                    case 4:
                        style = CaptioningManager.CaptionStyle.EDGE_TYPE_DEPRESSED;

                        break;

                }

                AppPreferences.putInt(context, "subs_text_edge_style", style);

                SubtitlesManager.getInstance().applySubtitlePreferences(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        ffSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // Positions 0–6 map to themselves, and any other position leaves -1.
                int ff = -1;
                switch (i) {
                    case 0:
                        ff = 0;
                        break;
                    case 1:
                        ff = 1;
                        break;
                    case 2:
                        ff = 2;
                        break;
                    case 3:
                        ff = 3;
                        break;
                    case 4:
                        ff = 4;
                        break;
                    case 5:
                        ff = 5;
                        break;
                    case 6:
                        ff = 6;
                        break;
                }

                AppPreferences.putInt(context, "subs_font_family", ff);

                SubtitlesManager.getInstance().applySubtitlePreferences(context);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        bgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions 0–2 stand for none, normal and rounded and are stored under
                // subs_window_style.
                int style = -1;
                switch (i) {
                    case 0:
                        //None
                        style = 0;
                        break;
                    case 1:
                        style = 1;
                        break;
                    case 2:
                        style = 2;
                        break;

                }

                AppPreferences.putInt(context, "subs_window_style", style);

                SubtitlesManager.getInstance().applySubtitlePreferences(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Setting a listener again replaces the previous one, so this is the listener that stays
        // attached to the background style spinner.
        bgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                int style = -1;
                switch (i) {
                    case 0:
                        //None
                        style = 0;
                        break;
                    case 1:
                        style = 1;
                        break;
                    case 2:
                        style = 2;
                        break;

                }

                AppPreferences.putInt(context, "subs_window_style", style);

                SubtitlesManager.getInstance().applySubtitlePreferences(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Seeding the swatches clicks the saved ones, which rewrites their preferences and
        // reapplies the style once per group.
        setupBackgroundColors(dvlayout);
        setupFgColors(dvlayout);
        setupTextEdgeColors(dvlayout);

        final SharedPreferences prefs = AppPreferences.getPrefs(context);
        // Alpha is stored as a percent value that defaults to 100. The label shows it as, for
        // example, "75%".
        int initalAlpha = prefs.getInt("subs_bg_alpha", 100);
        appCompatSeekBar.setProgress(initalAlpha);
        setPercentText(alphaPercent, initalAlpha);

        appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label follows every move, but the preference is written only when the user
                // lets go, so dragging does not reapply the style at each step.
                setPercentText(alphaPercent, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefs.edit().putInt("subs_bg_alpha", appCompatSeekBar.getProgress()).apply();
                SubtitlesManager.getInstance().applySubtitlePreferences(context);
            }
        });

        // Defaults to 1f, which matches the normal label's tag.
        float defaultScale = prefs.getFloat("subs_scale", 1f);


        boldCheckBox.setChecked(prefs.getBoolean("subs_bold", false));
        //Highlight the saved scale and make the scales selectable.
        highlightSelectedScale(context,defaultScale, scale50View, scale75View, scale100View, scale125View, scale150View, scale200View);
        bindScaleClicks(context, scale50View, scale75View, scale100View, scale125View, scale150View, scale200View);

        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back.
        boldCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPreferences.putBoolean(context, "subs_bold", b);
                SubtitlesManager.getInstance().applySubtitlePreferences(context);

            }
        });
        ltBuilder.setPositiveButton(StringResources.dismiss_dialog_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });

        ltBuilder.create().show();
    }

    /**
     * Takes the clicked swatch first and the dialog root second. It clears the check marks from
     * all background swatches, then marks the one whose id matches and saves its colour. An id not
     * in the list clears every mark and saves nothing.
     */
    public void onBackgroundColorSelected(View root, View colorsBackgroundView, LayoutInflater inflater) {

        for (int subsColor : backgroundColorIds) {
            LinearLayout colorView = (LinearLayout) colorsBackgroundView.findViewById(subsColor);
            colorView.removeAllViews();
            if (root.getId() == subsColor) {
                View checkMarkView = inflater.inflate(ResourceLayouts.subtitle_color_selected_indicator, null);
                colorView.addView(checkMarkView, matchParams);
                AppPreferences.edit(colorsBackgroundView.getContext()).putInt("subs_bg_color", ((ColorDrawable) colorView.getBackground()).getColor()).apply();
                SubtitlesManager.getInstance().applySubtitlePreferences(colorsBackgroundView.getContext());
            }
        }

    }

    /**
     * Appends a percent sign to the raw progress value, so 40 shows as "40%".
     */
    public void setPercentText(AppCompatTextView alphaPercent, int i) {
        alphaPercent.setText(i + "%");
    }

    /**
     * Same clear-then-mark pass as for the background, saving under subs_fg_color.
     */
    public void onFgColorSelected(View root, View colorsFGView, LayoutInflater inflater) {

        for (int subsColor : textColorIds) {
            LinearLayout colorView = (LinearLayout) colorsFGView.findViewById(subsColor);
            colorView.removeAllViews();
            if (root.getId() == subsColor) {
                View checkMarkView = inflater.inflate(ResourceLayouts.subtitle_color_selected_indicator, null);
                colorView.addView(checkMarkView, matchParams);
                AppPreferences.edit(colorsFGView.getContext()).putInt("subs_fg_color", ((ColorDrawable) colorView.getBackground()).getColor()).apply();
                SubtitlesManager.getInstance().applySubtitlePreferences(colorsFGView.getContext());
            }
        }

    }

    /**
     * Same clear-then-mark pass for edge colours, saving under subs_text_edge_color.
     */
    public void onTextEdgeColorSelected(View root, View colorsView, LayoutInflater inflater) {
        for (int subsColor : textEdgeColorIds) {
            LinearLayout colorView = (LinearLayout) colorsView.findViewById(subsColor);
            colorView.removeAllViews();
            if (root.getId() == subsColor) {
                View checkMarkView = inflater.inflate(ResourceLayouts.subtitle_color_selected_indicator, null);
                colorView.addView(checkMarkView, matchParams);
                AppPreferences.edit(colorsView.getContext()).putInt("subs_text_edge_color", ((ColorDrawable) colorView.getBackground()).getColor()).apply();
                SubtitlesManager.getInstance().applySubtitlePreferences(colorsView.getContext());
            }
        }

    }

}
