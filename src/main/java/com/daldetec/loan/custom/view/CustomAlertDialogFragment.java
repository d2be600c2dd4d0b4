/*
 * A DialogFragment that shows an inflated custom layout with an optional title, an optional
 * summary and up to two buttons. Callers set texts and listeners through the setters before the
 * fragment is shown. onCreateView binds the four TextViews, onCreateDialog drops the window title,
 * and onActivityCreated copies the stored values into the views. A view is switched to VISIBLE
 * only when its string is non-empty, and a button also needs its listener. Clicks go to the stored
 * DialogInterface listener along with the fragment's dialog and BUTTON_NEGATIVE or
 * BUTTON_POSITIVE.
 */
package com.daldetec.loan.custom.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.daldetec.loan.R;

public class CustomAlertDialogFragment extends DialogFragment {

    public CustomAlertDialogFragment() {
        super();
    }

    /**
     * These texts are read only once, in onActivityCreated, so setter calls made after that point
     * never reach the views.
     */
    private String mTitle;
    private String mSummary;
    private String mNegativeText;
    private String mPositiveText;
    private TextView mTitleTextView;
    private TextView mSummaryTextView;
    private TextView mNegativeTextView;
    private TextView mPositiveTextView;
    /**
     * Both listeners are checked for null twice: once when deciding button visibility and again at
     * click time.
     */
    DialogInterface.OnClickListener mOnNegativeClickListener;
    DialogInterface.OnClickListener mOnPositiveClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment itself places the returned view into the
        // dialog.
        View view = inflater.inflate(R.layout.ppd_layout_custom_dialog, container, false);
        mTitleTextView = (TextView) view.findViewById(R.id.tv_custom_dialog_title);
        mSummaryTextView = (TextView) view.findViewById(R.id.tv_custom_dialog_summary);
        mNegativeTextView = (TextView) view.findViewById(R.id.tv_custom_dialog_negative);
        mPositiveTextView = (TextView) view.findViewById(R.id.tv_custom_dialog_positive);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature request happens before the fragment sets the content view, so the dialog
        // shows only the inflated layout with no platform title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the TextView fields are already bound
        // here.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mSummary)) {
            mSummaryTextView.setVisibility(View.VISIBLE);
            mSummaryTextView.setText(mSummary);
        }
        // A button label alone is not enough; with no listener the view is left in its layout
        // state, e.g. text "OK" plus a null listener shows nothing new.
        if (!TextUtils.isEmpty(mNegativeText) && mOnNegativeClickListener != null) {
            mNegativeTextView.setVisibility(View.VISIBLE);
            mNegativeTextView.setText(mNegativeText);
        }
        if (!TextUtils.isEmpty(mPositiveText) && mOnPositiveClickListener != null) {
            mPositiveTextView.setVisibility(View.VISIBLE);
            mPositiveTextView.setText(mPositiveText);
        }
        // Click handlers are attached whether or not the views were made visible; the null check
        // keeps a missing listener from failing.
        mNegativeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNegativeClickListener != null) {
                    mOnNegativeClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        mPositiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPositiveClickListener != null) {
                    mOnPositiveClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    /**
     * Must be called before the fragment reaches onActivityCreated; an empty or null title leaves
     * the title view untouched.
     */
    public void setDialogTitle(String title) {
        this.mTitle = title;
    }

    public void setDialogSummary(String summary) {
        this.mSummary = summary;
    }

    public void setNegativeTextAndListener(String negativeText, DialogInterface.OnClickListener onClickListener) {
        this.mNegativeText = negativeText;
        this.mOnNegativeClickListener = onClickListener;
    }

    public void setPositiveTextAndListener(String positiveText, DialogInterface.OnClickListener onClickListener) {
        this.mPositiveText = positiveText;
        this.mOnPositiveClickListener = onClickListener;
    }

}
