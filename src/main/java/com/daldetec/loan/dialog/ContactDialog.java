/*
 * A dialog for entering a contact's name and number and choosing a type from a spinner backed by
 * DictionaryAdapter. Every constructor calls init, which sets the layout, binds the views and
 * wires both buttons to onClick. The name-and-mobile constructor also prefills the fields. The
 * buttons only invoke whichever DelayedCallListenter is registered; the dialog is not dismissed
 * here. Callers read the entered values through getName, getNumber and getType.
 */
package com.daldetec.loan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.daldetec.loan.R;
import com.daldetec.loan.adapter.DictionaryAdapter;
import com.daldetec.loan.listenter.DelayedCallListenter;
import com.daldetec.loan.model.Dictionary;

public class ContactDialog extends Dialog implements View.OnClickListener {
    private EditText nameText;
    private EditText numberText;
    private Spinner spinner;
    private Button cancelBtn;
    private Button confirmBtn;

    private Context mContext;
    private DelayedCallListenter cancelDelayedCallListenter;
    private DelayedCallListenter confirmDelayedCallListenter;

    public ContactDialog(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ContactDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    protected ContactDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        init();
    }

    /**
     * 预填姓名和号码，号码去掉 "-"、"+86" 和空格
     */
    public ContactDialog(Context context, String name, String mobile) {
        super(context);
        this.mContext = context;
        init();
        if (nameText != null) {
            nameText.setText(name);
        }
        if (numberText != null) {
            // The replacements run in order: "-", then "+86", then spaces. For example, "+86
            // 138-1234-5678" becomes "+86 13812345678", then " 13812345678", then "13812345678".
            mobile = mobile.replace("-","").replace("+86","").replace(" ","");
            numberText.setText(mobile);
        }
    }

    private void init() {
        setTitle("确认");
        // The layout must be set before findViewById, since the lookups search the content view.
        setContentView(R.layout.ppd_contact_dialog);
        nameText = (EditText) findViewById(R.id.direct_name);
        numberText = (EditText) findViewById(R.id.direct_number);
        spinner = (Spinner) findViewById(R.id.direct_spinner);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // The spinner's items come from this adapter, and getType casts the selected item to
        // Dictionary.
        DictionaryAdapter adapter = new DictionaryAdapter(mContext, 7);
        spinner.setAdapter(adapter);
    }

    /**
     * Dispatches by view id; neither branch dismisses the dialog, so listeners must do that
     * themselves if needed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            if (cancelDelayedCallListenter != null) {
                cancelDelayedCallListenter.delayedCall();
            }
        } else if (id == R.id.confirm_btn) {
            if (confirmDelayedCallListenter != null) {
                confirmDelayedCallListenter.delayedCall();
            }
        }
    }

    public String getName() {
        return nameText.getText().toString();
    }

    public String getNumber() {
        return numberText.getText().toString();
    }

    public int getType() {
        // The item at the selected position is cast to Dictionary; a null item yields -1 instead
        // of a value.
        Dictionary dictionary = (Dictionary) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
        return dictionary != null ? dictionary.getValue() : -1;
    }

    /**
     * The listener is read at click time, so it can be set any time before the user taps.
     */
    public void setCancelDelayedCallListenter(DelayedCallListenter cancelDelayedCallListenter) {
        this.cancelDelayedCallListenter = cancelDelayedCallListenter;
    }

    public void setConfirmDelayedCallListenter(DelayedCallListenter confirmDelayedCallListenter) {
        this.confirmDelayedCallListenter = confirmDelayedCallListenter;
    }
}
