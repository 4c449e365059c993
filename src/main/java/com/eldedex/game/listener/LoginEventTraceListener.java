/*
 * Defines a listener that receives login-flow trace events as enum constants, each with a
 * free-form string parameter. The constants are grouped by path: the general login screen,
 * registration, email, Facebook, Google, guest and automatic login. Each group has start, cancel,
 * failure and success points, and the Facebook and Google paths have separate verify stages.
 */
package com.eldedex.game.listener;

public interface LoginEventTraceListener {
    /**
     * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every
     * constant after it.
     */
    enum LoginEvent {
        // login
        LOGIN_START,
        FIRST_LOGIN_START,
        /**
         * Four numbered sub-steps that sit under FIRST_LOGIN_START.
         */
        FIRST_LOGIN_START_STEP1,
        FIRST_LOGIN_START_STEP2,
        FIRST_LOGIN_START_STEP3,
        FIRST_LOGIN_START_STEP4,
        FREE_LOGIN_START,
        SHOW_LOGIN_VIEW,
        FIRST_SHOW_LOGIN_VIEW,
        CLICK_VIEW_BACK,
        LOGIN_END_WITH_CANCEL,
        LOGIN_END_WITH_SUCCESS,
        LOGIN_END_WITH_FAILED,
        // register
        REGISTER_START,
        REGISTER_FAILED,
        REGISTER_SUCCESS,
        // email
        EMAIL_LOGIN_START,
        EMAIL_LOGIN_END_WITH_FAILED,
        EMAIL_LOGIN_END_WITH_SUCCESS,
        FACEBOOK_LOGIN_START,
        FACEBOOK_LOGIN_END_WITH_CANCEL,
        FACEBOOK_LOGIN_END_WITH_FAILED,
        FACEBOOK_LOGIN_END_WITH_SUCCESS,
        // verify
        FACEBOOK_LOGIN_VERIFY_START,
        FACEBOOK_LOGIN_VERIFY_FAILED,
        FACEBOOK_LOGIN_VERIFY_SUCCESS,
        // google
        GOOGLE_LOGIN_START,
        GOOGLE_LOGIN_END_WITH_CANCEL,
        GOOGLE_LOGIN_END_WITH_FAILED,
        GOOGLE_LOGIN_END_WITH_SUCCESS,
        // verify
        GOOGLE_LOGIN_VERIFY_START,
        GOOGLE_LOGIN_VERIFY_FAILED,
        GOOGLE_LOGIN_VERIFY_SUCCESS,
        // guest
        GUEST_LOGIN_START,
        GUEST_LOGIN_END_WITH_FAILED,
        GUEST_LOGIN_END_WITH_SUCCESS,
        // auto login
        AUTO_LOGIN_START,
        AUTO_LOGIN_FAILED,
        AUTO_LOGIN_SUCCESS
    }

    /**
     * Receives a login event.
     *
     * @param event login event type
     */
    void onEvent(LoginEvent event, String param);
}
