package com.daldetec.loan.framgment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.common.LoadManager;
import com.daldetec.loan.utils.VolleyHttpLifeCircleHelper;
import com.daldetec.maf.common.AppManager;

/**
 * Base of the SDK's fragments, as BaseActivity is of its screens: the shared managers, and this
 * fragment's requests cancelled when it is destroyed.
 */
public class BaseFragment extends Fragment {

    protected AppManager appManager;

    protected ESBHttpUtils esbHttpUtils;

    protected LoadManager loadManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application helper is initialised before the managers are fetched. Its application
        // context outlives this screen.
        DaldeTecApplication.init(activity.getApplicationContext());
        appManager = AppManager.getInstance();
        esbHttpUtils = ESBHttpUtils.getInstance();
        loadManager = LoadManager.getInstance();
    }

    /** The title the hosting screen shows for this fragment; none by default. */
    protected String getTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        // This fragment's requests are cancelled before destruction, so their callbacks do not run
        // on a destroyed fragment.
        VolleyHttpLifeCircleHelper.cancelAllRequest(this);
        super.onDestroy();
    }
}
