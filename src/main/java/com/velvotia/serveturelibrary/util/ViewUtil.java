package com.velvotia.serveturelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dialogs, popups and text formatting shared by the screens.
 */
public class ViewUtil {

    // region listeners
    public interface DialogChoiceListener {
        void onOkClicked();

        void onCancelClicked();
    }

    public interface DialogCommentListener {
        void onOkClickedWithComment(String comment);

        void onCancelClicked();
    }

    public interface DialogThreeOptionListener {
        void onFirstOptionClicked();

        void onSecondOptionClicked();

        void onNoClicked();
    }

    public interface DialogCancelJobOrderListener {
        void onCancelShiftClicked();

        void onCancelAllShiftClicked();

        void onNoClicked();
    }

    public interface ContactPopupListener {
        void onCallClicked();

        void onTextClicked();
    }
    // endregion

    // region dialogs
    public static void showTempErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(LanguageManager.getInstance().getString(R.string.alert_popup_warning_title))
                .setMessage(message)
                .setPositiveButton(LanguageManager.getInstance().getString(R.string.alert_popup_OK), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    public static void showMessageDialog(Context context, String message) {
        showMessageDialog(context, null, message);
    }

    public static void showMessageDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setPositiveButton(LanguageManager.getInstance().getString(R.string.alert_popup_OK), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * The listener runs when OK is pressed.
     */
    public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(LanguageManager.getInstance().getString(R.string.alert_popup_OK), okListener)
                .create()
                .show();
    }

    /**
     * The listener runs however the dialog goes away.
     */
    public static void showMessageDialog(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(LanguageManager.getInstance().getString(R.string.alert_popup_OK), (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dismissListener)
                .create()
                .show();
    }

    /**
     * A null or empty title shows no title. A null listener only closes the dialog.
     */
    public static void showConfirmationMessage(String title, String message, String okButton, String cancelButton,
                                               DialogChoiceListener listener, Context context, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okButton, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) listener.onOkClicked();
                })
                .setNegativeButton(cancelButton, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) listener.onCancelClicked();
                })
                .create()
                .show();
    }

    /**
     * Same as showConfirmationMessage, with the arguments in the order the verify screens use.
     */
    public static void showAlertDialog(Context context, DialogChoiceListener listener, String message, String title,
                                       String okButton, String cancelButton) {
        showConfirmationMessage(title, message, okButton, cancelButton, listener, context, true);
    }

    /**
     * A null button text leaves that button out; a null runnable only closes the dialog.
     */
    public static void showAlertDialog(Context context, String title, String message, String posButton, String negButton,
                                       Runnable posRunnable, Runnable negRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (posButton != null) {
            builder.setPositiveButton(posButton, (dialog, which) -> {
                dialog.dismiss();
                if (posRunnable != null) posRunnable.run();
            });
        }
        if (negButton != null) {
            builder.setNegativeButton(negButton, (dialog, which) -> {
                dialog.dismiss();
                if (negRunnable != null) negRunnable.run();
            });
        }
        builder.create().show();
    }

    /**
     * A dialog with one positive button, and a negative one when negButton is given.
     */
    public static void showBasicAlertDialog(Context context, String title, String message, String posButton,
                                            String negButton, DialogInterface.OnClickListener posListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(posButton, posListener != null ? posListener : (dialog, which) -> dialog.dismiss());
        if (negButton != null) {
            builder.setNegativeButton(negButton, (dialog, which) -> dialog.dismiss());
        }
        builder.create().show();
    }

    /**
     * Explains why a permission is needed. OK is meant to open the app settings, which the
     * listener does.
     */
    public static void showPermissionRationale(Activity activity, DialogChoiceListener listener, String message) {
        showConfirmationMessage(null, message,
                LanguageManager.getInstance().getString(R.string.alert_popup_settings),
                LanguageManager.getInstance().getString(R.string.alert_popup_cancel),
                listener, activity, false);
    }

    /**
     * A message with a text field. The text goes to onOkClickedWithComment. When the comment is
     * required, OK does nothing while the field is blank.
     */
    public static void showAlertDialogWithInputField(String title, String message, String okButton, String cancelButton,
                                                     DialogCommentListener listener, Context context, boolean cancelable,
                                                     int inputType, String hint, boolean commentRequired) {
        EditText input = new EditText(context);
        input.setInputType(inputType);
        input.setHint(hint);
        LinearLayout container = new LinearLayout(context);
        int padding = convertDpToPixels(20, context);
        container.setPadding(padding, 0, padding, 0);
        container.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.setMessage(message)
                .setView(container)
                .setCancelable(cancelable)
                .setPositiveButton(okButton, null)
                .setNegativeButton(cancelButton, (d, which) -> {
                    d.dismiss();
                    listener.onCancelClicked();
                })
                .create();
        // The OK button is wired after show so a blank required comment can keep the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String comment = input.getText().toString();
            if (commentRequired && comment.trim().isEmpty()) {
                input.setError(hint);
                return;
            }
            dialog.dismiss();
            listener.onOkClickedWithComment(comment);
        }));
        dialog.show();
    }

    public static void showThreeOptionDialog(String title, String message, String firstOption, String secondOption,
                                             String noOption, DialogThreeOptionListener listener, Context context,
                                             boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(firstOption, (dialog, which) -> listener.onFirstOptionClicked())
                .setNeutralButton(secondOption, (dialog, which) -> listener.onSecondOptionClicked())
                .setNegativeButton(noOption, (dialog, which) -> listener.onNoClicked())
                .create()
                .show();
    }

    public static void showCancelJobOrderDialog(String title, String message, String cancelShiftOption,
                                                String cancelAllOption, String noOption,
                                                DialogCancelJobOrderListener listener, Context context, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(cancelShiftOption, (dialog, which) -> listener.onCancelShiftClicked())
                .setNeutralButton(cancelAllOption, (dialog, which) -> listener.onCancelAllShiftClicked())
                .setNegativeButton(noOption, (dialog, which) -> listener.onNoClicked())
                .create()
                .show();
    }

    /**
     * A spinner that the user cannot dismiss; the caller shows and dismisses it.
     */
    public static AlertDialog createLoadingDialog(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        int padding = convertDpToPixels(24, context);
        progressBar.setPadding(padding, padding, padding, padding);
        return new AlertDialog.Builder(context)
                .setView(progressBar)
                .setCancelable(false)
                .create();
    }

    /**
     * Like createLoadingDialog, with the message beside the spinner.
     */
    public static AlertDialog createActionDialogWithMessage(Context context, String message) {
        int padding = convertDpToPixels(24, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(false)
                .create();
    }

    /**
     * A popup under the anchor offering to call or text name.
     */
    public static void showContactPopupWindow(View anchor, String name, ContactPopupListener listener) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.getMenu().add(Menu.NONE, 0, 0, "Call " + name);
        popupMenu.getMenu().add(Menu.NONE, 1, 1, "Text " + name);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                listener.onCallClicked();
            } else {
                listener.onTextClicked();
            }
            return true;
        });
        popupMenu.show();
    }
    // endregion

    // region views
    /**
     * Every view under root, at any depth, whose tag equals tag.
     */
    public static List<View> getViewsByTag(ViewGroup root, String tag) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
        }
        return views;
    }

    /**
     * Slides the view open from zero height to its measured height.
     */
    public static void expand(final View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animationDuration(targetHeight, view.getContext()));
        view.startAnimation(animation);
    }

    /**
     * Slides the view shut and leaves it GONE.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animationDuration(initialHeight, view.getContext()));
        view.startAnimation(animation);
    }

    // One dp of height per millisecond.
    private static long animationDuration(int heightPx, Context context) {
        return (long) (heightPx / context.getResources().getDisplayMetrics().density);
    }

    public static int convertSpToPixels(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    private static int convertDpToPixels(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    // endregion

    // region text
    /**
     * Names of the selected choices, joined with ", ". A null list gives an empty string.
     */
    public static String createCommaSeparatedString(List<ListChoice> choices) {
        List<String> names = new ArrayList<>();
        if (choices != null) {
            for (ListChoice choice : choices) {
                if (choice.isSelected()) {
                    names.add(choice.getName());
                }
            }
        }
        return TextUtils.join(", ", names);
    }

    public static String createCommaSeparatedString(String[] items) {
        if (items == null) {
            return "";
        }
        return TextUtils.join(", ", items);
    }

    /**
     * Milliseconds as h:mm:ss, or mm:ss under an hour. Negative values count as zero.
     */
    public static String createDurationStringFromMillis(long millis) {
        long totalSeconds = Math.max(millis, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Minutes as h:mm, for example 95 gives "1:35".
     */
    public static String createCountTimeStringFromMinutes(int minutes) {
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Minutes as hours and minutes, for example 95 gives "1 hr 35 min" and 45 gives "45 min".
     */
    public static String minutesCountToTime(int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        if (hours == 0) {
            return mins + " min";
        }
        if (mins == 0) {
            return hours + " hr";
        }
        return hours + " hr " + mins + " min";
    }

    /**
     * A duration in minutes as shown for a shift: 480 gives "8 hrs", 510 "8 hrs 30 mins",
     * 30 "30 mins".
     */
    public static String getDurationValue(int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(hours == 1 ? " hr" : " hrs");
        }
        if (mins > 0 || hours == 0) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(mins).append(mins == 1 ? " min" : " mins");
        }
        return builder.toString();
    }

    /**
     * The amount after the currency symbol with thousands grouping, for example "$1,250".
     */
    public static String createMoneyString(String currencySymbol, int amount) {
        return currencySymbol + NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }

    /**
     * Epoch milliseconds formatted with pattern in the device's time zone.
     */
    public static String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * All but the last four characters replaced by X. Null stays null.
     */
    public static String replaceNumberStringWithX(String number) {
        if (number == null) {
            return null;
        }
        int visible = Math.min(4, number.length());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length() - visible; i++) {
            builder.append('X');
        }
        return builder.append(number.substring(number.length() - visible)).toString();
    }
    // endregion
}
