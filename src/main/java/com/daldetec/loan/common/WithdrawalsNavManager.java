package com.daldetec.loan.common;

import android.content.Context;
import android.content.Intent;

import com.daldetec.loan.ui.PersonalInfoActivity;
import com.daldetec.loan.v2.ui.BindBankCardACtivity;
import com.daldetec.loan.v2.ui.UploadIDCardActivity;
import com.daldetec.loan.v3.ui.V3WithdrawalsActivity;

/**
 * The steps before a withdrawal: the home tab puts the gateway's statuses here, and checkActivity
 * opens the first step still missing (bank card; the personal-info wizard while the gateway's
 * FaceAuthStatus is 0, whose portrait step takes the ID photos unless they are uploaded; ID photos),
 * else the withdraw screen. The photo screen and the wizard call it once their step went through.
 */
public class WithdrawalsNavManager {

    /** BindStatus of a bound card. */
    public static final int BANK_BOUND = 2;

    private static WithdrawalsNavManager instance;

    /**
     * These are the statuses last given by putData. A photo or face-auth status of 0 means that
     * step is still missing.
     */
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

    public void checkActivity(Context context) {
        // A call from the photo screen or the wizard means the photos went through, so the same
        // step is not opened again.
        if (context instanceof UploadIDCardActivity || context instanceof PersonalInfoActivity) {
            photoStatus = 1;
        }
        // Only the wizard also completes the face-auth step.
        if (context instanceof PersonalInfoActivity) {
            faceAuthStatus = 1;
        }
        Intent intent;
        // The checks run in the order of the steps: the card first, then the wizard, then the
        // photos.
        if (bindStatus != BANK_BOUND) {
            intent = new Intent(context, BindBankCardACtivity.class);
        } else if (faceAuthStatus == 0) {
            // When the extra is true, the wizard's portrait step skips the upload.
            intent = new Intent(context, PersonalInfoActivity.class)
                    .putExtra(PersonalInfoActivity.EXTRA_IS_PORTRAIT_PASS_OR_CHECK, photoStatus != 0);
        } else if (photoStatus == 0) {
            intent = new Intent(context, UploadIDCardActivity.class);
        } else {
            intent = new Intent(context, V3WithdrawalsActivity.class);
        }
        context.startActivity(intent);
    }
}
