/*
 * Lets the user reset a forgotten password by email, or by phone number with a country calling
 * code. The flow is: enter the account, request a verification code (which starts a 60-second
 * resend countdown), then submit the account, new password and code. Both requests are skipped
 * when DataUtil.getLoginMode is true. A shared TextWatcher enables the send and submit buttons
 * from the current field contents. The isEmailRegister flag and countryCode decide the input type,
 * the hints and which request fields are sent.
 */
package com.talleto.iot.camera.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StatusBarUtil;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

/**
 * 修改密码界面
 * **/
public class PwdResetActivity extends BaseActivity {

	private static final String TAG = "PwdResetActivity";

	private ScrollView scrollView;
	private ClearableEditText etAccount;
	private EditText etPwd;
	private EditText etCode;
	private TextView wTvFindPwdType;
	private TextView tvSubmit;
	private ImageView ivSee;
	private TextView tvCode;
	private TextView tvCountry;
	private View vCountry;

	/**
	 * Holds the running resend countdown, or null when none is running, so that it can be
	 * cancelled before a new one starts.
	 */
	private SendPhoneCodeTimer sendPhoneCodeTimer;
	/**
	 * True means the account field takes an email address and no countryCode is sent; false means
	 * phone mode.
	 */
	private boolean isEmailRegister;    //是否使用邮箱找回密码
	/**
	 * Used only in phone mode; it is shown as "+86" and sent as countryCode until the user picks
	 * another entry.
	 */
	private String countryCode = "86"; //默认中国区号

