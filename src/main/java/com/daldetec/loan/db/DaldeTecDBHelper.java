/*
 * A lazily created, process-wide helper for a bundled city database shipped as a raw resource. The
 * base constructor copies that resource into the database path when the recorded version differs
 * from DB_VERSION. getInstance builds it once from the application context under a class lock.
 */
package com.daldetec.loan.db;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;

import java.io.InputStream;

public class DaldeTecDBHelper extends StaticDBHelper {
    private static final String DB_NAME = "ppd_city.db";
    /**
     * Changing this value makes the base constructor recopy the bundled file the next time the
     * helper is created.
     */
    private static final int DB_VERSION = 2;
    private static DaldeTecDBHelper sInstance;

    public static DaldeTecDBHelper getInstance() {
        if (sInstance == null) {
            synchronized (DaldeTecDBHelper.class) {
                if (sInstance == null) {
                    Context app = DaldeTecApplication.getInstance();
                    sInstance = new DaldeTecDBHelper(app);
                }
            }
        }
        return sInstance;
    }

    private DaldeTecDBHelper(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    public InputStream createDatabaseInputStream(Context context) {
        Resources res = context.getResources();
        return res.openRawResource(R.raw.ppd_city);
    }

    @Override
    public void createDatabaseError(Exception e) {
        // Copy failures are only logged; construction still completes, and no version is recorded.
        Log.e("DaldeTecDBHelper", "createDatabaseError", e);
    }
}
