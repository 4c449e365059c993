/*
 * onCreate builds the presenter before registering the activity with EventDispatcher. onDestroy
 * undoes the registration, drops pending delayed dismissals and closes the loading dialog before
 * the framework tears the activity down. The single ProgressDialog is created lazily and reused,
 * so calling showLoading while it is visible only changes its message. finishWithOK and
 * finishWithFail set the activity result the caller receives.
 */
package com.eldedex.game.mvp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.gamesdk.login.EventDispatcher;

/**
 * Base of the SDK's activities: the presenter, a loading view, and the activity's @Subscribe
 * methods registered while it exists.
 */
public abstract class MvpBaseActivity<P> extends FragmentActivity {
    protected P presenter;
    private ProgressDialog loadingDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because this runs inside super.onCreate, a subclass's code after that call already sees
        // presenter set.
        presenter = createPresenter();
        EventDispatcher.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().unregister(this);
        // Without this, a dismissLoadingDelayed posted shortly before destroy would run 300 ms
        // later on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        dismissLoading();
        super.onDestroy();
    }

    public void showLoading(String message) {
        // Showing a dialog on a finishing activity can fail to attach its window.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Hides the loading view a moment later, so a following screen change is not flashed. */
    public void dismissLoadingDelayed() {
        handler.postDelayed(this::dismissLoading, 300);
    }

    public void finishWithOK() {
        setResult(RESULT_OK);
        finish();
    }

    public void finishWithFail() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
