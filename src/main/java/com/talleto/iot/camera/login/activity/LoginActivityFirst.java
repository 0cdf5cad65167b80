/*
 * Entry screen offering three paths: sign in with an existing account, register a new one, or
 * continue as a guest. It adds itself to AppManager, which lets LoginActivity close it after a
 * successful login. On creation a privacy agreement dialog appears only if the default time zone
 * is Asia/Shanghai, the user locale's language is "zh" and consent has not been recorded. Refusing
 * closes the screen; accepting records consent so the dialog does not return.
 */
package com.talleto.iot.camera.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.LocaleUtils;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.DataUtil;

import java.util.Locale;
import java.util.TimeZone;

public class LoginActivityFirst extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_first);
        AppManager.addActivity(this);

        // Both the zone and the language must match; with any other combination the dialog is
        // skipped and no consent is recorded.
        Locale locale = LocaleUtils.getUserLocale(this);
        // 获取当前时区的 TimeZone 对象
        TimeZone timeZone = TimeZone.getDefault();
        // 获取当前时区名称
        String timeZoneName = timeZone.getID();
        if (timeZoneName.equals("Asia/Shanghai")) {
           if (!DataUtil.isAgreePrivacyAgreement(this) && locale.getLanguage().equals("zh")) {
                privacyAgreementDialog();
            }
        }


    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    public void oldlogin(View view){
        LoginActivity.start(this);
    }
    public void newlogin(View view){
        // Mode "0" opens the registration flow, the same call LoginActivity makes for register.
        NewRegisterOrBindingActivity.start(this, "0");

    }

    /**
     * Guest mode: the flag set to true here is set back to false by LoginActivity after a
     * successful login.
     */
    public void youkelogin(View view) {
        finish();
        DataUtil.setLoginMode(this, true);
        MainActivity.start(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivityFirst.class);
        // Same flags as LoginActivity.start: an existing instance is reused and anything above it
        // is closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    public void privacyAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivityFirst.this);
        LayoutInflater layoutInflater = LayoutInflater.from(LoginActivityFirst.this);
        View view = layoutInflater.inflate(R.layout.dialog_style1_layout, null);
        TextView title = view.findViewById(R.id.tv_dialog_title);
        TextView content = view.findViewById(R.id.tv_context);
        TextView leftBtn = view.findViewById(R.id.tv_left_btn);
        TextView rightBtn = view.findViewById(R.id.tv_right_btn);

        //修改默认文本
        title.setTextColor(getResources().getColor(R.color.color_373737));
        title.setTextSize(16);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.str_welcome_dialog);

        content.setTextSize(14);
        leftBtn.setText(getString(R.string.privacy_agreement_not_agreent));
        rightBtn.setText(getString(R.string.privacy_agreement_agreent));
        rightBtn.setTextColor(getResources().getColor(R.color.color_373737));


        final Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The dialog is 75% of the screen width wide and 80% of that width tall; on a
        // 1080-pixel-wide screen that is 810 by 648 pixels.
        params.width = (int) (dm.widthPixels * 0.75);
        params.height = (int) (params.width * 0.8);
        window.setAttributes(params);
        dialog.show();
        // The custom view is set after show(), replacing the default content the AlertDialog
        // installs while showing; the transparent background leaves the layout's own shape
        // visible.
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches cannot dismiss it, so the user must choose a button.
        dialog.setCancelable(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // 要显示的文字内容
        ssb.append(getString(R.string.privacy_agreement_dialog_context));
        // 设置点击链接
        ClickableSpan click1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserAgreementActivity.start(LoginActivityFirst.this, 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_theme));//链接颜色
                ds.setUnderlineText(false); // 去除下划线
            }
        };
        // 设置点击链接
        ClickableSpan click2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserAgreementActivity.start(LoginActivityFirst.this, 1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_theme));//链接颜色
                ds.setUnderlineText(false); // 去除下划线
            }
        };

        // Offsets are character positions in the string resource, end exclusive: characters 31 to
        // 36 open document 0 and 38 to 43 open document 1. Editing that text or a translation
        // means moving these offsets, and setSpan throws if the text is shorter than 44
        // characters.
        ssb.setSpan(click1, 31, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(click2, 38, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Without LinkMovementMethod the ClickableSpans receive no clicks; the transparent
        // highlight hides the tap background.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 设置点击后的颜色为透明

        content.setText(ssb);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing records false and closes this screen, so the next launch asks again.
                DataUtil.agreePrivacyAgreement(LoginActivityFirst.this, false);
                finish();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting records consent, so the check in onCreate skips the dialog from then
                // on.
                dialog.dismiss();
                DataUtil.agreePrivacyAgreement(LoginActivityFirst.this, true);
            }
        });


    }

}
