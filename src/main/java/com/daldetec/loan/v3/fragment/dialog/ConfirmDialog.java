/*
 * Shows a two-button confirmation dialog with a caller-supplied message and routes button clicks
 * to the hosting activity. showDialog creates the requested class reflectively, puts the message
 * in the arguments bundle and shows the dialog. onAttach binds the activity as the callback,
 * onCreate reads the message back, and onCreateDialog inflates the layout and wires the buttons
 * through initViews. Subclasses change only the button captions by overriding the two title
 * getters. Neither button dismisses the dialog; the callback receives the fragment and decides.
 */
package com.daldetec.loan.v3.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldetec.loan.R;

/** 通用的 两按钮 弹窗，提供回调 */

public class ConfirmDialog extends DialogFragment {
    /**
     * The tag comes from the base class, so every subclass shown through showDialog is added under
     * this same tag.
     */
    private static final String TAG = ConfirmDialog.class.getName();

    private static final String EXTRA_MESSAGE = "extra_message";

    /** 按钮点击提供回调 */
    public interface OnButtonsClickCallback {
        void onPositiveBtnClick(DialogFragment dialog);
        void onNegativeBtnClick(DialogFragment dialog);
    }
    
    private String mMessage;
    OnButtonsClickCallback mBtnsCallback;

    /**
     * Any class passed in needs an accessible no-argument constructor; if newInstance fails, the
     * exception is printed and null is returned without anything being shown.
     */
    public static ConfirmDialog showDialog(FragmentManager fm, Class<? extends ConfirmDialog> clazz, String message) {
        ConfirmDialog dialog = null;
        try {
            dialog = clazz.newInstance();
            Bundle args = new Bundle(1);
            args.putString(EXTRA_MESSAGE, message);
            dialog.setArguments(args);
            dialog.show(fm, TAG);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static ConfirmDialog showDialog(FragmentManager fm, String message) {
        return showDialog(fm, ConfirmDialog.class, message);
    }

    /**
     * The framework also uses this empty constructor when it recreates the fragment, so the
     * message has to travel in the arguments rather than through a constructor parameter.
     */
    public ConfirmDialog() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity without the callback interface fails here, at attach time, rather than
        // later on a click.
        if (!(activity instanceof OnButtonsClickCallback)) {
            throw new UnsupportedOperationException("Please implementation OnButtonsClickCallback");
        }else {
            mBtnsCallback = (OnButtonsClickCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        mBtnsCallback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are checked first; the saved state bundle, filled by onSaveInstanceState, is
        // only a fallback when the arguments lack the message.
        if (!restoreArgs(getArguments())) {
            restoreArgs(savedInstanceState);
        }
    }

    /**
     * Returns true only when the bundle is non-null and holds the message key; otherwise mMessage
     * is left untouched.
     */
    boolean restoreArgs(Bundle args) {
        if (args != null && args.containsKey(EXTRA_MESSAGE)) {
            mMessage = args.getString(EXTRA_MESSAGE);
            return true;
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog);
        ViewGroup contentView = (ViewGroup) View.inflate(getActivity(), R.layout.ppd_dialog_confirm, null);
        initViews(contentView);
        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MESSAGE, mMessage);
    }

    private void initViews(ViewGroup contentView) {
        TextView messageView = (TextView) contentView.findViewById(R.id.message);
        messageView.setText(mMessage);

        TextView negativeView = (TextView) contentView.findViewById(R.id.negative_btn);
        negativeView.setText(getNegativeBtnTitle());
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is null after onDetach, so a click that arrives then is ignored.
                if (mBtnsCallback != null) {
                    mBtnsCallback.onNegativeBtnClick(ConfirmDialog.this);
                }
            }
        });

        TextView positiveView = (TextView) contentView.findViewById(R.id.positive_btn);
        positiveView.setText(getPositiveBtnTitle());
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnsCallback != null) {
                    mBtnsCallback.onPositiveBtnClick(ConfirmDialog.this);
                }
            }
        });
    }

    public CharSequence getPositiveBtnTitle() {
        return getString(R.string.ppd_dialog_btn_positive);
    }

    public CharSequence getNegativeBtnTitle() {
        return getString(R.string.ppd_dialog_btn_negative);
    }

}
