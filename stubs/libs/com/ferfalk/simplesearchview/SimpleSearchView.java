// Stand-in for SimpleSearchView (com.ferfalk.simplesearchview): a hideable search bar with a query field and clear button.
package com.ferfalk.simplesearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Hidden until showSearch. Typing reports onQueryTextChange, the keyboard's search/enter key
 * reports onQueryTextSubmit, and the clear button empties the query and reports
 * onQueryTextCleared. closeSearch empties the query and hides the bar again.
 */
public class SimpleSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean onQueryTextCleared();
    }

    private final EditText searchEditText;
    private OnQueryTextListener onQueryTextListener;
    private boolean isSearchOpen = false;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(searchEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageButton clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(clearButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null && isSearchOpen) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextSubmit(searchEditText.getText().toString());
                }
                hideKeyboard();
                return true;
            }
            return false;
        });
        clearButton.setOnClickListener(v -> {
            searchEditText.setText("");
            if (onQueryTextListener != null) {
                onQueryTextListener.onQueryTextCleared();
            }
        });

        setVisibility(View.INVISIBLE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.onQueryTextListener = listener;
    }

    public boolean isSearchOpen() {
        return isSearchOpen;
    }

    /** Shows the bar and puts the cursor and keyboard in the query field. */
    public void showSearch(boolean animate) {
        if (isSearchOpen) {
            return;
        }
        isSearchOpen = true;
        searchEditText.setText("");
        animate().cancel();
        setAlpha(1f);
        setVisibility(View.VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(250L);
        }
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Empties the query, hides the keyboard and the bar. The emptying is not reported. */
    public void closeSearch(boolean animate) {
        if (!isSearchOpen) {
            return;
        }
        isSearchOpen = false;
        searchEditText.setText("");
        searchEditText.clearFocus();
        hideKeyboard();
        if (animate) {
            animate().alpha(0f).setDuration(250L).withEndAction(() -> {
                setVisibility(View.INVISIBLE);
                setAlpha(1f);
            });
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }
}
