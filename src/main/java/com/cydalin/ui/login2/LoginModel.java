package com.cydalin.ui.login2;

/**
 * Declares no members; all behaviour comes from the account.login LoginModel.
 */
public class LoginModel extends com.cydalin.ui.account.login.LoginModel {
}
