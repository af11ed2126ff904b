/*
 * Android registration screen: it collects an account (phone or email), a verification code and a
 * password, passes taps to the presenter, and turns the presenter's integer result codes into
 * toasts. Text watchers keep the clear icons and the register button's enabled state in step with
 * the fields and the agreement checkbox, so updateRegisterButton has to run after any change to
 * those inputs. The presenter drives the get-code countdown through updateCountdown and
 * resetCountdown. After the post-registration login succeeds, it hands over family data, and the
 * fragment saves that data before it navigates away.
 */
package com.cydalin.ui.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.adapter.CustomGetVerCodeTextView;

import java.lang.ref.WeakReference;
import java.util.List;

public class RegisterFragment extends BaseMvpFragment<RegisterPresenter>
    implements RegisterView, View.OnClickListener {

  private EditText mobileEdit;
  private EditText codeEdit;
  private EditText pwdEdit;
  private TextView toLoginView;

  private TextView emptyView;
  private Button bindButton;
  private ImageView pwdClearIcon;
  private ImageView phoneClearIcon;
  private ImageView pwdEyeIcon;

  /**
   * Gets its enabled state from updateGetCodeState, and its countdown text from startCountdown,
   * which the presenter drives.
   */
  private CustomGetVerCodeTextView getCodeView;
  /**
   * Its selected state doubles as "agreement accepted", and updateRegisterButton requires it
   * before it enables registration.
   */
  private ImageView checkIcon; // 协议勾选框
  private TextView protocolView; // 服务协议

  /**
   * A selected eye icon means plain text. The drawable is swapped together with the transformation
   * so the icon always matches what the field shows.
   */
  private void setPwdVisible(boolean visible) {
    if (visible) {
      pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

      pwdEyeIcon.setImageResource(R.drawable.share_visible_n);
    } else {
      pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
      pwdEyeIcon.setImageResource(R.drawable.share_invisible_p);
    }

    // Puts the cursor back at the end of the text after the transformation change. The length
    // guard skips this when the field is empty.
    if (pwdEdit.getText().length() > 0) {
      pwdEdit.setSelection(pwdEdit.length());
    }
  }

  /**
   * Enables registration only when all three fields are non-empty and the agreement is checked.
   * For example, with every field filled but the checkbox cleared, the button stays disabled. Each
   * field watcher and the checkbox listener call this, and so does the end of initView.
   */
  private void updateRegisterButton() {
    if (StringUtils.isEmpty(pwdEdit.getText().toString())
        || StringUtils.isEmpty(codeEdit.getText().toString())
        || StringUtils.isEmpty(mobileEdit.getText().toString())
        || !checkIcon.isSelected()) {
      bindButton.setEnabled(false);
    } else {
      bindButton.setEnabled(true);
    }
  }

  /**
   * Leaves the enable state alone whenever the label contains a lowercase "s", so a running
   * countdown is not overridden. Otherwise the button is enabled exactly when the account field
   * has text.
   */
  private void updateGetCodeState() {
    //如果文本是发送状态, 则不改变
    if (getCodeView.getText() != null && getCodeView.getText().toString().contains("s")) return;
    if (StringUtils.isEmpty(mobileEdit.getText().toString())) {
      getCodeView.setEnableState(false);
    } else {
      getCodeView.setEnableState(true);
    }
  }

  /**
   * Shows the get-code progress message and disables the button. It stays disabled until
   * showGetCodeError re-enables it.
   */
  @Override
  public void showGetCodeButton() {
    showLoadingMessage(R.string.register_get_vercode);
    setGetCodeEnabled(false);
  }

  /**
   * Passes -1 with finished=true so the get-code view ends its countdown.
   */
  @Override
  public void resetCountdown() {
    startCountdown(-1, true);
  }

  @Override
  public void showLoading() {
    showLoadingMessage(R.string.register_loading);
  }

  /**
   * Does nothing if initView has not yet bound the view.
   */
  public void setGetCodeEnabled(boolean enable) {
    if (getCodeView != null) {
      getCodeView.setClickEnable(enable);
    }
  }

  /**
   * Every result hides loading and re-enables the get-code button first, then picks a toast. Codes
   * 0 and 1 are the presenter's success results (email and phone respectively), and the negative
   * codes are validation or network failures. Any other value, such as the -7 the presenter sends
   * for a failed request, gets the generic failure toast.
   */
  @Override
  public void showGetCodeError(int code) {
    hideLoading();
    setGetCodeEnabled(true);
    switch (code) {
      case -1:
        {
          showToastResource(R.string.network_error);

          break;
        }
      case 0:
        {
          showToastResource(R.string.getcode_success_email);

          break;
        }
      case 1:
        {
          showToastResource(R.string.getcode_success_phone);

          break;
        }
      case -2:
        {
          showToastResource(R.string.login_inputname);

          break;
        } // 没有帐号
      case -3:
        {
          showToastResource(R.string.userregister_account_long);

          break;
        } // 帐号长度不正确
      case -4:
        {
          showToastResource(R.string.modify_email_error);

          break;
        } // 必须为邮箱
      case -5:
        {
          showToastResource(R.string.userregister_account_error);

          break;
        } // 必须为手机号
      case -6:
        {
          showToastResource(R.string.register_account_already);

          break;
        } // 帐号已注册
      default:
        {
          showToastResource(R.string.userregister_getcode_failed);
        }
    }
  }

  /**
   * Code 0 is what the presenter sends on success: loading is hidden and no toast appears. Codes
   * -8 and -9 share one message. -12 and any unlisted code get the generic registration error.
   */
  @Override
  public void showRegisterError(int code) {
    hideLoading();
    switch (code) {
      case -1:
        {
          showToastResource(R.string.network_error);

          break;
        }
      case 0:
        {
          break;
        }
      case -2:
        {
          showToastResource(R.string.login_inputname);

          break;
        } // 没有帐号
      case -3:
        {
          showToastResource(R.string.userregister_account_long);

          break;
        } // 帐号长度不正确
      case -4:
        {
          showToastResource(R.string.modify_email_error);

          break;
        } // 必须为邮箱
      case -5:
        {
          showToastResource(R.string.userregister_account_error);

          break;
        } // 必须为手机号
      case -6:
        {
          showToastResource(R.string.register_vercode);

          break;
        } // 验证码不能为空
      case -7:
        {
          showToastResource(R.string.register_inputpwd);

          break;
        } // 密码不能为空
      case -8:
        {
          showToastResource(R.string.modify_pwd_pwderror);

          break;
        } //  密码长度不正确
      case -9:
        {
          showToastResource(R.string.modify_pwd_pwderror);

          break;
        }
      case -11:
        {
          showToastResource(R.string.register_account_already);

          break;
        } // 帐号已注册
      case -10:
        {
          showToastResource(R.string.register_vercode_error);

          break;
        } // 验证码错误
      default:
        {
          showToastResource(R.string.register_error);
        }
    }
  }

  /**
   * Clickable region of the agreement text that opens one agreement URL inside the app.
   */
  private static class AgreementSpan extends ClickableSpan {
    /**
     * A weak reference, so a span held by the TextView does not keep the activity reachable.
     */
    private WeakReference<Activity> activityRef;
    private String url;

    public AgreementSpan(Activity activity, String url) {
      activityRef = new WeakReference<>(activity);
      this.url = url;
    }

    @Override
    public void onClick(View widget) {
      // If the activity is gone, the tap is ignored.
      if (activityRef.get() != null) {
        AppNavigator.openUrlInApp(activityRef.get(), this.url);
      }
    }

    /**
     * super is not called, so only the underline is applied and the default link colour is not.
     * The span keeps the view's own text colour.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
      paint.setUnderlineText(true);
    }
  }

  /**
   * Click handler for the clear icons, the eye icon, the get-code label, the to-login link and the
   * register button. The checkbox has its own listener in initView.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_register_pwdclear:
        {
          {
            pwdEdit.setText("");
            break;
          }
        }
      case R.id.iv_register_phoneclear:
        {
          {
            mobileEdit.setText("");
            break;
          }
        }
      case R.id.iv_register_pwdeye:
        {
          {
            pwdEyeIcon.setSelected(!pwdEyeIcon.isSelected());
            // The toggled selected state is passed straight through, because selected means
            // visible.
            setPwdVisible(pwdEyeIcon.isSelected());
            break;
          }
        }
      case R.id.tv_register_getcode:
        {
          // The presenter validates the account and may resume an earlier countdown instead of
          // sending a new code.
          presenter.requestVerCode(mobileEdit.getText().toString());
          break;
        }
      case R.id.tv_register_tologin:
        {
          // Switching to login only works when the host is a UserLoginActivity; any other host
          // ignores the tap.
          if (getHostActivity() instanceof UserLoginActivity) {
            ((UserLoginActivity) getHostActivity()).switchToLogin();
          }

          break;
        }
      case R.id.btn_register_bind:
        {
          // Arguments go in the order account, code, password, which matches
          // RegisterPresenter.register.
          presenter.register(
              mobileEdit.getText().toString(),
              codeEdit.getText().toString(),
              pwdEdit.getText().toString());
          break;
        }
    }
  }

  /**
   * Forwards the remaining whole seconds with finished=false. For example, 42 becomes
   * startCountdown(42, false).
   */
  @Override
  public void updateCountdown(int second) {
    startCountdown(second, false);
  }

  /**
   * The empty view is optional in the layout, so both visibility methods tolerate its absence.
   */
  public void hideEmptyView() {
    if (emptyView != null) {
      emptyView.setVisibility(View.GONE);
    }
  }

  public void showEmptyView() {
    if (emptyView != null) {
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Progress message shown during the automatic login that follows a successful registration.
   */
  @Override
  public void showLoginLoading() {
    showLoadingMessage(R.string.userlogin_ing_wait);
  }

  @Override
  public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the caller adds the returned view to the container.
    return inflater.inflate(R.layout.register_layout, container, false);
  }

  /**
   * Binds every view and wires the listeners. The closing updateRegisterButton call sets the
   * initial button state, since the watchers fire only on later text changes.
   */
  @Override
  protected void initView(View v) {
    mobileEdit = (EditText) v.findViewById(R.id.et_register_mobile);
    codeEdit = (EditText) v.findViewById(R.id.et_register_code);
    pwdEdit = (EditText) v.findViewById(R.id.et_register_pwd);
    pwdClearIcon = (ImageView) v.findViewById(R.id.iv_register_pwdclear);
    phoneClearIcon = (ImageView) v.findViewById(R.id.iv_register_phoneclear);
    pwdEyeIcon = (ImageView) v.findViewById(R.id.iv_register_pwdeye);
    checkIcon = (ImageView) v.findViewById(R.id.iv_register_check);
    protocolView = (TextView) v.findViewById(R.id.iv_register_protocol);

    emptyView = (TextView) v.findViewById(R.id.empty);
    // The agreement text is wrapped so the three clickable spans can be attached to it.
    SpannableString string = new SpannableString(protocolView.getText());
    // The offsets are fixed: characters 11–14, 18–21 and 25–28, each four characters long because
    // the end index is exclusive. They must line up with the agreement titles in the layout's
    // text, so changing that string means updating these numbers. Each span's URL comes from the
    // app config.
    string.setSpan(
        new AgreementSpan(getHostActivity(), App.getInstance().getConfig().getFirstProtocolUrl()), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    string.setSpan(
        new AgreementSpan(getHostActivity(), App.getInstance().getConfig().getSecondProtocolUrl()), 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    string.setSpan(
        new AgreementSpan(getHostActivity(), App.getInstance().getConfig().getThirdProtocolUrl()), 25, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A highlight colour of 0 is transparent, so tapping a span shows no background flash.
    protocolView.setHighlightColor(0);
    protocolView.setText(string, TextView.BufferType.SPANNABLE);
    // Without LinkMovementMethod, touches on the text would never reach the ClickableSpans.
    protocolView.setMovementMethod(LinkMovementMethod.getInstance());
    checkIcon.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The checkbox toggles itself, then rechecks the register button, because the
            // agreement is one of its conditions.
            checkIcon.setSelected(!checkIcon.isSelected());
            updateRegisterButton();
          }
        });
    // Starts checked, so the agreement counts as accepted until the user clears it.
    checkIcon.setSelected(true);

    // 密码编辑内容
    pwdEdit.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            // The clear icon shows only while the password field has text.
            if (s != null && s.length() > 0) {
              pwdClearIcon.setVisibility(View.VISIBLE);
            } else {
              pwdClearIcon.setVisibility(View.GONE);
            }
            updateRegisterButton();
          }
        });

    // 密码输入框焦点改变事件
    pwdEdit.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {

          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            // The icon shows only when the field is focused and non-empty, so moving focus
            // elsewhere hides it even when text remains.
            if (hasFocus
                && !StringUtils.isEmpty(pwdEdit.getText().toString())) {
              pwdClearIcon.setVisibility(View.VISIBLE);
            } else {
              pwdClearIcon.setVisibility(View.GONE);
            }
          }
        });

    mobileEdit.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            if (s != null && s.length() > 0) {
              phoneClearIcon.setVisibility(View.VISIBLE);
            } else {
              phoneClearIcon.setVisibility(View.GONE);
            }
            updateRegisterButton();
            // The account field also controls whether a code can be requested.
            updateGetCodeState();
          }
        });

    mobileEdit.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {

          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus
                && !StringUtils.isEmpty(mobileEdit.getText().toString())) {
              phoneClearIcon.setVisibility(View.VISIBLE);
            } else {
              phoneClearIcon.setVisibility(View.GONE);
            }
          }
        });

    codeEdit.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            // The code field affects only the register button; it has no clear icon.
            updateRegisterButton();
          }
        });

    pwdClearIcon.setOnClickListener(this);
    phoneClearIcon.setOnClickListener(this);
    pwdEyeIcon.setOnClickListener(this);

    getCodeView = (CustomGetVerCodeTextView) v.findViewById(R.id.tv_register_getcode);
    getCodeView.setOnClickListener(this);
    toLoginView = (TextView) v.findViewById(R.id.tv_register_tologin);
    toLoginView.setOnClickListener(this);
    bindButton = (Button) v.findViewById(R.id.btn_register_bind);
    bindButton.setOnClickListener(this);
    // Starts disabled because the account field is empty. After that, updateGetCodeState controls
    // it through setEnableState.
    getCodeView.setEnabled(false);
    updateRegisterButton();
  }

  /**
   * Code 0 hides loading with no toast. Codes -1 and -4 both show the network error. -6, -7 and
   * -14, which the presenter can send, fall through to the generic login failure.
   */
  @Override
  public void showLoginError(int code) {
    hideLoading();
    switch (code) {
      case -1:
        {
          showToastResource(R.string.network_error);

          break;
        }
      case 0:
        break;
      case -5:
        {
          showToastResource(R.string.userlogin_user_frozen);

          break;
        }
      case -4:
        {
          showToastResource(R.string.network_error);

          break;
        }
      case -3:
        {
          showToastResource(R.string.userlogin_timeout);

          break;
        }
      case -2:
        {
          showToastResource(R.string.userlogin_account_orpwd_error);

          break;
        }
      default:
        {
          showToastResource(R.string.userlogin_login_failed);
        }
    }
  }

  @Override
  protected RegisterPresenter createPresenter() {
    // Each fragment gets its own presenter, backed by a new model.
    return new RegisterPresenterImpl(this, new RegisterModel());
  }

  public void startCountdown(long millis, boolean finished) {
    // Only updates the label while it is visible. The value and the finished flag are forwarded as
    // given, for example (-1, true) from resetCountdown.
    if (getCodeView != null && !(getCodeView.getVisibility() != View.VISIBLE)) {
      getCodeView.updateCountdown(millis, finished);
    }
  }

  @Override
  public void showFamilyInfo(FamilyInfo familyInfo) {
    // The family is saved before the main screen opens. Finishing the host then closes the
    // registration screen.
    FamilyStorage.saveFamilyInfo(familyInfo);
    if (getHostActivity() != null) {
      AppNavigator.openMain(getHostActivity());
      getHostActivity().finish();
    }
  }

  @Override
  public void showFamilyList(List<FamilyInfo> familyInfoList) {
    // An empty FamilyInfo is stored in place of any previous one before the selection screen
    // opens. The final argument is true when the list is null or empty: 0 items gives true, 3
    // gives false. The host is not finished here.
    FamilyStorage.saveFamilyInfo(new FamilyInfo());
    if (getHostActivity() != null) {
      AppNavigator.openFamilySelect(
          getHostActivity(), 1, familyInfoList == null || familyInfoList.size() < 1);
    }
  }
}
