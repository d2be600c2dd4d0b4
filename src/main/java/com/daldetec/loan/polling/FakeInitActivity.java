/*
 * Activity opened from the polling notification; it passes itself to PPDLoanAgent.initLaunch and
 * finishes as soon as it stops.
 */
package com.daldetec.loan.polling;

import android.app.Activity;
import android.os.Bundle;

import com.daldetec.loan.PPDLoanAgent;

public class FakeInitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PPDLoanAgent.getInstance().initLaunch(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
