/*
 * Callback for moving to a step; the step constants count up 1, 2, 3.
 */
package com.daldetec.loan.listenter;

public interface OnNextStepListener {

    int TAB_STEP_REAL_NAME = 1;
    int TAB_STEP_PORTRAIT = TAB_STEP_REAL_NAME + 1;
    int TAB_STEP_OTHER = TAB_STEP_PORTRAIT + 1;

    void onNextStep(int nextStep);

}
