/*
 * Concrete screen that uses its abstract base's more-info behaviour unchanged.
 */
package com.daldetec.loan.ui;

public class CompleteMoreInfoActivity extends CompleteMoreInfoBaseActivity{

}
