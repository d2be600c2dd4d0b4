/*
 * Collects a QQ number, checks it locally and posts it to the server, reporting success and
 * dismissal to the host activity when the activity implements DialogCallback. The positive button
 * runs submit, which shows a shared loading indicator before the request and hides it in the
 * response or error listener. On a zero mark it shows a success toast, calls onSuccess and
 * dismisses the dialog. That dismissal in turn triggers onDismiss, so a host sees both callbacks
 * in that order. Any other mark keeps the dialog open and shows the server's message.
 */
package com.daldetec.loan.v3.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.common.LoadManager;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class QQNumberInputDialog extends DialogFragment {

    public static final String TAG = QQNumberInputDialog.class.getName();

    DialogCallback mDialogCallback;
    EditText mQQNumberInput;

    public static DialogFragment show(FragmentManager fragmentManager) {
        DialogFragment dialog = new QQNumberInputDialog();
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instance survives configuration changes; onAttach then runs again with the new
        // activity and binds the callback again.
        setRetainInstance(true);
        // The callback is optional; without it the dialog still works but reports nothing.
        if (activity instanceof DialogCallback) {
            mDialogCallback = (DialogCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        mDialogCallback = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDialogCallback != null) {
            mDialogCallback.onDismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ppd_dialog_qq_number_input);

        mQQNumberInput = (EditText) dialog.findViewById(R.id.qq_input);

        dialog.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        dialog.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }


    final void submit() {
        String qqNumber = mQQNumberInput.getText().toString();
        // Only emptiness and length are checked: "1234" is rejected as too short while "12345"
        // passes, and there is no digit check.
        if (TextUtils.isEmpty(qqNumber)) {
            Toast.makeText(getActivity(), R.string.ppd_string_dialog_qq_number_empty, Toast.LENGTH_SHORT).show();
        } else if (qqNumber.length() < 5) {
            Toast.makeText(getActivity(), R.string.ppd_string_dialog_qq_number_invalidate, Toast.LENGTH_SHORT).show();
        } else {
            LoadManager.getInstance().show(getActivity());

            // The request body holds the single field QQ with the raw entered text.
            Map<String, String> params = new HashMap<>(1);
            params.put("QQ", qqNumber);

            ESBHttpUtils.getInstance().httpPost(getActivity(), ESBApis.getApi().QQ_ACCOUNT_SUBMIT, params, new SystemProcessListenter() {
                @Override
                public void divisionSystemProcess(int mark, String jsonStr) {
                    // The response can arrive after the dialog was dismissed or its activity
                    // destroyed; this check avoids touching the UI then.
                    if (isAdded()) {
                        LoadManager.getInstance().dismiss();
                        if (mark == 0) {
                            Toast.makeText(getActivity(), R.string.ppd_string_dialog_qq_number_save_success, Toast.LENGTH_LONG).show();
                            if (mDialogCallback != null) {
                                mDialogCallback.onSuccess();
                            }
                            dismiss();
                        }else {
                            try {
                                // Reads ResultMessage from the failure body, falling back to a
                                // fixed message when the key is absent or the body is not valid
                                // JSON.
                                JSONObject json = new JSONObject(jsonStr);
                                String msg = json.optString("ResultMessage", "网络请求异常，请稍后重试！");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            }catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "网络请求异常，请稍后重试！", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }, new SystemErrorListenter() {
                @Override
                public void error(VolleyError volleyError) {
                    // Hides the loading indicator on a transport failure; no toast is shown and
                    // the dialog stays open for another try.
                    if (!isDetached()) {
                        LoadManager.getInstance().dismiss();
                    }
                }
            });
        }
    }


    /**
     * Implemented by the host activity to hear about dismissal and about a saved number.
     */
    public interface DialogCallback {
        void onDismiss();

        void onSuccess();
    }
}
