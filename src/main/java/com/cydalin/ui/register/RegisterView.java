/*
 * Callbacks the registration presenter uses to drive the screen. The error methods take integer
 * codes whose meanings the presenter assigns and the implementing fragment turns into messages.
 */
package com.cydalin.ui.register;

import app.base.ContextProvider;

import com.cydalin.spotmau.family.bean.FamilyInfo;

import java.util.List;

public interface RegisterView extends ContextProvider<RegisterPresenter> {

  /** 显示获取验证码提示并禁用获取按钮 */
  void showGetCodeButton();

  /** 重置验证码按钮 */
  void resetCountdown();

  /** 显示注册中状态 */
  void showLoading();

  void showFamilyInfo(FamilyInfo familyInfo);

  void showFamilyList(List<FamilyInfo> familyInfoList);

  void showLoginError(int errCode);

  void showGetCodeError(int errCode);

  void showRegisterError(int errCode);

  void updateCountdown(int second);

  void showLoginLoading();
}
