/*
 * Shows a one-button hint dialog and reports its positive button to a listener set by the caller.
 * showDialog reuses a fragment already added under the same tag instead of adding a second one, so
 * callers set the listener on whatever it returns. The button does not dismiss the dialog; the
 * listener receives the fragment and can dismiss it.
 */
package com.daldetec.loan.v3.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.daldetec.loan.R;

/**
 * 上传证件照时：引导用户拿身份证的弹窗
 */

public class UploadIdCardHandHintDialog extends DialogFragment implements View.OnClickListener{

    private static final String TAG = UploadIdCardHandHintDialog.class.getSimpleName();

    private OnPositiveBtnClickListener mListener;

    public static UploadIdCardHandHintDialog showDialog(FragmentManager fm) {
        UploadIdCardHandHintDialog dialog = null;
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment == null) {
            dialog = new UploadIdCardHandHintDialog();
            dialog.show(fm, TAG);
        }else {
            dialog = (UploadIdCardHandHintDialog) fragment;
        }
        return dialog;
    }

    public void setOnPositiveBtnClickListener(OnPositiveBtnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach and not restored, so after recreation clicks are
        // ignored until the listener is set again.
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog);
        dialog.setContentView(R.layout.ppd_dialog_upload_id_card_hand_hint);
        dialog.findViewById(R.id.positive_btn).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(this);
        }
    }

    public interface OnPositiveBtnClickListener {
        void onClick(DialogFragment dialog);
    }
}
