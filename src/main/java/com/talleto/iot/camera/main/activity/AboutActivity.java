/*
 * Shows an about screen with a title, the app version text and a list whose two selectable rows
 * open the user agreement screen in mode 0 or 1. onCreate fills the shared items list in initData
 * before initView builds the SelectionAdapter over it. Row clicks look up the row in items by
 * position and switch on its id. setLanguage picks a locale, narrows it to English, Chinese or
 * Japanese, and applies it to the resources.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.login.activity.UserAgreementActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends BaseActivity {

    private SelectionAdapter selectionAdapter;
    private RecyclerView recyclerView;
    private static final String TAG = "AboutActivity";

    private final int TAG_VERSION = 1;
    /**
     * Ids given to the list rows and matched in onItemClick; as final ints set from literals they
     * are constant expressions, which the switch cases need.
     */
    private final int SERVER_PROTOCOL = 2;
    private final int PRIVACY_POLICY = 3;

    /**
     * Set by setLanguage and holds the locale it last applied.
     */
    private Locale _UserLocale;

    /**
     * Launches this screen with four update-related strings as extras. CLEAR_TOP with SINGLE_TOP
     * reuses an instance already on the back stack and clears the screens above it, instead of
     * stacking a second copy.
     */
    public static void start(Context context, String isUpdate, String versionCode, String downUrl, String downContext) {
        Intent starter = new Intent(context, AboutActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("IS_UPDATE", isUpdate);
        starter.putExtra("VERSION_CODE", versionCode);
        starter.putExtra("DOWNLOAD_URL", downUrl);
        starter.putExtra("DOWNLOAD_CONTEXT", downContext);
        context.startActivity(starter);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initData must run first so the adapter made in initView is built over an already filled
        // list.
        initData();
        initView();
    }

    @Override
    public void initView() {

        ((TextView) findView(R.id.tv_title)).setText(R.string.str_about);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        TextView tvAppName = (TextView) findViewById(R.id.tv_name);
        String info = getString(R.string.str_version_info);
        // String.format fills the format specifier in str_version_info with the version name from
        // AppUtil.
        tvAppName.setText(String.format(info, AppUtil.getVerName()));
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    /**
     * Rows shown by the adapter. onItemClick indexes this list directly, so its order must match
     * the adapter positions.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    @Override
    public void initData() {
        // Cleared first so a repeat call does not double the rows. The list ends up with four
        // entries: agreement row, line, policy row, line; positions 0 and 2 are the selectable
        // ones.
        items.clear();
        SelectionTemplate serverProtocol = new SelectionTemplate(SERVER_PROTOCOL, getString(R.string.server_protocol), "", true);
        items.add(serverProtocol);
        items.add(SelectionTemplate.addLine());
        SelectionTemplate privacyPolicy = new SelectionTemplate(PRIVACY_POLICY, getString(R.string.privacy_policy), "", true);
        items.add(privacyPolicy);
        items.add(SelectionTemplate.addLine());
    }

    /**
     * Returns this package's versionCode from PackageManager, or 0 when the lookup throws (the
     * stack trace is printed).
     */
    public static int getVersion(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_left) {
                finish();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: position 2 gives the policy row with id 3, which opens
            // UserAgreementActivity with 1; an id with no matching case does nothing.
            SelectionTemplate selectionTemplate = items.get(position);
            switch (selectionTemplate.getId()) {
                case SERVER_PROTOCOL:
                    UserAgreementActivity.start(AboutActivity.this, 0);
                    break;
                case PRIVACY_POLICY:
                    UserAgreementActivity.start(AboutActivity.this, 1);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void setLanguage() {
        Resources res = getResources();
        Configuration configuration = res.getConfiguration();
        _UserLocale = LocaleUtils.getUserLocale(this);

        if (_UserLocale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _UserLocale = getResources().getConfiguration().getLocales().get(0);
            } else {
                _UserLocale = getResources().getConfiguration().locale;
            }

        } else {
            // Below API 17 the configuration gets English here, but the setLocale call after the
            // language check sets the chosen locale again on every path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(_UserLocale);
            } else
                configuration.locale = Locale.ENGLISH;
        }
        if (!_UserLocale.getLanguage().equals("en") && !_UserLocale.getLanguage().equals("zh")
                && !_UserLocale.getLanguage().equals("ja"))
            _UserLocale = LocaleUtils.LOCALE_ENGLISH;
        configuration.setLocale(_UserLocale);

        res.updateConfiguration(configuration, res.getDisplayMetrics());
        LocaleUtils.updateLocale(this, _UserLocale);
    }

}
