/*
 * Builds a confirmation dialog with a title, content text, an optional input box or list, and
 * cancel and confirm buttons, from one inflated layout. Each constructor stores its inputs and
 * then calls initView, which binds the views and applies the stored settings. Setters called later
 * store the value and also update the bound view where they check for it. show applies the title
 * and content again before displaying. One click listener serves both buttons, calls each
 * registered callback style, and then dismisses unless auto-dismiss is off.
 */
package com.syveren.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.R;

/**
 * @ClassName: ConfirmDialog
 * @Description: 确认dialog弹框<br>
 * <br>
 */
public class ConfirmDialog extends Dialog {

    /**
     * Owning activity: it resolves strings and colors, and its isFinishing state gates show and
     * dismiss.
     */
    private Activity activity;
    private String title;
    private CharSequence content;
    private TextView tvTitle;
    private TextView tvContent;
    private EditText etContent;
    private Button btnCancel;
    private Button btnConfirm;
    private View verticalBar;//btn之间的竖线
    /**
     * An empty value keeps the default confirm string that initView sets.
     */
    private String confirmText = "";//confirm的自定义文字
    private String cancelText = "";//cancel的自定义文字
    /**
     * initView reads this during construction, while it is still false; setCancelHide applies
     * later changes.
     */
    private boolean isHideCancel;
    private boolean isShowEditText;
    private OnClickListener listener;
    private OnClickListenerInput listenerInput;
    private OnClickListenerType listenerType;
    /**
     * Defaults to true, so a button click closes the dialog after the callbacks have run.
     */
    private boolean isAutoDismiss = true;
    /**
     * Color resource id; zero means the layout's own color is kept, which is what
     * setTitleAndContent checks for.
     */
    private int contentColor;

    public TextView getTvContent() {
        return tvContent;
    }

    public void setTvContent(TextView tvContent) {
        this.tvContent = tvContent;
    }

    public Button getBtnConfirm() {
        return btnConfirm;
    }

    /**
     * confirmType is an int passed unchanged to the OnClickListenerType callbacks, and is zero
     * unless set.
     */
    public int getConfirmType() {
        return confirmType;
    }

    public void setConfirmType(int confirmType) {
        this.confirmType = confirmType;
    }

    private int confirmType;
    /**
     * Only compared against LIST_DIALOG inside initView, so it has to be assigned before initView
     * runs; only the third constructor does that.
     */
    private int type;//dialog类型，0dialog 101列表
    public static final int LIST_DIALOG = 101;

    public String getTitle() {
        return title;
    }

    /**
     * Only stored here; the title view changes when show calls setTitleAndContent.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    /**
     * Only stored here; like the title, it reaches the view on the next show.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A null or empty title hides the title view, while the content is always written. The content
     * color is applied first when it is non-zero. Example: ("", "Delete?") hides the title and
     * shows Delete?.
     */
    public void setTitleAndContent(String titleName, CharSequence contentName) {
        this.title = titleName;
        this.content = contentName;
        if (TextUtils.isEmpty(titleName)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(titleName);
            tvTitle.setVisibility(View.VISIBLE);
        }

        if (contentColor != 0) {
            tvContent.setTextColor(activity.getResources().getColor(contentColor));
        }
        tvContent.setText(contentName);
    }

    /**
     * 设置文本颜色
     * @param resId
     */
    public void setContentColor(int resId) {
        // Remembered so that setTitleAndContent, which runs again on every show, reapplies it.
        this.contentColor = resId;
        if (tvContent != null) {
            tvContent.setTextColor(activity.getResources().getColor(resId));
        }
    }

    /**
     * 设置确认按钮颜色
     * @param resId
     */
    public void setConfirmColor(int resId) {
        // Applied to the current button right away and not stored.
        if (btnConfirm != null) {
            btnConfirm.setTextColor(activity.getResources().getColor(resId));
        }
    }

    /**
     * @desc 点击(取消/确认)后是否自动消失(默认true)
     */
    public boolean isAutoDismiss() {
        return isAutoDismiss;
    }

    /**
     * When false, button clicks only run the callbacks, and the caller has to dismiss the dialog.
     */
    public void setAutoDismiss(boolean isAutoDismiss) {
        this.isAutoDismiss = isAutoDismiss;
    }

