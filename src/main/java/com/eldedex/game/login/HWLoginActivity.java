/*
 * Hosts the SDK login screens in one activity, swapping fragments into qg_main_content and
 * delegating requests to a LoginPresenter that reports back through the View methods. onCreate
 * either shows a loading state or tries auto-login from the stored last-login info, falling back
 * to the login fragment. Fragment callbacks show a loading indicator and call the presenter, and
 * the results update the screens or toast errors. A successful login runs onLoginSuccess and then
 * checkGuestBindSuggest, which may show an invite, notice or guest-bind screen before reporting
 * state code 1 to the game; exiting reports state code 2.
 */
package com.eldedex.game.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eldedex.game.GameConfig;
import com.eldedex.game.QuickGameManager;
import com.eldedex.game.R;
import com.eldedex.game.http.bean.InitData;
import com.eldedex.game.innerbean.LastLoginInfo;
import com.eldedex.game.model.QGUserHolder;
import com.eldedex.game.mvp.MvpBaseActivity;
import com.eldedex.game.user.BindEmailActivity;
import com.eldedex.game.utils.log.QGLog;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.gamesdk.login.ResetPasswordFragment;
import com.eldedex.game.login2.SessionManager;
import com.gamesdk.login.EventDispatcher;
import com.eldedex.game.login2.ToastHelper;
import com.gamesdk.login.LoginPresenter;
import com.eldedex.game.login2.AppConfig;
import com.eldedex.game.login2.BaseFragment;
import com.eldedex.game.login2.LoginListener;
import com.gamesdk.login.ResetFragment;
import com.gamesdk.login.InviteFragment;
import com.gamesdk.login.AutoLoginDialog;
import com.eldedex.game.login2.EventMessage;
import com.gamesdk.login.ActivityEventListener;
import com.gamesdk.login.FailureHandler;
import com.eldedex.game.login2.BaseFragment2;
import com.eldedex.game.login2.GameTipsFragment;
import com.gamesdk.login.LoginFragmentListener;
import com.eldedex.game.login2.LastLoginHolder;
import com.gamesdk.login.ConfirmListener;
import com.gamesdk.login.LoginStateEvent;
import com.eldedex.game.login2.RegisterFragment;
import com.gamesdk.login.LoginFragmentFactory;
import com.gamesdk.login.UserNoticeDialog;
import com.eldedex.game.login2.CommitSuccessDialogFragment;
import com.eldedex.game.login2.EmailLoginFragment;
import com.eldedex.game.login2.LoginInitializer;

