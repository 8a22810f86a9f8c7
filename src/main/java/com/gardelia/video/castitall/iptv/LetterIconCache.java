/*
 * Hands out round letter icons, one per upper-cased first character, from a static cache shared by
 * every list. The same letter therefore always shows in the same color. Colors come from a pool
 * that is refilled on demand and taken in order.
 */
package com.gardelia.video.castitall.iptv;

import android.content.Context;
import android.text.TextUtils;

import com.gardelia.video.castitall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ColorResolver;
import unnamed.LetterIcon;

public class LetterIconCache {
    /**
     * Keyed by the upper-cased first character, so titles such as "news" and "Nature" share one
     * icon.
     */
    private static Map<String, LetterIcon> letterIcons = new HashMap<>();
    /**
     * Colors not yet assigned; each new letter takes the head of this list.
     */
    private static ArrayList<Integer> availableColors =
            new ArrayList<>();

    /**
     * Gets a letter icon drawable
     *
     * @param context The context
     * @param title   The string  to show and to get the letter from
     * @return A letter icon drawable or null if no first character on the title
     */
    public static LetterIcon getLetterIcon(Context context, String title) {
        LetterIcon letterIcon = null;
        if (!(TextUtils.isEmpty(title))) {
            String letter = String.valueOf(title.charAt(0)).toUpperCase();
            if (letterIcons.containsKey(letter)) {
                letterIcon = letterIcons.get(letter);
            } else {
                // When every color has been used the pool is reloaded, so after 19 distinct
                // letters the colors repeat from amber onward.
                if (availableColors.isEmpty()) {
                    loadColorPool(context);
                }
                Integer color = availableColors.remove(0);
                letterIcon = LetterIcon.builder().buildRound(letter, color);
                letterIcons.put(letter, letterIcon);
            }
        }
        return letterIcon;
    }

    /**
     * Appends 19 colors in a fixed order, so the first new letter gets amber, the second blue, and
     * so on.
     */
    private static void loadColorPool(Context context) {
        availableColors.add(ColorResolver.getColor(context, R.color.amber_500));
        availableColors.add(ColorResolver.getColor(context, R.color.blue_500));
        availableColors.add(ColorResolver.getColor(context, R.color.blue_grey_500));
        availableColors.add(ColorResolver.getColor(context, R.color.brown_500));
        availableColors.add(ColorResolver.getColor(context, R.color.cyan_500));
        availableColors.add(ColorResolver.getColor(context, R.color.deep_orange_500));
        availableColors.add(ColorResolver.getColor(context, R.color.deep_purple_500));
        availableColors.add(ColorResolver.getColor(context, R.color.green_500));
        availableColors.add(ColorResolver.getColor(context, R.color.grey_500));
        availableColors.add(ColorResolver.getColor(context, R.color.indigo_500));
        availableColors.add(ColorResolver.getColor(context, R.color.light_blue_500));
        availableColors.add(ColorResolver.getColor(context, R.color.light_green_500));
        availableColors.add(ColorResolver.getColor(context, R.color.lime_500));
        availableColors.add(ColorResolver.getColor(context, R.color.orange_500));
        availableColors.add(ColorResolver.getColor(context, R.color.pink_500));
        availableColors.add(ColorResolver.getColor(context, R.color.purple_500));
        availableColors.add(ColorResolver.getColor(context, R.color.red_500));
        availableColors.add(ColorResolver.getColor(context, R.color.teal_500));
        availableColors.add(ColorResolver.getColor(context, R.color.yellow_500));
    }
}
