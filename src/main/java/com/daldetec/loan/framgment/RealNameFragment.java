package com.daldetec.loan.framgment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.OnNextStepListener;
import com.daldetec.loan.listenter.SystemProcessListenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Step 1 of PersonalInfoActivity: real name and ID number, authenticated by SAVE_IDENTITY_INFO (the
 * number RSA-encrypted, as the real-name screen sends it); then the portrait step.
 */
public class RealNameFragment extends BaseFragment {

    private EditText nameEdit, identityEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_fragment_personal_info_real_name, container, false);
        nameEdit = (EditText) view.findViewById(R.id.et_personal_info_real_name_text_name);
        identityEdit = (EditText) view.findViewById(R.id.et_personal_info_real_name_text_identity);
        view.findViewById(R.id.btn_personal_info_real_name_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    /**
     * The name and ID number are checked here before any request. If a check fails, only a toast
     * shows and nothing is sent.
     */
    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String identity = identityEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            appManager.showTaost("请输入真实姓名");
            return;
        }
        // matches() must match the whole string: 15 digits, or 17 digits then a digit or x/X. So
        // 18 characters ending in X pass, and 16 digits fail.
        if (!identity.matches("\\d{15}|\\d{17}[0-9xX]")) {
            appManager.showTaost("身份证号码格式不正确");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("RealName", name);
        // Only the ID number is RSA-encrypted; the name goes as typed, after trimming.
        map.put("IdNumber", esbHttpUtils.rsaEncrypt(identity));
        loadManager.show(getActivity());
        esbHttpUtils.httpPost(getActivity(), ESBApis.getApi().SAVE_IDENTITY_INFO, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int code, String data) {
                // The loader is dismissed before parsing, so it also goes away when the reply is
                // not valid JSON.
                loadManager.dismiss();
                try {
                    JSONObject json = new JSONObject(data);
                    appManager.showTaost(json.getString("ResultMessage"));
                    // The fragment may have left its activity while the request ran. The step
                    // advances only on code 0, and the activity must implement OnNextStepListener.
                    if (code == 0 && getActivity() != null) {
                        ((OnNextStepListener) getActivity()).onNextStep(OnNextStepListener.TAB_STEP_PORTRAIT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
