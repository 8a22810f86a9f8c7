/*
 * Builds the About screen on top of the shared drawer activity and makes its credit, policy and
 * feedback rows respond to taps. The overrides give the base class the layout, toolbar, banner ids
 * and cast controls for this screen. onCreate depends on super.onCreate having put about_layout in
 * place, because each handler is attached through findViewById. Most rows open a web address, one
 * opens a store listing and one opens a feedback dialog.
 */
package com.gardelia.video.castitall.about;

import android.os.Bundle;
import android.view.View;

import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.R;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.ContactUsDialog;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;

public class AboutActivity extends BaseDrawerActivity {

    @Override
    protected int getBannerContainer() {
        return R.id.drawer_layout;
    }

    @Override
    protected int isInterstitialReady() {
        return R.id.nav_drawer_items;
    }

    @Override
    protected int getBannerLayoutId() {
        // The About screen supplies -1 here, where the bookmarks screen supplies R.id.ad_layout.
        return -1;
    }

    @Override
    protected CheckableImageButton getMiniButton() {
        // Both cast views come from about_layout, so these lookups return null until the content
        // view has been set.
        return (CheckableImageButton)findViewById(R.id.cast_icon);
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_layout;
    }

    @Override
    protected MiniController getMiniController() {
        return  (MiniController)findViewById(R.id.mini_controller);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Credit rows for translators, contributors and libraries. Each id must exist in
        // about_layout, since a missing view makes findViewById return null and the listener call
        // throw.
        setLinkClickListener(R.id.about_link_rodolfi, "https://translator1.example/");
        setLinkClickListener(R.id.about_link_alex, "https://translator2.example/");
        setLinkClickListener(R.id.about_link_benji, "http://contributor1.example/");
        setLinkClickListener(R.id.about_link_ramon_rosin, "https://contributor2.example/");
        setLinkClickListener(R.id.about_link_app_intro, "https://github.com/PaoloRotolo/AppIntro");
        setLinkClickListener(R.id.about_link_glide, "https://github.com/bumptech/glide");
        setLinkClickListener(R.id.about_link_material_dialogs, "https://github.com/afollestad/material-dialogs");
        setLinkClickListener(R.id.about_link_okhttp, "http://square.github.io/okhttp/");
        setLinkClickListener(R.id.about_link_open_subtitles, "http://www.opensubtitles.org");

        // This row opens a store listing for another package instead of a web page.
        findViewById(R.id.about_link_server_cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.openStoreListing(AboutActivity.this, "com.garvelin.cast.dcast", "about");
            }
        });

        setLinkClickListener(R.id.about_link_help_translate, "https://translations.example/invite");

        setLinkClickListener(R.id.about_link_privacy, "https://www.app.example/privacypolicy");

        findViewById(R.id.about_link_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is done here after a successful send, and the validator reports that no
                // email address is expected from the user.
                ContactUsDialog.ContactUsDialogBuilder builder = new ContactUsDialog
                        .ContactUsDialogBuilder(AboutActivity.this, new ContactUsDialog.ResponseValidator() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public boolean isEmailExpected() {
                        return false;
                    }
                });
                builder.setInputHintRes(R.string.about_us_user_message_label);
                builder.setEditTextLabelRes(R.string.about_us_user_message_long_description);
                builder.setSubjectPrefix("FAQ Feedback for");
                builder.show();
            }
        });
    }

    /**
     * The url is captured per row, so each row keeps its own address; openUrl runs only when that
     * row is tapped.
     */
    private void setLinkClickListener(int idres, final String url) {
        findViewById(idres).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.openUrl(AboutActivity.this, url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just in onCreate, so the About entry is selected again after
        // the user comes back from another screen.
        markInterstitialShown().selectMenuItem(R.id.nav_about);
    }

}