    /**
     * 有具体内容
     * @param activity
     */
    public ConfirmDialog(Activity activity, String title, CharSequence content) {
        // Back press cancels the dialog but touching outside does not; initView runs last so that
        // the stored title and content are already in place.
        super(activity, R.style.style_confirm_dialog);
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 有具体内容-内容为资源id
     * @param activity
     */
    public ConfirmDialog(Activity activity, int title, int content) {
        super(activity, R.style.style_confirm_dialog);
        this.activity = activity;
        // Resource ids are turned into strings here, so every later show uses these strings.
        this.title = activity.getString(title);
        this.content = activity.getString(content);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 列表样式dialog
     * @param activity
     * @param type
     */
    public ConfirmDialog(Activity activity, String title, int type) {
        // content stays null here; type is assigned before initView so that the list branch is
        // taken.
        super(activity, R.style.style_confirm_dialog);
        this.activity = activity;
        this.title = title;
        this.type = type;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void show() {
        // Reapplying the title and content here picks up setTitle and setContent calls made after
        // construction; nothing is shown while the activity is finishing.
        if (!activity.isFinishing()) {
            setTitleAndContent(title, content);
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // The same finishing guard also covers the automatic dismiss after a button click.
        if (!activity.isFinishing()) {
            super.dismiss();
        }
    }

    public void initView() {
        // The content view has to be set before the findViewById calls below, because they search
        // the dialog's own window.
        View viewLayout = LayoutInflater.from(activity).inflate(R.layout.common_dialog_confirm, null);
        setContentView(viewLayout);

        //title
        tvTitle = (TextView) this.findViewById(R.id.tv_msg_title);
        // Fake bold draws the title heavier without needing a bold typeface.
        tvTitle.getPaint().setFakeBoldText(true);

        //content
        tvContent = (TextView) this.findViewById(R.id.tv_msg_content);
        etContent = (EditText) this.findViewById(R.id.et_msg_content);
        ListView listView = (ListView) findViewById(R.id.list_view);

        // In list mode the text and input views are hidden and the list is only made visible; no
        // adapter is attached here.
        if (type == LIST_DIALOG) {
            tvContent.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            setTitleAndContent(title, content);
        }

        //vertical bar
        verticalBar = this.findViewById(R.id.v_vertical_bar);

        //cancel
        btnCancel = (Button) this.findViewById(R.id.btn_msg_cancel);
        // The default label is set first, and the custom text replaces it only when non-empty.
        btnCancel.setText(R.string.str_cancel);
        btnCancel.getPaint().setFakeBoldText(true);
        btnCancel.setOnClickListener(clickListener);
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);
        }

        // Hiding cancel also hides the divider between the two buttons.
        if (isHideCancel) {
            btnCancel.setVisibility(View.GONE);
            verticalBar.setVisibility(View.GONE);
        } else {
            verticalBar.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }

        etContent = (EditText) this.findViewById(R.id.et_msg_content);
        // Input box visibility follows the stored flag.
        if (isShowEditText) {
            etContent.setVisibility(View.VISIBLE);
        } else {
            etContent.setVisibility(View.GONE);
        }

        //confirm
        btnConfirm = (Button) this.findViewById(R.id.btn_msg_confirm);
        // Same order as cancel: the default label, then the custom text if it is non-empty.
        btnConfirm.setText(R.string.str_confirm);
        btnConfirm.getPaint().setFakeBoldText(true);
        btnConfirm.setOnClickListener(clickListener);
        if (!TextUtils.isEmpty(confirmText)) {
            btnConfirm.setText(confirmText);
        }
    }

    /**
     * 设置内容中的可点击链接
     * @param autoLink 设置内容中的可点击链接
     */
    public void setContentTextAutoLink(boolean autoLink) {
        // Passing false leaves any existing mask as it is. The mask applies when text is next set,
        // which happens on show through setTitleAndContent.
        if (autoLink) {
            tvContent.setAutoLinkMask(Linkify.ALL);
        }
    }

    /**
     * 确认按钮文字，默认-确认
     * @param confirmText
     */
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;

        // Empty text is stored but leaves the button's current label unchanged.
        if (!TextUtils.isEmpty(confirmText) && btnConfirm != null) {
            btnConfirm.setText(confirmText);
        }
    }

    /**
     * 取消按钮文字，默认-取消
     * @param cancelText
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;

        if (!TextUtils.isEmpty(cancelText) && btnCancel != null) {
            btnCancel.setText(cancelText);
        }
    }

    /**
     * 取消按钮隐藏
     * @param isHideCancel
     *            true:隐藏
     *            false:显示
     */
    public void setCancelHide(boolean isHideCancel) {
        this.isHideCancel = isHideCancel;
        // Only the button is toggled here; the vertical divider keeps whatever visibility initView
        // gave it.
        if (btnCancel != null) {
            if (this.isHideCancel) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取输入框是否显示
     * @return
     */
    public boolean isShowEditText() {
        return isShowEditText;
    }

    /**
     * 设置输入框显示状态
     * @param isShowEditText
     */
    public void setShowEditText(boolean isShowEditText) {
        this.isShowEditText = isShowEditText;
        // The flag is stored even when the view is unbound, so initView can pick it up.
        if (etContent != null) {
            if (isShowEditText) {
                etContent.setVisibility(View.VISIBLE);
            } else {
                etContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置内容Text Size
     *
     * @param tvContentTextSize
     */
    public void setTvContentTextSize(int tvContentTextSize) {
        // The size is in scaled pixels, the TextView default unit.
        tvContent.setTextSize(tvContentTextSize);
    }

    /**
     * @desc 设置确认按钮的背景图
     * @param resId
     */
    public void setConfirmBackGround(int resId) {
        btnConfirm.setBackgroundResource(resId);
    }

    /**
     * @desc 设置取消按钮的背景图
     * @param resId
     */
    public void setCancelBackGround(int resId) {
        btnCancel.setBackgroundResource(resId);
    }

    /**
     * @desc 设置文字内容的对齐方式
     * @param gravity
     */
    public void setContentLocation(int gravity) {
        tvContent.setGravity(gravity);
    }

    public OnClickListener getListener() {
        return listener;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public OnClickListenerType getListenerType() {
        return listenerType;
    }

    public void setListenerType(OnClickListenerType listenerType) {
        this.listenerType = listenerType;
    }

    public OnClickListenerInput getListenerInput() {
        return listenerInput;
    }

    public void setListenerInput(OnClickListenerInput listenerInput) {
        this.listenerInput = listenerInput;
    }

    /**
     * cancel/confirm
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel runs the plain, typed and input callbacks in that order, each only if it is
            // set. The input callback gets the input box's current text even while the box is
            // hidden.
            if (v.getId() == R.id.btn_msg_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
                if (listenerType != null) {
                    listenerType.onCancel(confirmType);
                }
                if (listenerInput != null) {
                    listenerInput.onCancel(etContent.getText().toString());
                }

                // Goes through the overridden dismiss, so it is skipped while the activity is
                // finishing.
                if (isAutoDismiss) {
                    dismiss();
                }
            } else if (v.getId() == R.id.btn_msg_confirm) {
                // Confirm runs the same three callback styles in the same order as cancel.
                if (listener != null) {
                    listener.onConfirm();
                }
                if (listenerType != null) {
                    listenerType.onConfirm(confirmType);
                }
                if (listenerInput != null) {
                    listenerInput.onConfirm(etContent.getText().toString());
                }

                if (isAutoDismiss) {
                    dismiss();
                }
            }
        }
    };

    /**
     * dialog cancel/confirm
     */
    public interface OnClickListener {
        /**
         * Plain callbacks with no arguments, one for each button.
         */
        void onCancel();
        void onConfirm();
    }

    public interface OnClickListenerType {
        /**
         * Receive the confirmType set through setConfirmType.
         */
        void onCancel(int confirmType);
        void onConfirm(int confirmType);
    }

    /**
     * dialog-输入框
     */
    public interface OnClickListenerInput {
        /**
         * Receive the input box text at the moment of the click, which is empty if nothing was
         * typed.
         */
        void onCancel(String str);
        void onConfirm(String str);
    }
}
