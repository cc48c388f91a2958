/*
 * Holds the action row at the bottom of a provider's job details screen, showing one set of
 * actions at a time. init builds every candidate once: three flat colored buttons in code and two
 * inflated two-choice layouts. Each set* method clears the row, adds one of those prebuilt views
 * with the shared full-size layout parameters, and binds its clicks to the matching
 * ButtonsListener callbacks, so the last call decides what is shown. The accept/decline layout is
 * reused by three setters with different labels and callbacks, so each of them rewrites both
 * labels.
 */
package com.velvotia.serveturelibrary.provider.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.ColorUtil;
import com.velvotia.serveturelibrary.util.LanguageManager;

/**
 * View component to provide the user with actions that he can take on Provider Job details page
 */

public class ProviderJobDetailsBottomButton extends LinearLayout {

    /**
     * Created once in init and reused; the set* methods only re-parent them, so text and enabled
     * state set on them persist when the row switches between states.
     */
    private Button checkInButton;
    private Button endButton;
    private Button removeInterestButton;
    private LinearLayout acceptJobButtons;
    private LinearLayout applyInterestButtons;
    /**
     * One MATCH_PARENT by MATCH_PARENT params object shared by every set* method, so whichever
     * view is shown fills the row.
     */
    private LinearLayout.LayoutParams layoutParams;


    /**
     * Callbacks for every action this row can show; each set* method wires only the callbacks for
     * the view it puts in the row.
     */
    public interface ButtonsListener {
        void onJobAcceptClicked();

        void onJobDeclinedClicked();

        void onDecline();

        void onDeclineCanceled();

        void onCheckInClick();

        void onEndJobClick();

        void onInterestRemoveClicked();

        void onInterestDeclineClicked();

        void onApplyClick();

        void onExternalJobDeclineClicked();
    }

    public ProviderJobDetailsBottomButton(Context context) {
        super(context);
        init();
    }

    public ProviderJobDetailsBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProviderJobDetailsBottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Initial labels; setCheckInButtonText and setCheckOutButtonText can replace the check-in
        // and end labels later.
        checkInButton = createFlatColorButton(getResources().getColor(R.color.primary_green), LanguageManager.getInstance().getString(R.string.check_in_button));

        endButton = createFlatColorButton(getResources().getColor(R.color.provider_status_red), LanguageManager.getInstance().getString(R.string.job_details_review_button_title));

        removeInterestButton = createFlatColorButton(getResources().getColor(R.color.status_red), LanguageManager.getInstance().getString(R.string.remove_action));

