package com.velvotia.vertical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.SubmitReviewEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.InterpreterReview;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.TextResolvedAttribute;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * The requester rates the worker after the job. The completion goes out through a
 * SubmitReviewEvent (RequesterJobsService sends it) and the review comes back to
 * RequesterJobDetailsActivity under "interpreter_review" with result code 137.
 */
public class ReviewInterpreterActivity extends BaseActivity {

    private static final int RESULT_REVIEW_SUBMITTED = 137;

    private Request request;
    private MaterialRatingBar ratingBar;
    private EditText commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_interpreter);

        request = getIntent().getParcelableExtra("request");
        Interpreter interpreter = getIntent().getParcelableExtra("interpreter");
        String photoPath = getIntent().getStringExtra("interpreter_photo");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitle(LanguageManager.getInstance().getString(R.string.review_title));

        ImageView photo = findViewById(R.id.review_interpreter_photo);
        TextView name = findViewById(R.id.review_interpreter_name);
        ratingBar = findViewById(R.id.review_interpreter_rating);
        commentText = findViewById(R.id.review_interpreter_comment);
        Button submitButton = findViewById(R.id.review_interpreter_submit);

        if (photoPath != null) {
            Picasso.get().load(Server.RESOURCE_BASE + photoPath).placeholder(R.drawable.ic_missing_photo).into(photo);
        }
        if (interpreter != null) {
            name.setText(LanguageManager.getInstance().getString(R.string.review_interpreter_question, interpreter.getName()));
        }
        commentText.setHint(LanguageManager.getInstance().getString(R.string.review_interpreter_comment_hint));
        submitButton.setText(LanguageManager.getInstance().getString(R.string.requester_submit_button));
        submitButton.setOnClickListener(v -> submitReview());
    }

    private void submitReview() {
        int stars = (int) ratingBar.getRating();
        if (stars == 0) {
            showAlertDialog(LanguageManager.getInstance().getString(R.string.review_interpreter_rating_required));
            return;
        }
        String comment = commentText.getText().toString().trim();

        ServiceRequestCompletion completion = new ServiceRequestCompletion();
        completion.setRequestId(request.getRequestId());
        completion.setComplete();
        completion.setRating(stars);
        // The comment goes into the request's text attribute of the requester review realm, if it
        // has one.
        if (!comment.isEmpty() && request.getActionAttributes() != null) {
            for (Attribute attribute : request.getActionAttributes().getRequesterReviewAttributes()) {
                if ("text".equals(attribute.getType())) {
                    completion.addResolvedAttribute(new TextResolvedAttribute(attribute, comment));
                    break;
                }
            }
        }
        EventBus.Companion.getInstance().putSubmitReviewEvent(new SubmitReviewEvent(completion));

        InterpreterReview review = new InterpreterReview();
        review.setRatingStars(stars);
        review.setOptionalComments(comment);
        Intent data = new Intent();
        data.putExtra("interpreter_review", review);
        setResult(RESULT_REVIEW_SUBMITTED, data);
        finish();
    }
}
