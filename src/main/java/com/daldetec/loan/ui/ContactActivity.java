/*
 * An empty screen that takes all its behaviour from BaseActivity.
 */
package com.daldetec.loan.ui;

public class ContactActivity extends BaseActivity {

}
