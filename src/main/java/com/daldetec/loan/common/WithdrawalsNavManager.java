package com.daldetec.loan.common;

import android.content.Context;
import android.content.Intent;

import com.daldetec.loan.v2.ui.BindBankCardACtivity;
import com.daldetec.loan.v2.ui.UploadIDCardActivity;
import com.daldetec.loan.v3.ui.V3WithdrawalsActivity;

/**
 * The steps before a withdrawal: the home tab puts the gateway's statuses here, and checkActivity
 * opens the first step still missing (bank card, ID photos), else the withdraw screen.
 */
public class WithdrawalsNavManager {

    /** BindStatus of a bound card. */
    public static final int BANK_BOUND = 2;

    private static WithdrawalsNavManager instance;

    int bindStatus, photoStatus, faceAuthStatus, manuakkyStatus;

    public static synchronized WithdrawalsNavManager getInstance() {
        if (instance == null) {
            instance = new WithdrawalsNavManager();
        }
        return instance;
    }

    public void putData(int bindStatus, int photoStatus, int faceAuthStatus, int manuakkyStatus) {
        this.bindStatus = bindStatus;
        this.photoStatus = photoStatus;
        this.faceAuthStatus = faceAuthStatus;
        this.manuakkyStatus = manuakkyStatus;
    }

    public void setBankBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    /** Opens the next step; the photo screen calls it once its upload went through. */
    public void checkActivity(Context context) {
        Class<?> next;
        if (bindStatus != BANK_BOUND) {
            next = BindBankCardACtivity.class;
        } else if (photoStatus == 0 && !(context instanceof UploadIDCardActivity)) {
            next = UploadIDCardActivity.class;
        } else {
            next = V3WithdrawalsActivity.class;
        }
        context.startActivity(new Intent(context, next));
    }
}
