/*
 * Feeds a ViewPager one inflated banner page per BannerItem in an in-memory list, and keeps a
 * CircleIndicator in step with that list. Every list change made by addBanner, showBanner or
 * clearBanners ends in notifyDataSetChanged. That refreshes the pager, tells the indicator's
 * observer and hides the indicator for one page or none. Since getItemPosition answers
 * POSITION_NONE, each refresh rebuilds all pages through instantiateItem and destroyItem.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garvelin.android.utils.AppSupport;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import unnamed.ResourceLayouts;
import unnamed.ViewIds;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Page order follows insertion order; addBanner and showBanner skip a null argument.
     */
    private final List<BannerItem> banners = new ArrayList<>();
    private Context context;
    private CircleIndicator indicator;

    public BannerPagerAdapter(Context context, CircleIndicator indicator) {
        this.context = context;
        this.indicator = indicator;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    /**
     * setText(int) looks the value up as a string resource, so the banner's text fields must hold
     * valid resource ids.
     */
    private void setTextIfNotNull(TextView textView, int string) {
        if (textView != null) {
            textView.setText(string);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerItem banner = banners.get(position);
        if (banner == null) {
            AppSupport.logMessage(banners.toString());
        }
        // Inflated without attaching, then added by hand, so the returned layout is the page
        // object that isViewFromObject and destroyItem work with.
        ViewGroup layout = (ViewGroup)
                LayoutInflater.from(context).inflate(ResourceLayouts.playing_top_banner, container, false);
        container.addView(layout);
        Button longActionButton = layout.findViewById(ViewIds.banner_button_long_text);
        Button shortActionButton = layout.findViewById(ViewIds.banner_button_short_text);
        TextView infoText = layout.findViewById(ViewIds.banner_text);
        ImageView imageView = layout.findViewById(ViewIds.banner_image);

        setTextIfNotNull(longActionButton, banner.getLongActionTitle());
        setTextIfNotNull(shortActionButton, banner.getShortActionTitle());
        setTextIfNotNull(infoText, banner.getLongDescription());


        // Unlike the buttons and the text, the image view gets no null check, so the layout must
        // contain banner_image.
        imageView.setImageResource(banner.getImageResource());
        if (longActionButton != null) {
            longActionButton.setOnClickListener(banner.getClickListener());
        }
        if (shortActionButton != null) {
            shortActionButton.setOnClickListener(banner.getClickListener());
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void addBanner(BannerItem newBanner) {
        if (newBanner != null) {
            banners.add(newBanner);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with the given banner, or empties it for null. When the same id is already
     * the only banner it returns without a refresh, e.g. a list holding id 3 and a new banner with
     * id 3 leaves the page as it is.
     */
    void showBanner(BannerItem newBanner, PlayingActivity playingActivity) {
        if (isSingleBanner(newBanner)) return;

        banners.clear();
        if (newBanner != null) {
            banners.add(newBanner);
        }
        notifyDataSetChanged();
    }

    private boolean isSingleBanner(BannerItem newBanner) {
        return (newBanner != null && banners.size() == 1 && banners.get(0).getId() == newBanner.getId());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Reporting every page as gone makes the pager drop and rebuild all pages on each refresh.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * After the pager refresh the indicator redraws its dots and is hidden for zero or one page,
     * e.g. two banners show it, one hides it.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (indicator != null) {
            indicator.getDataSetObserver().onChanged();
            if (getCount() <= 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearBanners() {
        banners.clear();
        notifyDataSetChanged();
    }
}
