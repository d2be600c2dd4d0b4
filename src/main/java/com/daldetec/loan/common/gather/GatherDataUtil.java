package com.daldetec.loan.common.gather;

import android.Manifest;
import android.content.pm.PackageManager;

import com.daldetec.loan.DaldeTecApplication;

/**
 * Checks on what the app may gather.
 */
public class GatherDataUtil {

    private static GatherDataUtil instance;

    public static synchronized GatherDataUtil getInstance() {
        if (instance == null) {
            instance = new GatherDataUtil();
        }
        return instance;
    }

    /** Whether the app holds the permission to read SMS. */
    public boolean getSMSCompetence() {
        // The check runs on the application, so it does not depend on the calling screen. It shows
        // the grant at call time, and the user can revoke that grant later.
        return DaldeTecApplication.getInstance().checkCallingOrSelfPermission(Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
