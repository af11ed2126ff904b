package com.cydalin.ui.login2;

/**
 * Declares no members; all behaviour comes from the login package's LoginModel.
 */
public class LoginModel extends com.cydalin.ui.login.LoginModel {
}
