/*
 * Shows a three-page swipeable intro with a sliding highlight dot and per-page captions, then
 * sends the user to the main screen or the login flow. onCreate calls initView, which binds views,
 * calls initData to inflate the pages and wire the next button, and may open a privacy dialog. It
 * then attaches the pager adapter, builds the gray dots and hooks the layout and page listeners in
 * moveDots. The current page drives the highlight dot's left margin, the caption text and whether
 * the next button shows. The privacy dialog stores the user's choice through DataUtil and closes
 * the activity on refusal.
 */
package com.talleto.iot.camera.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.LocaleUtils;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.login.activity.LoginActivityFirst;
import com.talleto.iot.camera.login.activity.UserAgreementActivity;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.view.viewpager.DepthPageTransformer;
import com.talleto.iot.camera.view.viewpager.ViewPagerAdatper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GuideActivity extends BaseActivity {

    private ViewPager mIn_vp;
    private LinearLayout mIn_ll;
    private List<View> mViewList;
    private ImageView mOne_dot;
    private ImageView mTwo_dot;
    private ImageView mThree_dot;
    private ImageView mLight_dots;
    /**
     * Pixel gap between the left edges of the first two gray dots; it stays 0 until the first
     * global layout pass measures it, so early scroll callbacks leave the highlight dot at margin
     * 0.
     */
    private int mDistance;
    private Button wBtnNext;
    private RelativeLayout wRlNext;
    private ImageView wImGuideOne;
    private ImageView wImGuideTwo;
    private ImageView wImGuideThree;
    private TextView wGuideContext;
    private TextView wGuideContext1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // initView must run before the adapter is set, because initData inside it fills mViewList.
        initView();
        mIn_vp.setAdapter(new ViewPagerAdatper(mViewList));
        // addDots must run before moveDots, whose layout callback reads children 0 and 1 of
        // mIn_ll.
        addDots();
        moveDots();

        //配置viewpager的动画切换
        mIn_vp.setPageTransformer(true,new DepthPageTransformer());
    }


    @Override
    public void initView() {
        mIn_vp = (ViewPager) findViewById(R.id.in_viewpager);
        mIn_ll = (LinearLayout) findViewById(R.id.in_ll);
        mLight_dots = (ImageView) findViewById(R.id.iv_light_dots);
        // wBtnNext is bound before initData runs, so the click listener set there is attached to a
        // non-null button.
        wBtnNext = (Button) findViewById(R.id.bt_next);
        wRlNext = (RelativeLayout) findViewById(R.id.rl_next);
        wGuideContext = (TextView)findViewById(R.id.guide_context);
        wGuideContext1 = (TextView)findViewById(R.id.guide_context1);

        initData();

        Locale locale = LocaleUtils.getUserLocale(this);

        // The privacy dialog opens only when all three checks pass: the device default time zone
        // ID is exactly "Asia/Shanghai", no agreement has been stored, and the user locale
        // language is "zh".
        if (TimeZone.getDefault().getID().equals("Asia/Shanghai")&&!DataUtil.isAgreePrivacyAgreement(this)){
            if (locale.getLanguage().equals("zh"))
            privacyAgreementDialog();
        }
    }

    @Override
    public void initData() {

        // The order of this list is the page order, and the switch in onPageScrolled and the
        // position 2 check in onPageSelected assume exactly these three pages.
        mViewList = new ArrayList<>();

        LayoutInflater from = getLayoutInflater();
        from = LayoutInflater.from(this);
        View inflate1 = from.inflate(R.layout.we_indicator1, null);
        View inflate2 = from.inflate(R.layout.we_indicator2, null);
        View inflate3 = from.inflate(R.layout.we_indicator3, null);
        mViewList.add(inflate1);
        mViewList.add(inflate2);
        mViewList.add(inflate3);

        wImGuideOne = (ImageView) inflate1.findViewById(R.id.im_guide_one);
        wImGuideTwo = (ImageView) inflate2.findViewById(R.id.im_guide_two);
        wImGuideThree = (ImageView) inflate3.findViewById(R.id.im_guide_three);

        // Each page image is loaded through Glide with caching turned off, so it is decoded again
        // every time it loads.
        lodGif(wImGuideOne, R.drawable.im_guide_1);
        lodGif(wImGuideTwo, R.drawable.im_guide_2);
        lodGif(wImGuideThree, R.drawable.im_guide_3);

        wBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a signed-in user to MainActivity and anyone else to LoginActivityFirst;
                // both paths then store the once-guide flag as false and finish, which removes
                // this activity from the back stack.
                if (AccountUtil.getInstance().isLogin(GuideActivity.this)) {
                    Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GuideActivity.this, LoginActivityFirst.class);
                    startActivity(intent);
                }
                DataUtil.saveOnceGudie(GuideActivity.this, false);
                finish();
            }
        });

    }

    private void moveDots() {
        // Dot positions are only known after layout, so the spacing is read in a one-shot global
        // layout listener that removes itself after its first call.
        mLight_dots.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取移动两点的距离
                mDistance = mIn_ll.getChildAt(1).getLeft() - mIn_ll.getChildAt(0).getLeft();
                // 移除监听
                mLight_dots.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mIn_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // position + positionOffset is the fractional page index; for example, if the dots are
            // 45 px apart, halfway from page 1 to page 2 gives 45 × 1.5 = 67 px of left margin.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 获取红点的滑动距离
                float distance = mDistance * (position+positionOffset);
                // 添加margin属性
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLight_dots.getLayoutParams();
                params.leftMargin = (int) distance;
                mLight_dots.setLayoutParams(params);
                // The caption follows the page that the swipe started from, so the text changes
                // only once position itself changes.
                switch (position){
                    case 0:
                        wGuideContext.setText(getString(R.string.guide_context_one));
                        wGuideContext1.setText(getString(R.string.guide_context1_one));
                        break;
                    case 1:
                        wGuideContext.setText(getString(R.string.guide_context_two));
                        wGuideContext1.setText(getString(R.string.guide_context1_two));
                        break;
                    case 2:
                        wGuideContext.setText(getString(R.string.guide_context_three));
                        wGuideContext1.setText(getString(R.string.guide_context1_three));
                        break;
                }

            }

            @Override
            public void onPageSelected(int position) {
                // The next button and its container appear only on the last page, index 2, and are
                // hidden again when the user swipes back.
                if (position == 2) {
                    wBtnNext.setVisibility(View.VISIBLE);
                    wRlNext.setVisibility(View.VISIBLE);
                }
                if (position != 2 && wBtnNext.getVisibility() == View.VISIBLE) {
                    wBtnNext.setVisibility(View.GONE);
                    wRlNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * All three dots share one LayoutParams with a 25 px right margin, so the gap measured in
     * moveDots is the dot width plus 25.
     */
    private void addDots() {
        mOne_dot = new ImageView(this);
        mOne_dot.setImageResource(R.drawable.gray_dot);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setMargins(0, 0, 25, 0);
        mIn_ll.addView(mOne_dot, ll);
        mTwo_dot = new ImageView(this);
        mTwo_dot.setImageResource(R.drawable.gray_dot);
        mIn_ll.addView(mTwo_dot, ll);
        mThree_dot = new ImageView(this);
        mThree_dot.setImageResource(R.drawable.gray_dot);
        mIn_ll.addView(mThree_dot, ll);
    }

    /**
     * Sets default request options on this activity's Glide request manager, so the avatar
     * placeholder and error image apply to this load.
     */
    private void lodGif(final ImageView view, int drawable) {

        Glide.with(this).setDefaultRequestOptions(
                new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.mipmap.im_defult_avatar)
                        .placeholder(R.mipmap.im_defult_avatar)
        ).load(drawable).into(view);
    }

    //隐私协议对话框
    public void privacyAgreementDialog() {
        //利用自定义的layout
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated without a parent and later set directly as the dialog window's content,
        // replacing the builder's own content.
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_style1_layout, null);

        TextView tv_dialog_title = layout.findViewById(R.id.tv_dialog_title);
        TextView tv_context = layout.findViewById(R.id.tv_context);
        TextView tv_left_btn = layout.findViewById(R.id.tv_left_btn);
        TextView tv_right_btn = layout.findViewById(R.id.tv_right_btn);

        tv_dialog_title.setTextColor(getResources().getColor(R.color.color_373737));
        tv_dialog_title.setTextSize(16);
        tv_dialog_title.setVisibility(View.VISIBLE);
        tv_dialog_title.setText(R.string.str_welcome_dialog);

        tv_context.setTextSize(14);
        tv_left_btn.setText(getString(R.string.privacy_agreement_not_agreent));
        tv_right_btn.setText(getString(R.string.privacy_agreement_agreent));
        tv_right_btn.setTextColor(getResources().getColor(R.color.color_373737));

        AlertDialog dialog = builder.create();
        // window是操作具体哪个窗口的
        Window window = dialog.getWindow();
        // 获取layoutParams
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is sized to 75% of the screen width, with height at 80% of that width; on a
        // 1080 px wide screen that gives 810 × 648 px.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        // 设置宽
        params.width = (int) (outMetrics.widthPixels * 0.75);
        // 设置高
        params.height = (int) (params.width * 0.8);
        // 将修改后的参数添加到window中
        window.setAttributes(params);
        dialog.show();//必须show一下才能设置layout
        window.setContentView(layout);//给window设置自定义layout
        //设置dialog的背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置点击外部按钮是否响应返回
        dialog.setCancelable(false);

        // 构建文本字符串
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        // The two setSpan calls below use fixed character offsets 31–37 and 38–44 into this
        // localized string, so they mark the intended words only while the string keeps that exact
        // text, and setSpan throws if the string has fewer than 44 characters.
        spanString.append(getString(R.string.privacy_agreement_dialog_context));

        // click
        ClickableSpan clickSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The two spans differ only in the argument passed to UserAgreementActivity.start,
                // 0 here and 1 in the second span.
                UserAgreementActivity.start(GuideActivity.this, 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overrides the default link look: theme color text with no underline.
                ds.setColor(getResources().getColor(R.color.color_theme));        //设置文字颜色
                ds.setUnderlineText(false);      //设置下划线  true 有下划线，false无下划线
            }
        };

        ClickableSpan clickSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                UserAgreementActivity.start(GuideActivity.this, 1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_theme));        //设置文字颜色
                ds.setUnderlineText(false);      //设置下划线  true 有下划线，false无下划线

            }
        };
        // setSpan
        spanString.setSpan(clickSpan1, 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(clickSpan2, 38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 使用方式
        tv_context.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod is what lets the ClickableSpans receive taps inside the TextView;
        // without it the links would not respond.
        tv_context.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 设置点击后高亮背景 为透明
        tv_context.setText(spanString);

        tv_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing stores false and finishes the activity without dismissing the dialog
                // first; because the dialog is not cancelable, the buttons are the only way to
                // close it.
                DataUtil.agreePrivacyAgreement(GuideActivity.this, false);
                finish();
            }
        });
        tv_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing only closes the dialog and stores true, leaving the user on the guide
                // pages, and the stored true stops the dialog from opening again.
                dialog.dismiss();
                DataUtil.agreePrivacyAgreement(GuideActivity.this, true);

            }
        });
    }

}