	public static void start(Context context) {
		Intent starter = new Intent(context, PwdResetActivity.class);
		// SINGLE_TOP together with CLEAR_TOP reuses an existing instance if one is in the task and
		// drops every activity above it, instead of stacking a second reset screen.
		starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(starter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setStatusBarLightMode(this, true);
		setContentView(R.layout.activity_pwd_reset);
		initData();
		initView();
	}


	@Override
	public void initView() {
		findViewById(R.id.img_x).setOnClickListener(onClickListener);
		wTvFindPwdType = (TextView) findViewById(R.id.tv_find_pwd_type);
		wTvFindPwdType.setText(R.string.str_reset_by_mail);
		wTvFindPwdType.setOnClickListener(onClickListener);
		scrollView = (ScrollView) findView(R.id.scrollView);
		etAccount = (ClearableEditText) findView(R.id.et_account);
		etPwd = (EditText) findView(R.id.et_pwd);
		etCode = (EditText) findView(R.id.et_code);

		// The length caps are 50 characters for the account, 16 for the password and 6 for the
		// code; the watcher's minimum password length of 6 applies on top of these.
		etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		etAccount.addTextChangedListener(textWatcher);
		etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		etPwd.addTextChangedListener(textWatcher);
		etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		etCode.addTextChangedListener(textWatcher);

		tvCountry = (TextView) findView(R.id.tv_country);
		tvCountry.setText(String.format("+%s", countryCode));
		tvCountry.setOnClickListener(onClickListener);

		vCountry = (View) findView(R.id.v_country);

		tvCode = (TextView) findView(R.id.tv_send);
		tvCode.setOnClickListener(onClickListener);
		tvCode.setEnabled(false);
		tvSubmit = (TextView) findView(R.id.tv_submit);
		tvSubmit.setOnClickListener(onClickListener);
		ivSee = (ImageView) findView(R.id.iv_see);
		ivSee.setOnClickListener(onClickListener);

		// Prefills the account field with the last saved account, unless that account contains the
		// fixed substring checked here.
		if (!(AccountUtil.getInstance().getHistoryAccount(this).indexOf("o2vc")!=-1)) {
			etAccount.setText(StrUtil.nullToStr(AccountUtil.getInstance().getHistoryAccount(this)));
		}

		// Any UI language other than Chinese starts in email mode, so the labels here mirror the
		// email branch of changeResetWays.
		if (!LocaleUtils.getUserLocale(this).getLanguage().equals("zh")) {
			isEmailRegister = true;
			etAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			etAccount.setHint(R.string.str_email);
			wTvFindPwdType.setText(R.string.str_reset_by_phone);
			tvCountry.setVisibility(View.GONE);
			vCountry.setVisibility(View.GONE);
		}
	}


	@Override
	public void initData() {
		// When the keyboard opens, this scrolls so the focused field sits at least 150dp above it.
		StatusBarUtil.assistActivity(this, new StatusBarUtil.KeyBoardListener() {
			@Override
			public void onKeyboardChange(boolean isShow, int keyboardHeight) {
				if (isShow) {
					View focusView = getWindow().getDecorView().findFocus();
					int[] xy = new int[2];
					focusView.getLocationOnScreen(xy);
					// Example: screen height 1920, keyboard 800 and field top at y=1000 give
					// 120px. At density 3, 150dp is 450px, so the view scrolls down another 330px.
					final int scrollDistance = AppUtil.getScreenHeight(PwdResetActivity.this) - keyboardHeight - xy[1];
					if (scrollDistance < AppUtil.dip2px(PwdResetActivity.this, 150)) {
						// The scroll is posted rather than run directly, so it happens after the
						// layout reacts to the keyboard.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								scrollView.smoothScrollTo(0, scrollView.getScrollY() + AppUtil.dip2px(PwdResetActivity.this, 150) - scrollDistance);
							}
						});
					}
				}
			}
		});
	}


	private void changeResetWays() {
		isEmailRegister = !isEmailRegister;
		// Clearing the field fires the TextWatcher, which disables the send-code button until a
		// new account is typed.
		etAccount.setText("");
		if (isEmailRegister) {
			etAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			etAccount.setHint(R.string.str_email);
			wTvFindPwdType.setText(R.string.str_reset_by_phone);
			tvCountry.setVisibility(View.GONE);
			vCountry.setVisibility(View.GONE);
		} else {
			etAccount.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_NORMAL);
			etAccount.setHint(R.string.str_phone);
			wTvFindPwdType.setText(R.string.str_reset_by_mail);
			tvCountry.setVisibility(View.VISIBLE);
			vCountry.setVisibility(View.VISIBLE);
		}
	}

	private void country() {
		//列表对话框
		new AlertDialog.Builder(this).setTitle(R.string.str_country_tips)
				.setItems(getResources().getStringArray(R.array.country_names), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] countryValues = getResources().getStringArray(R.array.country_values);
						// The country_values array must be index-aligned with country_names,
						// because the tapped row index picks the code.
						countryCode = countryValues[which];
						tvCountry.setText(String.format("+%s", countryValues[which]));
					}
				}).show();
	}


	private void submit() {
		String email = etAccount.getEditableText().toString().toLowerCase();
		String pwd = etPwd.getEditableText().toString().toLowerCase();
		String code = etCode.getEditableText().toString().toLowerCase();
		RequestDataBase requestDataBase = new RequestDataBase(this);
		requestDataBase.put("loginName", email);
		requestDataBase.put("password", pwd);
		// The code is sent as a number converted by StrUtil.nullToInt, not as the raw text.
		requestDataBase.put("code", StrUtil.nullToInt(code));
		if (!isEmailRegister) {
			requestDataBase.put("countryCode", countryCode);
		}
		submit(requestDataBase);
	}

	private void submit(RequestDataBase requestDataBase) {

		DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
		Type type = new TypeToken<BaseVo<UserVo>>() {
		}.getType();
		String url = "https://cam-api.example" + "/api/user/forgotPassword";

		// In this login mode no request is made; the progress dialog is closed and the method
		// returns silently.
		if(DataUtil.getLoginMode(this)){
			DialogMaker.dismissProgressDialog();
			return;
		}

		HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {
			@Override
			public void onSuccess(String url, Object obj) {
				BaseVo result = (BaseVo) obj;
				// Only a body code of 200 counts as success; any other code shows the server
				// message and leaves the screen open for a retry.
				if (200 == result.getCode()) {
					finish();
					ToastUtil.showToast(PwdResetActivity.this, R.string.str_pwd_reset_success);
				} else {
					DialogMaker.dismissProgressDialog();
					ToastUtil.showToast(PwdResetActivity.this, result.getMessage());
				}
			}

			@Override
			public void onError(String url, Exception e) {
				DialogMaker.dismissProgressDialog();
				ToastUtil.showToast(PwdResetActivity.this, R.string.str_pwd_reset_failure);
			}
		});
	}

	private void sendCode() {

		String email = etAccount.getEditableText().toString().toLowerCase();
		RequestDataBase requestDataBase = new RequestDataBase(this);
		requestDataBase.put("loginName", email);
		// loginType is 1 for email and 0 for phone. codeType is fixed at 1 for this reset flow.
		requestDataBase.put("loginType", isEmailRegister ? 1 : 0);
		if (!isEmailRegister) {
			requestDataBase.put("countryCode", countryCode);
		}
		requestDataBase.put("codeType", 1);

		DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
		Type type = new TypeToken<BaseVo>() {
		}.getType();
		String url = "https://cam-api.example" + "/api/user/code";

		if(DataUtil.getLoginMode(this)){
			DialogMaker.dismissProgressDialog();
			return;
		}

		HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {
			@Override
			public void onSuccess(String url, Object obj) {
				DialogMaker.dismissProgressDialog();
				BaseVo result = (BaseVo) obj;
				if (200 == result.getCode()) {
					// The countdown starts only after the server accepts the request, so a failed
					// send leaves the button usable.
					startSendPhoneCodeTimer();
					ToastUtil.showToast(PwdResetActivity.this, getString(R.string.str_code_send_success));
				} else {
					ToastUtil.showToast(PwdResetActivity.this, result.getMessage());
				}
			}

			@Override
			public void onError(String url, Exception e) {
				DialogMaker.dismissProgressDialog();
				ToastUtil.showToast(PwdResetActivity.this, getString(R.string.str_code_send_failure));
			}
		});
	}


	private void startSendPhoneCodeTimer() {
		// Cancelling first stops two timers from writing to tvCode at the same time.
		cancelSendPhoneCodeTimer();
		// Runs for 60 seconds with one tick per second.
		sendPhoneCodeTimer = new SendPhoneCodeTimer(60 * 1000, 1000);
		sendPhoneCodeTimer.start();

		tvCode.setTextColor(getResources().getColor(R.color.color_aaaaaa));
		tvCode.setEnabled(false);
	}

	private void cancelSendPhoneCodeTimer() {
		if (sendPhoneCodeTimer != null) {
			sendPhoneCodeTimer.cancel();
			sendPhoneCodeTimer = null;
		}
	}

	private class SendPhoneCodeTimer extends CountDownTimer {

		public SendPhoneCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies before the division, which is harmless for values below 60000. For
			// example, 59400 ms shows 59; a tick below 1000 ms gives 0 and leaves the text
			// unchanged.
			int during = (int) millisUntilFinished / 1000;
			if (during > 0) {
				tvCode.setTextColor(getResources().getColor(R.color.color_aaaaaa));
				tvCode.setText(String.format(getString(R.string.str_send_phone_code_during), during));
			}
		}

		@Override
		public void onFinish() {
			// Re-enables sending and restores the theme colour with the "resend" label.
			tvCode.setEnabled(true);
			tvCode.setTextColor(getResources().getColor(R.color.color_theme));
			tvCode.setText(getString(R.string.str_resend));
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				//返回
				case R.id.img_x:
					onBackPressed();
					break;
				//选择国家区号
				case R.id.tv_country:
					country();
					break;
				//切换账户类型
				case R.id.tv_find_pwd_type:
					changeResetWays();
					break;
				//发送验证码
				case R.id.tv_send:
					sendCode();
					break;
				//提交
				case R.id.tv_submit:
					submit();
					break;
				//是否查看密码
				case R.id.iv_see:
					// The selected state tracks visibility: selected shows plain text, unselected
					// masks the password.
					ivSee.setSelected(!ivSee.isSelected());
					if (ivSee.isSelected()) {
						etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					// Swapping the transformation method can move the cursor, so it is put back at
					// the end of the text.
					etPwd.setSelection(etPwd.getText().length());
					break;
				default:
					break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Submit is disabled first and enabled only when the account has a non-space
			// character, the password has at least 6 non-space characters, and the code is not
			// empty.
			tvSubmit.setEnabled(false);
			boolean isEnable = (etAccount.getText().toString().replace(" ", "").length() > 0)
					&& (etPwd.getText().toString().replace(" ", "").length() >= 6)
					&& (etCode.getText().length() > 0);
			if (isEnable) {
				tvSubmit.setEnabled(true);
			}

			// The send-code button's enabled state and colour depend only on whether the account
			// contains any non-space character.
			tvCode.setEnabled(etAccount.getText().toString().replace(" ", "").trim().length() > 0);
			if (etAccount.getText().toString().replace(" ", "").trim().length() > 0) {
				tvCode.setTextColor(getResources().getColor(R.color.color_theme));
			} else {
				tvCode.setTextColor(getResources().getColor(R.color.color_aaaaaa));
			}

		}
	};
}
