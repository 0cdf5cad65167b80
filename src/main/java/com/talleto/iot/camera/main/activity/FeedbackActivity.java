/*
 * Feedback form that sends a text, a contact and up to three attached images to the server.
 * initData runs before initView because initView ends in initPicsLayout, which sizes the thumbnail
 * grid from screenWidth and picWidth. Images are held as local file paths in the images list, and
 * every change to that list is followed by a full rebuild of the grid. A photo comes from the
 * camera or the album through onActivityResult and is resolved to a file path. It is compressed on
 * a pool thread to the path from FileConfig.getImagePath(), and that path is then added through
 * getHandler(). On submit, each image is read as Base64, and the results are joined with "@" into
 * one request field.
 */
package com.talleto.iot.camera.main.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.FileConfig;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.PictureUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 任意反馈
 */
public class FeedbackActivity extends BaseActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private ClearableEditText etFeedback;
    private GridLayout gridLayout;
    private ClearableEditText etContact;
    private TextView tvSubmit;

    private LayoutInflater inflater;
    private int screenWidth;
    /**
     * Side of each thumbnail in pixels: a quarter of the screen width minus 30dp. For example, a
     * 1080 px screen where dip2px(30) gives 90 yields 270 - 90 = 180 px.
     */
    private int picWidth;
    /**
     * Paths of the compressed images. Its size, from 0 to 3, decides whether the add tile is
     * drawn.
     */
    private List<String> images;

    private static final int SELECT_CAMERA_PHOTO = 1;
    private static final int SELECT_ALBUM_PHOTO = 2;
    /**
     * Set by takephoto before the camera starts, so that doPhoto can later read the captured image
     * from it; an album result overwrites it with the returned URI.
     */
    private Uri photoUri;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must come before initView, which needs inflater, the widths and the images list to build
        // the grid.
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_any_feedback);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        etFeedback = (ClearableEditText) findView(R.id.et_feedback);
        // Input is capped at 400 characters; together with the text watcher, feedback that can be
        // submitted is 10 to 400 characters long.
        etFeedback.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
        etFeedback.addTextChangedListener(textWatcher);

        gridLayout = (GridLayout) findViewById(R.id.gridLayout);

        etContact = (ClearableEditText) findView(R.id.et_contact);
        etContact.addTextChangedListener(textWatcher);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        // Stays disabled until afterTextChanged finds enough input in both fields.
        tvSubmit.setEnabled(false);
        tvSubmit.setOnClickListener(onClickListener);

        initPicsLayout();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        screenWidth = AppUtil.getScreenWidth(this);
        picWidth = screenWidth / 4 - AppUtil.dip2px(this, 30);

        images = new ArrayList<>();
    }

    /**
     * 单击监听器
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_left:
                    finish();
                    break;

                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };

    /**
     * 初始化图片布局
     */
    private void initPicsLayout() {
        // Every call removes all tiles and rebuilds them from images, so adding and deleting only
        // need to change the list and call this.
        gridLayout.removeAllViews();
        int i;
        for (i = 0; i < images.size(); i++) {
            GridLayout.LayoutParams layoutParams = getImageLayoutParams(i);
            View view = inflater.inflate(R.layout.item_feedback_image, null);
            gridLayout.addView(view, layoutParams);

            String image = images.get(i);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_icon.getLayoutParams().width = picWidth;
            iv_icon.getLayoutParams().height = picWidth;

            ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
            iv_del.setVisibility(View.VISIBLE);
            // The delete button carries its path as the tag; delImage removes the first list entry
            // equal to that string.
            iv_del.setTag(image);
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    String image = (String) tag;
                    delImage(image);
                }
            });

            ImageLoader.getInstance().displayImage(AppUtil.pathToUri(image), iv_icon);
        }
        // After the loop, i equals images.size(). An add tile is appended only when there are
        // fewer than three images, which is what caps attachments at three.
        if (i < 3) {
            GridLayout.LayoutParams layoutParams = getImageLayoutParams(i);
            View view = inflater.inflate(R.layout.item_feedback_image, null);
            gridLayout.addView(view, layoutParams);

            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_icon.setImageResource(R.mipmap.ic_add2);
            iv_icon.getLayoutParams().width = picWidth;
            iv_icon.getLayoutParams().height = picWidth;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicSelector();
                }
            });
        }
    }

    private GridLayout.LayoutParams getImageLayoutParams(int i) {
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // Each cell is a quarter of the screen wide; the image inside is set to picWidth, which is
        // 30dp narrower.
        layoutParams.width = screenWidth / 4;
        layoutParams.setGravity(Gravity.FILL);
        return layoutParams;
    }

    /**
     * 删除图片
     */
    private void delImage(String image) {
        images.remove(image);
        initPicsLayout();
    }

    /**
     * 获取上报的图片列表
     */
    private String getImageDatas() {
        // With no images, the "imageUrls" field is sent as an empty string.
        if (images.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (String image : images) {
            String base64 = PictureUtil.imageToBase64(image);
            sb.append(base64).append("@");
        }
        // Drops the trailing "@"; for example, two images encoded as A and B give "A@B".
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit is enabled only with at least 10 characters of feedback and a non-empty
            // contact. The same watcher is attached to both fields, so editing either one rechecks
            // both.
            boolean flag = etFeedback.getText().length() >= 10
                    && etContact.getText().length() > 0;
            tvSubmit.setEnabled(flag);
        }
    };

    /**
     * 提交反馈
     */
    private void submit() {
        //反馈内容
        String feedback = etFeedback.getEditableText().toString();
        //联系方式
        String contact = etContact.getEditableText().toString();
        // The contact must pass StrUtil.isNumber or StrUtil.isEmail; otherwise a toast is shown
        // and nothing is sent.
        if (!StrUtil.isNumber(contact) && !StrUtil.isEmail(contact)) {
            ToastUtil.showToast(this, R.string.str_contact_ways_format_error);
            return;
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("content", feedback);
        requestDataBase.put("contact", contact);
        // getImageDatas encodes every image on the thread that called submit, before the request
        // is started.
        requestDataBase.put("imageUrls", getImageDatas());
        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // The dialog was already shown, so this login-mode return dismisses it; no request is sent
        // and the screen stays open.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/feed/save", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object returnObj) {
                DialogMaker.dismissProgressDialog();
                BaseVo result = (BaseVo) returnObj;
                if (200 == result.getCode()) {
                    // Only code 200 closes the screen; any other code shows the server's message
                    // and keeps the form so it can be resent.
                    finish();
                    ToastUtil.showToast(FeedbackActivity.this, R.string.str_submit_success);
                } else {
                    ToastUtil.showToast(FeedbackActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FeedbackActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 显示图片源选择对话框
     */
    private void showPicSelector() {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setItems(getResources().getStringArray(R.array.photo_sources), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of photo_sources takes a photo; any other index opens the album.
                        if (which == 0) {
                            takephoto();
                        } else {
                            album();
                        }
                    }
                }).show();
    }

    /**
     * 照相机获取照片
     */
    private void takephoto() {
        try {
            //action is capture
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // Inserts an empty image row, so the camera writes into a content URI that doPhoto can
            // query later. If this insert or starting the camera throws, the failure is handled as
            // a permission problem.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_CAMERA_PHOTO);
        } catch (Exception e) {
            initCameraPermission();
        }
    }

    /**
     * 从相册获取照片
     */
    private void album() {
        // On API 23 and above, the album first needs WRITE_EXTERNAL_STORAGE; the request uses code
        // 4, and a grant leads back here through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !AppUtil.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestAlbumPermission();
        } else {
            AppUtil.openAlbum(this, SELECT_ALBUM_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_CAMERA_PHOTO:
                // Cancelled picks are ignored. For the camera, doPhoto ignores data because the
                // image is already at photoUri.
                if (resultCode == RESULT_OK) {
                    doPhoto(SELECT_CAMERA_PHOTO, data);
                }
                break;
            case SELECT_ALBUM_PHOTO:
                if (resultCode == RESULT_OK) {
                    doPhoto(SELECT_ALBUM_PHOTO, data);
                }
                break;
        }
    }

    /**
     * 显示对话框
     */
    private void showCameraAlertDialog(String msg) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setMessage(Html.fromHtml(msg)).setPositiveButton(R.string.str_to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        AppUtil.toPermissionManager(FeedbackActivity.this);
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
    }

    /**
     * 初始化相机权限
     */
    private void initCameraPermission() {
        // If either permission is missing, both are requested with code 3. If both are already
        // granted, the exception had some other cause, and the user is sent toward the settings
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (!AppUtil.selfPermissionGranted(this, Manifest.permission.CAMERA)
                || !AppUtil.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            requestPermission();
        } else {
            showCameraAlertDialog(getString(R.string.str_not_camera_permission));
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
    }

    private void requestAlbumPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            // Both results must be granted. An empty array, as from an interrupted request, counts
            // as denied and shows the settings dialog.
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takephoto();
            } else {
                showCameraAlertDialog(getString(R.string.str_not_camera_permission));
            }
        } else if (requestCode == 4) {
            // Exactly one granted result reruns album(); anything else shows the album-permission
            // dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                album();
            } else {
                showCameraAlertDialog(getString(R.string.str_not_album_permission));
            }
        }
    }

    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == SELECT_ALBUM_PHOTO) {
            // Album results take the URI from the returned intent and stop quietly if it is
            // missing; camera results keep the photoUri set in takephoto.
            if (data == null) return;
            photoUri = data.getData();
            if (photoUri == null) return;
        }

        String imgPath = null;
        String[] imgCols = new String[]{MediaStore.Images.Media.DATA};
        // Looks up the MediaStore DATA column to turn the content URI into a file path, using the
        // first row only.
        Cursor cursor = this.getContentResolver().query(photoUri,
                imgCols, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            int imgColsIndex = cursor.getColumnIndexOrThrow(imgCols[0]);
            cursor.moveToFirst();
            imgPath = cursor.getString(imgColsIndex);
        }
        if (cursor != null) cursor.close();
        // A missing path, or one StrUtil.isImagePath rejects, is dropped with no message.
        if (imgPath == null || !StrUtil.isImagePath(imgPath)) {
            return;
        }

        // Copied into finals so the background runnable can use them.
        final String sourcePath = imgPath;
        final String targetPath = FileConfig.getImagePath();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Compression runs on the pool thread. Only on success are the list change and
                // grid rebuild posted through getHandler(); a failed compression adds nothing and
                // shows nothing.
                if (PictureUtil.compressBitmap(sourcePath, targetPath)) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            images.add(targetPath);
                            initPicsLayout();
                        }
                    });
                }
            }
        });

    }

}