        // Inflated with a null root, so the layout's own root layout_* attributes are dropped and
        // the shared layoutParams from the setters apply instead.
        acceptJobButtons = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.accept_job_buttons, null);
        TextView acceptTitle = acceptJobButtons.findViewById(R.id.tvAcceptJob);
        TextView declineTitle = acceptJobButtons.findViewById(R.id.tvDeclineJob);
        acceptTitle.setText(LanguageManager.getInstance().getString(R.string.accept_job_button));
        declineTitle.setText(LanguageManager.getInstance().getString(R.string.decline_job_button));

        applyInterestButtons = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.apply_interest_buttons, null);
        TextView applyTitle = applyInterestButtons.findViewById(R.id.tvApply);
        TextView declineInterestTitle = (TextView) applyInterestButtons.findViewById(R.id.tvDeclineInterest);
        applyTitle.setText(LanguageManager.getInstance().getString(R.string.apply_button));
        // This primary-colored apply label is overwritten with white text and a different string
        // by setApplyInterestButtons.
        applyTitle.setTextColor(ColorUtil.getPrimaryColor());
        declineInterestTitle.setText(LanguageManager.getInstance().getString(R.string.decline_job_button));

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    public void setAcceptDeclineJobButtons(final ButtonsListener buttonsListener) {
        // removeAllViews must come first: the views are reused, and adding one that still has this
        // row as parent would throw IllegalStateException. Labels are reset here because
        // setApplyDeclineExternalJobButtons and setDeclineCancelButtons write other text into the
        // same layout.
        removeAllViews();
        addView(acceptJobButtons, layoutParams);
        acceptJobButtons.findViewById(R.id.accept_job_buttons_accept).setOnClickListener(v -> {
            buttonsListener.onJobAcceptClicked();
        });
        acceptJobButtons.findViewById(R.id.accept_job_buttons_decline).setOnClickListener(v -> {
            buttonsListener.onJobDeclinedClicked();
        });
        ((TextView) acceptJobButtons.findViewById(R.id.tvAcceptJob)).setText(LanguageManager.getInstance().getString(R.string.accept_job_button));
        ((TextView) acceptJobButtons.findViewById(R.id.tvDeclineJob)).setText(LanguageManager.getInstance().getString(R.string.decline_job_button));
    }

    public void setApplyInterestButtons(final ButtonsListener buttonsListener) {
        removeAllViews();
        addView(applyInterestButtons, layoutParams);
        applyInterestButtons.findViewById(R.id.apply_interest_buttons_apply).setOnClickListener(v -> {
            buttonsListener.onApplyClick();
        });
        applyInterestButtons.findViewById(R.id.apply_interest_buttons_decline).setOnClickListener(v -> {
            buttonsListener.onInterestDeclineClicked();
        });
        ((TextView) applyInterestButtons.findViewById(R.id.tvApply)).setText(LanguageManager.getInstance().getString(R.string.apply_job_button));
        ((TextView) applyInterestButtons.findViewById(R.id.tvApply)).setTextColor(Color.WHITE);
        ((ImageView) applyInterestButtons.findViewById(R.id.imageView12)).setImageTintList(ColorStateList.valueOf(Color.WHITE));
        ((TextView) applyInterestButtons.findViewById(R.id.tvDeclineInterest)).setText(LanguageManager.getInstance().getString(R.string.decline_apply_button));
    }

    /**
     * Reuses the accept/decline layout with caller-supplied labels: the accept slot reports
     * onApplyClick and the decline slot reports onExternalJobDeclineClicked. These click listeners
     * replace those set by the previous setter on the same views.
     */
    public void setApplyDeclineExternalJobButtons(final ButtonsListener buttonsListener, String applyText, String declineText) {
        removeAllViews();
        addView(acceptJobButtons, layoutParams);
        acceptJobButtons.findViewById(R.id.accept_job_buttons_accept).setOnClickListener(v -> {
            buttonsListener.onApplyClick();
        });
        acceptJobButtons.findViewById(R.id.accept_job_buttons_decline).setOnClickListener(v -> {
            buttonsListener.onExternalJobDeclineClicked();
        });
        ((TextView) acceptJobButtons.findViewById(R.id.tvAcceptJob)).setText(applyText);
        ((TextView) acceptJobButtons.findViewById(R.id.tvDeclineJob)).setText(declineText);

    }

    /**
     * Also reuses the accept/decline layout: the accept slot (tvAcceptJob) shows declineText and
     * reports onDeclineCanceled, while the decline slot (tvDeclineJob) shows cancelText and
     * reports onDecline.
     */
    public void setDeclineCancelButtons(final ButtonsListener buttonsListener, String declineText, String cancelText) {
        removeAllViews();
        addView(acceptJobButtons, layoutParams);
        acceptJobButtons.findViewById(R.id.accept_job_buttons_accept).setOnClickListener(v -> {
            buttonsListener.onDeclineCanceled();
        });

        acceptJobButtons.findViewById(R.id.accept_job_buttons_decline).setOnClickListener(v -> {
            buttonsListener.onDecline();
        });

        ((TextView) acceptJobButtons.findViewById(R.id.tvAcceptJob)).setText(declineText);
        ((TextView) acceptJobButtons.findViewById(R.id.tvDeclineJob)).setText(cancelText);
    }

    /**
     * Single full-width button; the three single-button setters differ only in which prebuilt
     * button and callback they use.
     */
    public void setCheckInButton(final ButtonsListener buttonsListener) {
        removeAllViews();
        addView(checkInButton, layoutParams);
        checkInButton.setOnClickListener(v -> {
            buttonsListener.onCheckInClick();
        });
    }

    public void setEndJobButton(final ButtonsListener buttonsListener) {
        removeAllViews();
        addView(endButton, layoutParams);
        endButton.setOnClickListener(v -> {
            buttonsListener.onEndJobClick();
        });
    }


    public void setRemoveInterestButton(final ButtonsListener buttonsListener) {
        removeAllViews();
        addView(removeInterestButton, layoutParams);
        removeInterestButton.setOnClickListener(v -> {
            buttonsListener.onInterestRemoveClicked();
        });
    }

    /**
     * Disabling also swaps to the status_red_disabled background, since a plain ColorDrawable has
     * no disabled state of its own; enabling restores provider_status_red, the color given in
     * init.
     */
    public void setEndJobButtonEnabled(boolean isEnabled) {
        endButton.setEnabled(isEnabled);
        if (isEnabled) {
            endButton.setBackgroundColor(this.getResources().getColor(R.color.provider_status_red));
        } else {
            endButton.setBackgroundColor(this.getResources().getColor(R.color.status_red_disabled));
        }
    }

    /**
     * Builds a borderless button with a solid ColorDrawable background and white text. setTextSize
     * runs after setTextAppearance so the 16sp size holds even if the statusJobType style sets its
     * own size.
     */
    private Button createFlatColorButton(int backgroundColor, String text) {
        Button button = new Button(getContext());
        button.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        button.setTextColor(Color.WHITE);
        button.setText(text);
        button.setTextAppearance(getContext(), R.style.statusJobType);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }

    public void setCheckInButtonText(String title) {
        checkInButton.setText(title);
    }

    /**
     * Renames the end button, the one shown by setEndJobButton.
     */
    public void setCheckOutButtonText(String title) {
        endButton.setText(title);
    }
}
