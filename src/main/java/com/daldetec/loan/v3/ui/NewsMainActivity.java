package com.daldetec.loan.v3.ui;

/**
 * The main screen of a new user (IS_FIRST_USER_FOR_APP says IsNewUser, kept in the per-user
 * "isFirst"): the same two tabs.
 */
public class NewsMainActivity extends MainActivity {
}
