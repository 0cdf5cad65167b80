/*
 * Base activity that applies the saved app language when it is created, falling back to English
 * for any language other than English, Chinese or Japanese. It also gives subclasses one
 * main-thread Handler, a typed findViewById and soft keyboard show/hide.
 */
package com.syveren.common.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syveren.common.util.LocaleUtils;

import java.util.Locale;

/**
 * @ClassName: BaseActivity
 * @Description: 封装Activity做公用实现的base类；子类在onCreate中自行调用initView/initData<br>
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so every subclass instance shares this one main-looper Handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after the framework's onCreate, so resources loaded later in the subclass's
        // onCreate use the chosen locale.
        setLanguage();
    }

    /**
     * 应用用户保存的语言(仅支持 en/zh/ja，其他为英文)
     */
    public void setLanguage() {
        Locale locale = LocaleUtils.getUserLocale(this);
        String language = locale.getLanguage();
        // Only the language is checked, so a Chinese locale keeps its region while, for example,
        // German becomes English.
        if (!"en".equals(language) && !"zh".equals(language) && !"ja".equals(language)) {
            locale = LocaleUtils.LOCALE_ENGLISH;
        }
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    protected <T extends View> T findView(int id) {
        // Unchecked cast; a view of another type fails with ClassCastException where the caller
        // assigns it.
        return (T) findViewById(id);
    }

    protected final Handler getHandler() {
        return handler;
    }

    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = getCurrentFocus();
        if (isShow) {
            if (view != null) {
                // Showing needs a focused view; with nothing focused, the call does nothing.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            // Hiding falls back to the decor view's window token when nothing has focus.
            View target = view != null ? view : getWindow().getDecorView();
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
