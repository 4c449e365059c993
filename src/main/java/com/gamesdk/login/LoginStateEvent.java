package com.gamesdk.login;

/** A change of the login state. */
public class LoginStateEvent {
}
