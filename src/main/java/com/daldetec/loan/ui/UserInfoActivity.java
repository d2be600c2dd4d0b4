/*
 * Lets the user view and complete a personal-information form (name, ID number, QQ, education,
 * marriage, employment and two contacts) and post it to the server. onCreate binds the views,
 * gives each spinner a DictionaryAdapter, then calls getUserInfo, which fetches the saved record
 * and fills the fields and spinner selections through setSpinnertSelection. Contact-picker results
 * come back through onActivityResult and fill the two phone fields. The save button opens a
 * confirmation dialog whose confirm handler runs submitUserInfo, which validates the fields in
 * order and posts the collected map, echoing the contact ids kept from the fetch.
 */
package com.daldetec.loan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.DictionaryAdapter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.Contact;
import com.daldetec.loan.model.Dictionary;
import com.daldetec.loan.v3.utils.EventAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：完善个人信息
 */
public class UserInfoActivity extends BaseActivity {


    EditText userNameTextView;
    EditText userCardTextView;
    EditText userQQTextView;
    Spinner culturesSpinner;
    Spinner marriagesSpinner;
    Spinner employmentStatusSpinner;
    Spinner directSpinner;
    EditText directNameTextView;
    EditText directNumberTextView;
    Spinner otherSpinner;
    EditText otherNameTextView;
    EditText otherNumberTextView;

    /**
     * Contact record ids set by getUserInfo from the server response and sent back unchanged in
     * submitUserInfo; they stay null until a fetch succeeds, and the HashMap simply stores the
     * null values.
     */
    String immediatecontentid;
    String othercontentid;

