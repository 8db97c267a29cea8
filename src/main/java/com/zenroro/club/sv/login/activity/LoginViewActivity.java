package com.zenroro.club.sv.login.activity;

import android.content.Context;

import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.login.LoginManager;

import java.lang.ref.WeakReference;

/**
 * The LoginManager.LoginView side of a login screen: loading dialog while the request runs, a
 * login closes every activity, dismissPage closes this one.
 */
public abstract class LoginViewActivity extends BaseActivity implements LoginManager.LoginView {

    @Override
    public void onLoginSucceeded() {
        ActivityStack.finishAllActivities();
    }

    @Override
    public void showLoading() {
        loading();
    }

    @Override
    public void hideLoading() {
        dismissProgerssDialog();
    }

    @Override
    public void dismissPage() {
        finish();
    }

    @Override
    public WeakReference<Context> getContext() {
        return new WeakReference<Context>(this);
    }
}