public class HWLoginActivity
        extends MvpBaseActivity<LoginPresenter>
        implements LoginPresenter.View, AutoLoginDialog.Callback,
        LoginFragmentListener, ConfirmListener, LoginListener, ActivityEventListener {

    /**
     * Static, so it is shared across instances; when it is non-empty, a failed account login
     * passes it to FailureHandler.
     */
    public static String extraUrl = "";
    /** The provider of the login in progress (open-type code), set by the login screens. */
    public static String openType = "";
    /**
     * These tags let each getter reuse a fragment the manager still holds instead of creating a
     * duplicate instance.
     */
    private final String loginTag = "TAG_Login";
    private final String bindOneTag = "TAG_Bind_ONE";
    private final String bindTwoTag = "TAG_Bind_TWO";
    private final String resetOneTag = "TAG_Reset_ONE";
    private final String resetTwoTag = "TAG_Reset_TWO";
    private final String guestTag = "TAG_Guest";
    private final String inviteTag = "TAG_Invite";
    private final String registerTag = "TAG_Register";
    /**
     * Overwritten on every getResetPasswordFragment call with the manager's current instance or a
     * new one.
     */
    private ResetPasswordFragment resetPasswordFragment;
    /**
     * Set only by showAutoLoginDialog; while it is null, onLoginSuccess cannot take the submit
     * path and falls through to the guest-bind check.
     */
    private AutoLoginDialog autoLoginDialog;
    /**
     * Read from the autologin intent extra in onCreate; it defaults to true when the extra is
     * absent.
     */
    private boolean autoLoginEnabled = true;

    /**
     * Returns the fragment in the content container, or null before the first replaceFragment.
     */
    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    /**
     * Chooses the post-login screen in order. An account flagged as needing activation goes to the
     * invite screen. Otherwise, when the last open type is not "1", a login whose auth flag is
     * false shows the notice dialog, and an existing auto-login dialog is submitted instead. All
     * other cases fall through to the guest-bind check.
     */
    private void onLoginSuccess() {
        Log.d("GSHWLoginActivity", "request login success");
        dismissLoadingDelayed();
        SessionManager user = SessionManager.INSTANCE;
        if (user.getUserData() != null && user.getUserData().getNeedActive()) {
            replaceFragment(getInviteFragment(), inviteTag);
            // The flag is cleared after routing, so a later success in the same session skips the
            // invite screen.
            user.getUserData().setNeedActive(false);
            return;
        }

        LastLoginInfo info = LastLoginHolder.INSTANCE.getLastLoginInfo();
        String nickname = SessionManager.INSTANCE.getUserData().getUsername();
        // Guests get a localized placeholder name instead of their username.
        if (SessionManager.INSTANCE.getUserData().isGuest()) {
            nickname = getString(R.string.hw_guest_username);
        }
        if (!info.getLastOpenType().equals("1")) {
            if (!info.getAuthLogin()) {
                // Loading is removed right away because the notice dialog takes its place on
                // screen.
                dismissLoading();
                UserNoticeDialog dialog = UserNoticeDialog.create(nickname);
                // 对话框关闭后通知游戏登录完成
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyGameLoginFinished();
                    }
                });
                // The nickname doubles as the dialog's fragment tag.
                dialog.show(getSupportFragmentManager(), nickname);
                return;
            }
            // Returning here leaves the guest-bind check unrun on this path.
            if (autoLoginDialog != null) {
                autoLoginDialog.submit();
                return;
            }
        }
        checkGuestBindSuggest();
    }

    /**
     * For a logged-in guest, CD-key login is checked first and finishes at once even if guest
     * binding is configured. Otherwise, when the product config enables guest binding, any visible
     * auto-login dialog is closed and the bind tips are shown if GameTipsFragment allows. Every
     * other case, non-guests included, notifies the game and finishes.
     */
    private void checkGuestBindSuggest() {
        Log.d("GSHWLoginActivity", "check show Guest Bind Suggest");

        SessionManager user = SessionManager.INSTANCE;
        if (user.isLoggedIn() && user.getUserData().isGuest()
                && InitData.Companion.getShowCDKeyLogin()) {
            notifyGameLoginFinished();
        } else if (user.isLoggedIn() && user.getUserData().isGuest() && user.getInitData().getProductConfig().getGuestShowBind()) {
            if (autoLoginDialog != null && autoLoginDialog.getDialog() != null && autoLoginDialog.getDialog().isShowing()) {
                // dismissAllowingStateLoss avoids an exception if this runs after the state has
                // been saved.
                autoLoginDialog.dismissAllowingStateLoss();
            }
            // display guest suggest
            Fragment guestFragment = getGuestBindFragment();
            if (GameTipsFragment.shouldShowTips(this)) {
                Log.d("GSHWLoginActivity", "go to binding fragment");
                replaceFragment(guestFragment, guestTag);
            } else {
                // Tips suppressed: the guest is treated as done.
                notifyGameLoginFinished();
            }
        } else {
            notifyGameLoginFinished();
        }
    }

    /**
     * Launches the login activity. Passing autologin=false makes tryAutoLogin skip the stored
     * token and show the login form. LoginInitializer.prepareStart runs before startActivity.
     */
    public static void start(Activity context, boolean autologin) {
        Intent intent = new Intent(context, HWLoginActivity.class);
        intent.putExtra("autologin", autologin);
        LoginInitializer.prepareStart();
        context.startActivity(intent);
    }

    /**
     * Silent token path: shows loading and asks the presenter to log in with the stored token. It
     * does nothing once the activity is finishing or destroyed.
     */
    private void loginWithToken(String token) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        showLoading("");
        presenter.autoLogin(token);
    }

    /**
     * Confirm path: shows a dialog holding the stored username and token, with this activity as
     * its callback. The reference is kept so that onLoginSuccess can submit the dialog, and onStop
     * and failure handling can dismiss it.
     */
    private void showAutoLoginDialog(String username, String token) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        QGLog.d("GSHWLoginActivity", "showAutoLogin " + username);
        autoLoginDialog = AutoLoginDialog.newInstance(username, token, this);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        autoLoginDialog.show(tx, "");
    }

    /**
     * Returns to the login form after a failure. Any visible auto-login dialog is closed first so
     * it does not cover the form, then the message is shown as a toast.
     */
    private void showLoginWithMessage(String message) {
        if (autoLoginDialog != null && autoLoginDialog.getDialog() != null && autoLoginDialog.getDialog().isShowing()) {
            autoLoginDialog.dismissAllowingStateLoss();
        }
        replaceFragment(getLoginFragment(), loginTag);
        ToastHelper.INSTANCE.showToast(this, message);
    }

    private void setLoginBackground() {
        // Looks up an optional drawable by name at runtime; getIdentifier returns 0 when the app
        // has none, which keeps the layout's own background.
        int bgRes = getResources().getIdentifier("sdk_login_bg", "drawable", getPackageName());
        if (bgRes != 0) {
            findViewById(R.id.ll_bg).setBackgroundResource(bgRes);
        }
    }

    /**
     * Auto-login runs only when the login config allows it, the intent allowed it and a non-empty
     * token is stored. AppConfig.tokenLoginEnabled then picks the silent token login or the
     * confirm dialog. Every other case shows the login fragment.
     */
    private void tryAutoLogin() {
        QGLog.d("GSHWLoginActivity", "autoLogin " + !GameConfig.getInstance().getLoginConfig().noAutoLogin() + " / " + autoLoginEnabled);
        LoginInitializer.onAutoLoginStart();
        if (!GameConfig.getInstance().getLoginConfig().noAutoLogin() && autoLoginEnabled) {
            LastLoginInfo loginInfo = LastLoginHolder.INSTANCE.getLastLoginInfo();
            String username = loginInfo.getLastUserName();
            String token = loginInfo.getLastAuthToken();
            // Logs only whether the token is empty, never the token itself.
            QGLog.d("GSHWLoginActivity", "loginInfo " + username + " / " + TextUtils.isEmpty(token));
            if (!TextUtils.isEmpty(token)) {
                if (AppConfig.getInstance().tokenLoginEnabled) {
                    loginWithToken(token);
                } else {
                    showAutoLoginDialog(username, token);
                }
                return;
            }
        }

        QGLog.d("GSHWLoginActivity", "showLoginView ");
        LoginInitializer.onLoginViewShown();
        replaceFragment(getLoginFragment(), loginTag);
    }

    @Override
    public void onSendEmailCode(String emailAddr, int codeType) {
        // Like the other input callbacks, this shows loading before calling the presenter; result
        // handlers such as onCodeSent and onSendCodeFailed dismiss it.
        showLoading(getString(R.string.hw_msg_email_code));
        presenter.sendEmailCode(emailAddr, codeType);
    }

    @Override
    public void onLogin(String username, String password) {
        showLoading(getString(R.string.hw_msg_login));
        presenter.login(username, password);
    }

    /**
     * Reuses the tagged instance if one exists. Only a newly created fragment gets the listener,
     * so a reused one keeps its original listener. forceGuestBind is applied on every call and
     * only ever sets hideIgnoreCheckBox to true, never back to false.
     */
    public GameTipsFragment getGuestBindFragment() {
        GameTipsFragment guestFragment = (GameTipsFragment) getSupportFragmentManager().findFragmentByTag(guestTag);
        if (guestFragment == null) {
            guestFragment = GameTipsFragment.newInstance();
            guestFragment.setListener(new GameTipsFragment.TipsListener() {
                @Override
                public void onRegister() {
                    // Reports state code 1 first, then opens the user center and closes this
                    // activity.
                    QGUserHolder userHolder = new QGUserHolder();
                    userHolder.setStateCode(1);
                    GameConfig.getInstance().loginFinishNotifyGame(userHolder);
                    QuickGameManager.getInstance().enterUserCenter(HWLoginActivity.this);
                    finish();
                }

                @Override
                public void onContinue() {
                    notifyGameLoginFinished();
                }

                @Override
                public void onRegisterTomato() {
                    // Goes to email binding only when email login is shown and guest binding is
                    // not forced. That branch neither notifies the game nor finishes; the other
                    // branch behaves like onRegister.
                    if (InitData.Companion.getShowEmailLogin() && !AppConfig.getInstance().forceGuestBind) {
                        BindEmailActivity.start(HWLoginActivity.this);
                    } else {
                        QGUserHolder userHolder = new QGUserHolder();
                        userHolder.setStateCode(1);
                        GameConfig.getInstance().loginFinishNotifyGame(userHolder);
                        QuickGameManager.getInstance().enterUserCenter(HWLoginActivity.this);
                        finish();
                    }
                }
            });
        }
        if (AppConfig.getInstance().forceGuestBind) {
            guestFragment.hideIgnoreCheckBox = true;
        }
        return guestFragment;
    }

    @Override
    public void onResetPassword() {
        replaceFragment(getResetFragment(), resetOneTag);
    }

    @Override
    public void onErrorMessage(String message) {
        ToastHelper.INSTANCE.showToast(this, message);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onGuestLogin() {
        // 游客登录
        showLoading("");
        presenter.guestLogin();
    }

    /**
     * Returns the tagged login fragment if the manager still holds one. Otherwise it creates one
     * from LoginFragmentFactory and sets this activity as its host; a reused instance is not given
     * the host again.
     */
    public BaseFragment2 getLoginFragment() {
        BaseFragment loginFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag(loginTag);
        if (loginFragment == null) {
            loginFragment = LoginFragmentFactory.INSTANCE.create();
            loginFragment.setHost(this);
        }
        return loginFragment;
    }

    public ResetPasswordFragment getResetPasswordFragment() {
        resetPasswordFragment = (ResetPasswordFragment) getSupportFragmentManager()
                .findFragmentByTag(resetTwoTag);
        if (resetPasswordFragment == null)
            resetPasswordFragment = new ResetPasswordFragment();
        return resetPasswordFragment;
    }

    public BaseFragment2 getInviteFragment() {
        InviteFragment inviteFragment = (InviteFragment) getSupportFragmentManager().findFragmentByTag(inviteTag);
        if (inviteFragment == null) {
            inviteFragment = new InviteFragment();
        }
        return inviteFragment;
    }

    /**
     * Shared success exit: reports state code 1 through GameConfig and then finishes. Callers
     * return right after calling it.
     */
    public void notifyGameLoginFinished() {
        Log.d("GSHWLoginActivity", "notify game");
        QGUserHolder userHolder = new QGUserHolder();
        userHolder.setStateCode(1);
        GameConfig.getInstance().loginFinishNotifyGame(userHolder);
        finish();
    }

    @Override
    public void onBackToLogin() {
        replaceFragment(getLoginFragment(), loginTag);
    }

    public BaseFragment2 getResetFragment() {
        ResetFragment resetFragment = (ResetFragment) getSupportFragmentManager()
                .findFragmentByTag(resetOneTag);
        if (resetFragment == null) {
            resetFragment = new ResetFragment();
        }
        return resetFragment;
    }

    @Override
    public void onLoginCompleted() {
        // Sends a completion signal from a fragment through the same routing as a presenter
        // success.
        onLoginSuccess();
    }

    /**
     * Abandoned login: pops one back-stack entry when more than one exists, then finishes and
     * reports state code 2. finish() only schedules the close, so the notification below still
     * runs.
     */
    @Override
    public void onExitLogin() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        finish();
        QGUserHolder userHolder = new QGUserHolder();
        userHolder.setStateCode(2);
        GameConfig.getInstance().loginFinishNotifyGame(userHolder);
    }

    @Override
    public void onLoginWithToken(String token) {
        // Unlike loginWithToken, this shows no loading indicator and has no finishing check.
        presenter.autoLogin(token);
    }

    @Override
    public LoginPresenter createPresenter() {
        // The presenter receives this activity as its View, so its results arrive on the View
        // methods here.
        return new LoginPresenter(this);
    }

    @Override
    public void onRegister() {
        replaceFragment(getRegisterFragment(), registerTag);
    }

    @Override
    public void onVerifyAccount(String account) {
        presenter.checkAccount(account);
    }

    /**
     * A loginType of 10 selects EmailLoginFragment; any other value uses the factory default. The
     * new fragment goes in under the login tag, so getLoginFragment returns it later.
     */
    @Override
    public void showLoginFragment(int loginType) {
        BaseFragment fragment;
        if (loginType == 10) {
            fragment = new EmailLoginFragment();
        } else {
            fragment = LoginFragmentFactory.INSTANCE.createDefault();
        }
        fragment.setHost(this);
        replaceFragment(fragment, loginTag);
    }

    /**
     * Every replacement is pushed onto the back stack, so onPopBackStack and back navigation
     * return to the previous screen. commitAllowingStateLoss lets the commit run after the state
     * has been saved, at the cost of possibly losing the change on restore. Any other exception
     * from the commit is only logged.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        Log.d("GSHWLoginActivity", fragment.getClass().getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.qg_main_content, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("GSHWLoginActivity", "commit fragment ex " + e.getMessage());
        }
    }

    @Override
    public void onLoginFailed(String message) {
        // Unlike onAccountLoginFailed, this switches to the login form as well as showing the
        // message.
        dismissLoading();
        showLoginWithMessage(message);
    }

    /**
     * 验证码发送成功
     *
     * @param account 发送账号
     * @param type    发送验证码所用类型
     */
    @Override
    public void onCodeSent(String account, int type) {
        // Every call broadcasts send_code.success, and only type 4 continues. If the
        // reset-password screen is already showing, a confirmation dialog is shown alone.
        // Otherwise a confirmation is shown and, when it is dismissed, the reset-password screen
        // opens for the account. Exceptions from the dialogs or fragments are turned into a toast.
        dismissLoadingDelayed();
        EventDispatcher.getInstance().post(new EventMessage("send_code.success"));
        if (type == 4) {
            try {
                Fragment currentFragment = currentFragment();
                if (currentFragment instanceof ResetPasswordFragment) {//重置界面
                    CommitSuccessDialogFragment.newInstance()
                            .show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                    return;
                }
                // Loading is also dismissed at once here, on top of the delayed dismissal above,
                // before the dialog appears.
                dismissLoading();
                CommitSuccessDialogFragment.newInstance()
                        .showWithCallback(getSupportFragmentManager(),
                                getString(R.string.hw_msg_send_code_successful),
                                new CommitSuccessDialogFragment.CommitCallback() {
                                    @Override
                                    public void onDismissed() {
                                        // Fetched when the dialog closes so the current instance
                                        // is used; the account comes from the method argument.
                                        resetPasswordFragment = getResetPasswordFragment();
                                        resetPasswordFragment.setAccount(account);
                                        replaceFragment(resetPasswordFragment, resetTwoTag);
                                    }
                                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.INSTANCE.showToast(this, e.getMessage());
            }
        }
    }

    @Override
    public void onSendCodeFailed(String account, int type, String message) {
        // Broadcasts the failure message so listening screens can react, then toasts it.
        dismissLoadingDelayed();
        EventDispatcher.getInstance().post(new EventMessage("send_code.failed", message));
        ToastHelper.INSTANCE.showToast(this, message);
    }

    @Override
    public void onRegisterSubmit(String account, String password, String code, String referralCode) {
        showLoading(getString(R.string.hw_msg_committing));
        presenter.register(account, password, code, referralCode);
    }

    @Override
    public void onResetSubmit(String account, String password, String newPassword, String code) {
        showLoading(getString(R.string.hw_msg_committing));
        presenter.commitReset(account, password, newPassword, code);
    }

    @Override
    public void onThirdPartyLogin(String code, String did, String type, String unionid, String openId) {
        showLoading(getString(R.string.hw_msg_login));
        // The presenter takes openId first, so the argument order differs from this callback's
        // order.
        presenter.thirdPartyLogin(openId, code, did, type, unionid);
    }

    @Override
    public void onLoginReady() {
        // Posting to the main looper runs the guest-bind check on the UI thread after the current
        // call returns, whatever the caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkGuestBindSuggest();
            }
        });
    }

    @Override
    public void onAccountLoginSuccess() {
        Log.d("GSHWLoginActivity", "account login success");
        onLoginSuccess();
    }

    @Override
    public void onAccountLoginFailed(String message) {
        // Stays on the current screen, broadcasts action.login_failed, and hands extraUrl to
        // FailureHandler only when it is set.
        dismissLoadingDelayed();
        Log.w("GSHWLoginActivity", "account login fail " + message);
        ToastHelper.INSTANCE.showToast(this, message);
        EventDispatcher.getInstance().post(new EventMessage("action.login_failed"));
        if (!TextUtils.isEmpty(extraUrl)) {
            FailureHandler.INSTANCE.handle(this, extraUrl);
        }
    }

    public BaseFragment2 getRegisterFragment() {
        RegisterFragment registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentByTag(registerTag);
        if (registerFragment == null) {
            registerFragment = RegisterFragment.Companion.newInstance();
        }
        // Unlike the other getters, this sets needsInit on every call, whether the fragment is
        // reused or new.
        registerFragment.setNeedsInit(true);
        return registerFragment;
    }

    @Override
    public void onPopBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the fragment currently in qg_main_content, if there is one.
        Fragment current = currentFragment();
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LoginInitializer.initialize runs before the layout is inflated.
        LoginInitializer.initialize();
        setContentView(R.layout.qg_activity_main);

        setLoginBackground();

        // If the extra is missing this defaults to true, so a launch without start() still tries
        // auto-login.
        autoLoginEnabled = getIntent().getBooleanExtra("autologin", true);
        String action = getIntent().getStringExtra("action");
        // An action of "loading" only shows the loading indicator and skips tryAutoLogin; a
        // missing or different action starts the login flow.
        if (!TextUtils.isEmpty(action) && action.equals("loading")) {
            Log.d("GSHWLoginActivity", "loading view ");
            showLoading("");
        } else {
            Log.d("GSHWLoginActivity", "start Login");
            tryAutoLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginStateEvent e) {
        // Always ends in a NullPointerException.
        throw null;
    }

    @Override
    protected void onStop() {
        // Closes the auto-login dialog and loading indicator when the activity stops, so neither
        // is left on a stopped screen.
        if (autoLoginDialog != null && autoLoginDialog.getDialog() != null
                && autoLoginDialog.getDialog().isShowing()) {
            autoLoginDialog.dismissAllowingStateLoss();
        }
        dismissLoading();
        super.onStop();
    }
}