    /**
     * Eleven digits: a leading 1, then 3, 5, 8 or 4, then nine more digits; 13812345678 matches,
     * 17012345678 does not.
     */
    private static final String CHECK_MOBILE = "^1([3584][0-9])\\d{8}$";
    /**
     * Matches a run of CJK ideographs in the range U+4E00 to U+9FA5 plus the two dot characters;
     * String.matches needs the whole value to fit, so any Latin letter or space fails.
     */
    private static String CHECK_NAME = "[\\u4e00-\\u9fa5\\·\\•]+";
    /**
     * Accepts exactly 15 digits, or 17 digits followed by a digit or x/X; only length and
     * character class are checked.
     */
    private static String CHECK_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|[xX])$)";

    /**
     * Intent action, set to an empty string in onCreate when absent so the equals check never sees
     * null; "1" keeps the button's layout label, any other value relabels it.
     */
    private String action;

    private EditText cardEditText;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventAgent.onEvent(UserInfoActivity.this, "page_start_customService");
        setContentView(R.layout.ppd_activity_userinfo);
        action = getIntent().getAction();
        // Normalized here because the equals call below would throw on null.
        if (action == null) action = "";
        userNameTextView = (EditText) findViewById(R.id.user_name);
        userCardTextView = (EditText) findViewById(R.id.user_card);
        userQQTextView = (EditText) findViewById(R.id.user_qq);
        directNameTextView = (EditText) findViewById(R.id.direct_name);
        otherNameTextView = (EditText) findViewById(R.id.other_name);
        directNumberTextView = (EditText) findViewById(R.id.direct_number);
        otherNumberTextView = (EditText) findViewById(R.id.other_number);
        // Same view as userCardTextView, since both are looked up by R.id.user_card.
        cardEditText = (EditText) findViewById(R.id.user_card);
        nextBtn = (Button) findViewById(R.id.next_btn);
        if (!action.equals("1")) {
            nextBtn.setText("保存");
        }


        culturesSpinner = (Spinner) findViewById(R.id.cultures_spinner);
        marriagesSpinner = (Spinner) findViewById(R.id.marriages_spinner);
        employmentStatusSpinner = (Spinner) findViewById(R.id.employmentStatus_spinner);
        directSpinner = (Spinner) findViewById(R.id.direct_spinner);
        otherSpinner = (Spinner) findViewById(R.id.other_spinner);

        // Each adapter gets a number that DictionaryAdapter uses to choose its list; the two
        // contact-relationship spinners are built with the same one.
        culturesSpinner.setAdapter(new DictionaryAdapter(this, 2));
        marriagesSpinner.setAdapter(new DictionaryAdapter(this, 1));
        employmentStatusSpinner.setAdapter(new DictionaryAdapter(this, 5));
        directSpinner.setAdapter(new DictionaryAdapter(this, 7));
        otherSpinner.setAdapter(new DictionaryAdapter(this, 7));

        initTitileBar();
        // Asynchronous: the fields and spinners are filled later from the response callback, after
        // the adapters above are in place so setSpinnertSelection can find them.
        getUserInfo();
    }


    /**
     * Dispatches on the clicked view's id: the save button asks for confirmation first, and the
     * two contact buttons open the picker with distinct request codes.
     */
    public void onBtnClick(View v) {
        int id = v.getId();
        if (id == R.id.next_btn) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("进行人工审核将持续1-2周，审核期间将无法申请提现。是否继续进行人工审核？");
            // The confirm label sits on the negative button and cancel on the positive one; only
            // the negative handler submits, while the positive one just lets the dialog close.
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventAgent.onEvent(UserInfoActivity.this, "click_save_customService");
                    submitUserInfo();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });

            builder.show();

        } else if (id == R.id.direct_jump_contacts) {
            // Request code 21 routes the picked number to the direct-contact phone field, and 22
            // to the other-contact field, in onActivityResult.
            startActivityForResult(new Intent(this, ContactPickerActivity.class), 21);
        } else if (id == R.id.other_jump_contacts) {
            startActivityForResult(new Intent(this, ContactPickerActivity.class), 22);
        }
    }


    /**
     * Validates the form top to bottom and stops at the first failure with a toast, so nothing is
     * sent until every check passes; the request map is built as it goes.
     */
    final void submitUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("immediatecontentid", immediatecontentid);
        map.put("othercontentid", othercontentid);


        String value = userNameTextView.getText().toString();
        if (TextUtils.isEmpty(value)) {
            appManager.showTaost("名字不能为空");
            return;
        } else if (!value.matches(CHECK_NAME)) {
            appManager.showTaost("请输入中文名字");
            return;
        }
        map.put("realname", value);

        value = userCardTextView.getText().toString();
        if (TextUtils.isEmpty(value)) {
            appManager.showTaost("身份证不能为空");
            return;
        } else if (!value.matches(CHECK_CARD)) {
            appManager.showTaost("身份证不符合规范");
            return;
        }

        map.put("idnumber", value);

        value = userQQTextView.getText().toString();
        if (TextUtils.isEmpty(value)) {
            appManager.showTaost("QQ号码不能为空");
            return;
        } else if (value.length() < 5||value.length() > 11) {
            appManager.showTaost("QQ号格式错误！");
            return;
        }
        map.put("qq", value);
        // A Dictionary value of -1 is rejected with a prompt to choose; a null selection leaves
        // the key out of the map for education, marriage, employment and the other relationship.
        Dictionary dictionary = (Dictionary) culturesSpinner.getSelectedItem();
        if (dictionary != null) {
            if (dictionary.getValue() == -1) {
                appManager.showTaost("请选择文化程度");
                return;
            }
            map.put("education", dictionary.getValue() + "");
        }
        dictionary = (Dictionary) marriagesSpinner.getSelectedItem();
        if (dictionary != null) {
            if (dictionary.getValue() == -1) {
                appManager.showTaost("请选择婚姻状况");
                return;
            }
            map.put("marriage", dictionary.getValue() + "");
        }
        dictionary = (Dictionary) employmentStatusSpinner.getSelectedItem();
        if (dictionary != null) {
            if (dictionary.getValue() == -1) {
                appManager.showTaost("请选择就业状态");
                return;
            }
            map.put("employmentstatus", dictionary.getValue() + "");
        }
        dictionary = (Dictionary) directSpinner.getSelectedItem();
        if (dictionary != null) {
            if (dictionary.getValue() == -1) {
                appManager.showTaost("请选择直属联系人关系");
                return;
            }
            map.put("immediatecontenttype", dictionary.getValue() + "");
        } else {
            // Unlike the other spinners, a null direct-relationship selection ends the submit, and
            // no toast is shown.
            return;
        }

        value = directNameTextView.getText().toString();
        if (TextUtils.isEmpty(value)) {
            appManager.showTaost("直属联系人名字不能为空");
            return;
        }
        map.put("immediatecontentname", value);

        value = directNumberTextView.getText().toString();
        if (TextUtils.isEmpty(value)) {
            appManager.showTaost("直属联系人手机号码不能为空");
            return;
        } else if (!value.matches(CHECK_MOBILE)) {
            appManager.showTaost("直属联系人手机号码格式不正确！");
            return;
        }
        map.put("immediatecontentphone", value);
        // Kept to compare against the other contact's number below.
        String directNumber = value;

        dictionary = (Dictionary) otherSpinner.getSelectedItem();
        if (dictionary != null) {
            if (dictionary.getValue() == -1) {
                appManager.showTaost("请选择其他联系人关系");
                return;
            }
            map.put("othercontenttype", dictionary.getValue() + "");
        }
        value = otherNameTextView.getText().toString();
        if (TextUtils.isEmpty(value)) {
            appManager.showTaost("其他联系人名字不能为空");
            return;
        }
        map.put("othercontentname", value);

        String otherNumber = otherNumberTextView.getText().toString();
        // Compared before the empty and format checks, so two identical numbers such as
        // 13800000000 are reported as a duplicate first.
        if (otherNumber.equals(directNumber)) {
            appManager.showTaost("直属联系人与其他联系人手机号码重复");
            return;
        }

        value = otherNumber;
        if (TextUtils.isEmpty(value)) {
            appManager.showTaost("其他联系人手机号码不能为空");
            return;
        } else if (!value.matches(CHECK_MOBILE)) {
            appManager.showTaost("其他联系人手机号码格式不正确！");
            return;
        }
        map.put("othercontentphone", value);


        // Shown before the request; the callback dismisses it before parsing, so a malformed
        // response still clears it.
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().SAVE_USER_DETAIL, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int type, String content) {
                loadManager.dismiss();
                JSONObject json = null;
                try {
                    json = new JSONObject(content);
                    // Type 0 marks success: the event is logged and toPage runs, and the server's
                    // ResultMessage is shown as a toast in both outcomes; a JSON error only prints
                    // a stack trace.
                    if (type == 0) {
                        EventAgent.onEvent(UserInfoActivity.this, "save_success_customService");
                        toPage();
                    }
                    appManager.showTaost(json.getString("ResultMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs after a successful save; here it just closes this screen.
     */
    protected void toPage() {
        finish();
    }


    /**
     * Posts an empty parameter map and, on type 0, copies the Content object into the form; any
     * other type shows the server's message.
     */
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<String, String>();


        esbHttpUtils.httpPost(this, ESBApis.getApi().USER_DETAI_BYID, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int type, String content) {
                JSONObject json = null;
                try {
                    json = new JSONObject(content);
                    if (type == 0) {
                        // Each getString or getInt throws JSONException for a missing key, which
                        // skips every fill after it.
                        JSONObject object = json.getJSONObject("Content");

                        userNameTextView.setText(object.getString("realname"));
                        userCardTextView.setText(object.getString("idnumber"));
                        userQQTextView.setText(object.getString("qq"));


                        // When isidnumberpass is 1 the name and ID fields are disabled so they
                        // cannot be edited, though their values are still read and sent on submit.
                        if (object.getInt("isidnumberpass") == 1) {
                            userNameTextView.setEnabled(false);
                            userCardTextView.setEnabled(false);
                        }
                        immediatecontentid = object.getString("immediatecontentid");
                        othercontentid = object.getString("othercontentid");
                        directNameTextView.setText(object.getString("immediatecontentname"));
                        directNumberTextView.setText(object.getString("immediatecontentphone"));
                        otherNameTextView.setText(object.getString("othercontentname"));
                        otherNumberTextView.setText(object.getString("othercontentphone"));

                        // Each stored value is mapped back to an adapter position; an unknown
                        // value leaves that spinner's current selection in place.
                        setSpinnertSelection(object.getInt("education"), culturesSpinner);
                        setSpinnertSelection(object.getInt("marriage"), marriagesSpinner);
                        setSpinnertSelection(object.getInt("employmentstatus"), employmentStatusSpinner);
                        setSpinnertSelection(object.getInt("immediatecontenttype"), directSpinner);
                        setSpinnertSelection(object.getInt("othercontenttype"), otherSpinner);


                    } else {
                        appManager.showTaost(json.getString("ResultMessage"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Selects the item whose Dictionary value equals the given value, using the adapter's
     * getIndex; does nothing if the spinner has no adapter or getIndex returns -1.
     */
    final void setSpinnertSelection(int value, Spinner spinner) {
        DictionaryAdapter dictionaryAdapter = (DictionaryAdapter) spinner.getAdapter();
        if (dictionaryAdapter != null) {
            int position = dictionaryAdapter.getIndex(value);
            if (position != -1) {
                spinner.setSelection(position);
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hyphens and spaces are stripped from the picked number, so "138-1234 5678" becomes
        // "13812345678" and can pass CHECK_MOBILE. Any exception, such as a null intent or an
        // extra that is not a Contact, is caught and ignored, leaving the field unchanged.
        try {
            if (requestCode == 21 && resultCode == RESULT_OK) {
                Contact contact = (Contact) data.getSerializableExtra("contact");
                if (contact != null && !TextUtils.isEmpty(contact.getNumber())) {
                    directNumberTextView.setText(contact.getNumber().replace("-", "").replace(" ", ""));
                }
            } else if (requestCode == 22 && resultCode == RESULT_OK) {
                Contact contact = (Contact) data.getSerializableExtra("contact");
                if (contact != null && !TextUtils.isEmpty(contact.getNumber())) {
                    otherNumberTextView.setText(contact.getNumber().replace("-", "").replace(" ", ""));
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Supplies this screen's label string to BaseActivity through its getTag override.
     */
    @Override
    protected String getTag() {
        return "个人信息";
    }
}
