package com.daldetec.maf.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * An EditText that checks its text against a pattern on every change and tells its listener; the
 * owner then sets the shown status (and the icon at its right) with updateStatus/updateRightDrawable.
 */
public class MatchableEditText extends EditText {

    public enum Status {IDLE, MATCHED, NOT_MATCHED}

    public interface OnMatchedListener {
        void onMatched(boolean isMatch);
    }

    private Pattern mPattern;
    private OnMatchedListener mListener;
    private Status mStatus = Status.IDLE;

    public MatchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No check runs until both the pattern and the listener are set. Setting the
                // pattern does not re-check the text already present.
                if (mPattern != null && mListener != null) {
                    // matches() needs the whole text to fit, e.g. "\\d{6}" matches "123456" but
                    // not "1234567".
                    mListener.onMatched(mPattern.matcher(s).matches());
                }
            }
        });
    }

    public void setMatchPattern(String regex) {
        mPattern = Pattern.compile(regex);
    }

    public void setOnMatchedListener(OnMatchedListener listener) {
        mListener = listener;
    }

    public void updateStatus(Status status) {
        // This only stores the value. isMatched reflects what the owner last set, which starts as
        // IDLE and so reads false.
        mStatus = status;
    }

    public boolean isMatched() {
        return mStatus == Status.MATCHED;
    }

    public void updateRightDrawable(int resId) {
        // A resId of 0 removes the icon. The other three sides are always cleared.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }
}
