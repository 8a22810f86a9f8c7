/*
 * Shows a help screen of questions with expandable answers, built from string resources and shown
 * in a question RecyclerView inside a NestedScrollView. Each question row holds a nested
 * RecyclerView with one row per answer paragraph. onCreate reads an optional PlaybackIssue from
 * the intent and passes it to buildFaqItems, which flags at most one matching item as expanded.
 * When the question adapter binds a flagged item, it opens that item's answers, clears the flag,
 * and scrolls the shared scrollView to that question after layout. A contact-us view opens a
 * feedback dialog.
 */
package com.gardelia.video.castitall.help;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.R;
import com.garvelin.android.utils.PlaybackIssue;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.ContactUsDialog;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseDrawerActivity {

    /**
     * Set in onCreate before the adapter is attached, because QuestionViewHolder.setExpanded posts
     * scroll work on it during the first binds.
     */
    private NestedScrollView scrollView;
    private RecyclerView questionList;
    /**
     * Assigned on every buildFaqItems call; within this class they are read only by that method's
     * switch.
     */
    private FaqItem videoNotFoundItem;
    private FaqItem error500Item;
    private FaqItem unsupportedVideoItem;
    private FaqItem videoFailedItem;

    /**
     * Builds the items in display order and sets expanded on the one item that matches issue; for
     * example, BUFFERING expands only the buffering question.
     */
    private List<FaqItem> buildFaqItems(PlaybackIssue issue) {
        List<FaqItem> faqItems = new ArrayList<>();
        // The checkbox label is inserted into several questions and answers, so the text names
        // that option the same way in each place.
        String proxyVideoCheckbox =
                getString(R.string.proxy_video_checkbox_for_video_list_dialog);
        FaqItem faqItem = new FaqItem(getString(R.string.faq_question_video_error),
                getString(R.string.video_error_tip_1),
                getString(R.string.video_error_tip_2),
                getString(R.string.video_error_tip_3),
                getString(R.string.video_error_tip_4),
                getString(R.string.video_error_tip_5, proxyVideoCheckbox));
        faqItems.add(faqItem);
        String appName = getString(R.string.app_name);
        String streamingDeviceN = getString(R.string.streaming_device_lowercase);
        // While a device is connected, its friendly name replaces the generic lowercase wording in
        // the buffering, error 500 and video-failed answers.
        if (getCastController().isDeviceConnected()) {
            streamingDeviceN = getCastController().getFriendlyName();
        }
        FaqItem bufferingItem = new FaqItem(getString(R.string.faq_question_video_buffers),
                getString(R.string.buffering_long_message, appName, streamingDeviceN));
        faqItems.add(bufferingItem);
        // The refresh button label is lowercased so it reads naturally inside the answer sentence.
        FaqItem deviceItem = new FaqItem(getString(R.string.faq_question_missing_device),
                getString(R.string.faq_answer_missing_device_1),
                getString(R.string.faq_answer_missing_device_2,
                        getString(R.string.refresh_device_list).toLowerCase()),
                getString(R.string.faq_answer_missing_device_3),
                getString(R.string.faq_answer_missing_device_4),
                getString(R.string.faq_answer_missing_device_5),
                getString(R.string.faq_answer_missing_device_6));
        faqItems.add(deviceItem);
        FaqItem audioItem = new FaqItem(getString(R.string.faq_question_no_audio),
                getString(R.string.faq_answer_no_audio));
        faqItems.add(audioItem);
        FaqItem routeVideoThroughItem = new FaqItem(
                getString(R.string.faq_question_route_video_through_phone,
                proxyVideoCheckbox),
                getString(R.string.faq_answer_route_video_through_phone));
        faqItems.add(routeVideoThroughItem);
        FaqItem disconnectItem = new FaqItem(getString(R.string.faq_question_disconnect),
                getString(R.string.faq_answer_disconnect_1),
                getString(R.string.faq_answer_disconnect_2),
                getString(R.string.faq_answer_disconnect_3),
                getString(R.string.faq_answer_disconnect_4));
        faqItems.add(disconnectItem);
        videoNotFoundItem = new FaqItem(getString(R.string.faq_question_video_not_found),
                getString(R.string.faq_answer_video_not_found_1),
                getString(R.string.faq_answer_video_not_found_2),
                getString(R.string.faq_answer_video_not_found_3),
                getString(R.string.faq_answer_video_not_found_4,
                        getString(R.string.scan_page_for_videos_menu_title)),
                getString(R.string.faq_answer_video_not_found_5));
        faqItems.add(videoNotFoundItem);
        error500Item = new FaqItem(getString(R.string.faq_question_error_500),
                getString(R.string.faq_answer_error_500,
                proxyVideoCheckbox),
                getString(R.string.faq_answer_error_500_2, streamingDeviceN));
        faqItems.add(error500Item);
        unsupportedVideoItem = new FaqItem(getString(R.string.faq_question_unsupported_video),
                getString(R.string.faq_answer_unsupported_video,
                        proxyVideoCheckbox));
        faqItems.add(unsupportedVideoItem);
        videoFailedItem = new FaqItem(getString(R.string.faq_question_video_failed),
                getString(R.string.faq_answer_video_failed),
                getString(R.string.faq_answer_video_failed_2),
                getString(R.string.faq_answer_video_failed_3, streamingDeviceN),
                getString(R.string.faq_answer_video_failed_4,
                        proxyVideoCheckbox),
                getString(R.string.faq_answer_video_failed_5)
                );
        faqItems.add(videoFailedItem);
        FaqItem sponseredAdsItem = new FaqItem(getString(R.string.faq_question_ads),
                getString(R.string.faq_answer_ads, appName));
        faqItems.add(sponseredAdsItem);
        FaqItem videoAdsItem = new FaqItem(getString(R.string.faq_question_video_ads),
                getString(R.string.faq_answer_video_ads));
        faqItems.add(videoAdsItem);
        FaqItem subtitlesItem = new FaqItem(getString(R.string.faq_question_subtitles),
                getString(R.string.faq_answer_subtitles_supported_devices),
                getString(R.string.faq_answer_subtitles_access),
                getString(R.string.faq_answer_subtitles_choice_1),
                getString(R.string.faq_answer_subtitles_choice_2),
                getString(R.string.faq_answer_subtitles_choice_3),
                getString(R.string.faq_answer_subtitles_choice_4));
        faqItems.add(subtitlesItem);
        FaqItem premiumItem = new FaqItem(getString(R.string.faq_question_premium),
                getString(R.string.already_have_premium_dialog_message));
        faqItems.add(premiumItem);
        FaqItem flashItem = new FaqItem(getString(R.string.faq_question_flash),
                getString(R.string.faq_answer_flash));
        faqItems.add(flashItem);
        // The trouble-login label is lowercased before it is inserted into the login answer.
        FaqItem loginItem = new FaqItem(getString(R.string.faq_question_login),
                getString(R.string.faq_answer_login, getString(R.string.trouble_login_in).
                        toLowerCase()));
        faqItems.add(loginItem);
        FaqItem skipForwardItem = new FaqItem(getString(R.string.faq_question_skip_forward),
                getString(R.string.faq_answer_skip_forward));
        faqItems.add(skipForwardItem);
        FaqItem qualityItem = new FaqItem(getString(R.string.faq_question_quality),
                getString(R.string.faq_answer_quality));
        faqItems.add(qualityItem);

        // Only the listed issues map to an item; NONE and any other value leave every item
        // collapsed, so no row auto-expands or scrolls.
        switch (issue) {
            case VIDEO_ERROR:
                faqItem.setExpanded(true);
                break;
            case BUFFERING:
                bufferingItem.setExpanded(true);
                break;
            case MISSING_STREAMING_DEVICE:
                deviceItem.setExpanded(true);
                break;
            case VIDEO_SCAN:
                videoNotFoundItem.setExpanded(true);
                break;
            case NO_SOUND:
                audioItem.setExpanded(true);
                break;
            case SKIPPING:
                skipForwardItem.setExpanded(true);
                break;
            case BAD_QUALITY:
                qualityItem.setExpanded(true);
                break;
            case DISCONNECTING:
                disconnectItem.setExpanded(true);
                break;
            case VIDEO_ADS:
                videoAdsItem.setExpanded(true);
                break;
            case FORMAT:
                unsupportedVideoItem.setExpanded(true);
                break;
            case VIDEO_FAILED:
                videoFailedItem.setExpanded(true);
                break;
            case ERROR_500:
                error500Item.setExpanded(true);
                break;
            case NONE:
            default:
                break;
        }
        return faqItems;
    }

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
        return -1;
    }

    @Override
    protected CheckableImageButton getMiniButton() {
        return findViewById(R.id.cast_icon);
    }

    /**
     * This layout supplies the toolbar, cast_icon, mini_controller, scroll, faq_list and
     * contact_us views that this class looks up by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.faq_layout;
    }

    @Override
    protected MiniController getMiniController() {
        return findViewById(R.id.mini_controller);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollView = findViewById(R.id.scroll);
        // Defaults to NONE when the launching intent carries no "FAQQuestionType" extra.
        PlaybackIssue issue = PlaybackIssue.NONE;
        if (getIntent().hasExtra("FAQQuestionType")) {
            issue = (PlaybackIssue) getIntent().getSerializableExtra(
                    "FAQQuestionType");
        }
        // Items are built before the adapter is set, so any expanded flag is already in place when
        // the first rows bind.
        final List<FaqItem> faqItems = buildFaqItems(issue);
        questionList = findViewById(R.id.faq_list);
        RecyclerViewLinearLayout recyclerViewLinearLayout = new RecyclerViewLinearLayout(this);
        questionList.setLayoutManager(recyclerViewLinearLayout);
        questionList.setAdapter(new QuestionAdapter(this, faqItems));

        View contactUs = findViewById(R.id.contact_us);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validator does not ask for an email, and its success callback does nothing
                // here.
                ContactUsDialog.ContactUsDialogBuilder contactUsDialog =
                        new ContactUsDialog.ContactUsDialogBuilder(FAQActivity.this,
                                new ContactUsDialog.ResponseValidator() {

                                    @Override
                                    public boolean isEmailExpected() {
                                        return false;
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                contactUsDialog.setInputHintRes(R.string.faq_contact_us_user_message_label);
                contactUsDialog.setEditTextLabelRes(R.string.faq_contact_us_user_message_long_description);
                // Feedback sent from this screen gets a fixed subject prefix.
                contactUsDialog.setSubjectPrefix("FAQ Feedback for");
                contactUsDialog.show();
            }
        });

        // With no issue to show, the reset to the top is posted so it runs after the pending
        // layout; a flagged issue instead scrolls to its own question.
        if (issue == PlaybackIssue.NONE) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0,0);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the FAQ entry as selected in the drawer menu each time the screen resumes.
        markInterstitialShown().selectMenuItem(R.id.nav_faq);
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }

    /**
     * Binds each FaqItem to a row with its question text and a nested answer list, which stays
     * hidden until expanded.
     */
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

        private final Context context;

        private final List<FaqItem> items;

        public QuestionAdapter(Context context, List<FaqItem> items) {
            this.context = context;

            this.items = items;
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, int position) {
            FaqItem faqItem = items.get(position);
            holder.questionText.setText(faqItem.getQuestion());
            // Each bind creates a new layout manager and a new AnswerAdapter, so the nested list
            // always shows the answers of the item now at this position.
            holder.answerList.setLayoutManager(new RecyclerViewLinearLayout(context));
            holder.answerList.setAdapter(new AnswerAdapter(context, faqItem.getAnswers()));
            // The flag is cleared right after use, so a later rebind of the same item does not
            // expand it again or scroll to it.
            if (faqItem.isExpanded()) {
                //Expand
                holder.setExpanded(true);
                //Reset it
                faqItem.setExpanded(false);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.faq_question_and_answer_item, parent, false);
            QuestionViewHolder holder = new QuestionViewHolder(view);
            return holder;
        }

        /**
         * Owns one question row; its listener toggles the answer list between visible and gone and
         * swaps the arrow icon to match.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            private final TextView questionText;
            private final RecyclerView answerList;
            private final ImageView arrowIcon;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                questionText = itemView.findViewById(R.id.faq_question);
                answerList = itemView.findViewById(R.id.faq_answer_list);
                View questionLayout = itemView.findViewById(R.id.question_layout);
                arrowIcon = itemView.findViewById(R.id.answer_up_down);
                // One listener serves both the question text and the arrow icon. Tapping a hidden
                // answer list opens it without scrolling; tapping an open one hides it and shows
                // the down arrow.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerList.getVisibility() == View.GONE) {
                            setExpanded(false);
                        } else {
                            answerList.setVisibility(View.GONE);
                            arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                        }
                    }
                };
                questionText.setOnClickListener(listener);
                arrowIcon.setOnClickListener(listener);
            }

            /**
             * Always shows the answers and the up arrow; scrollTo chooses whether the page also
             * jumps to this question, which only the flagged-item path in onBindViewHolder
             * requests.
             */
            private void setExpanded(boolean scrollTo) {
                answerList.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                final TextView finalText = questionText;
                if (scrollTo) {
                    // Posted so the offset is measured after the newly visible answer list has
                    // been laid out; the offset is the question's vertical position within
                    // scrollView, as computed by UiUtils.verticalOffset.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int offset = UiUtils.verticalOffset(scrollView, finalText);
                            scrollView.scrollTo(0, offset);
                        }
                    });
                }
            }

        }
    }

    /**
     * Shows one faq_answer_item row per answer string, in list order; an empty list shows no rows.
     */
    public class AnswerAdapter extends RecyclerView.Adapter<AnswerViewHolder> {

        private final Context context;

        private final List<String> answers;

        public AnswerAdapter(Context context, List<String> answers) {
            this.context = context;
            this.answers = answers;
        }

        @Override
        public void onBindViewHolder(AnswerViewHolder holder, int position) {
            final String answer = answers.get(position);
            holder.answerText.setText(answer);
        }

        @Override
        public int getItemCount() {
            return answers.size();
        }

        @Override
        public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.faq_answer_item, parent, false);
            AnswerViewHolder holder = new AnswerViewHolder(view);
            return holder;
        }

    }

    /**
     * Holds the single TextView that shows one answer paragraph.
     */
    private class AnswerViewHolder extends RecyclerView.ViewHolder {
        private final TextView answerText;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.answer);
        }
    }
}
