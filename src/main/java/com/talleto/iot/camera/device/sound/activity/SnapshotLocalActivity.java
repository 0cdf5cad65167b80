/*
 * Shows a swipeable full-screen gallery of the snapshots passed in the launching intent and lets
 * the user delete or share the one on screen. initData reads the list, start index and a jump type
 * from the intent, then initView wires the pager, buttons and caption. The jump type selects the
 * source: type 1 images are cloud items, deleted through an HTTP call and shared from Glide's disk
 * cache; type 2 images are removed from the local snapshot table. mPosition tracks the selected
 * page and is shared by the caption, share and delete handlers.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.EmptySignature;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.DataCacheKey;
import com.talleto.iot.camera.bean.MotionDetectionImageContextBean;
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.p2p.dao.SnapshotTableImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 截图 本地
 */
public class SnapshotLocalActivity extends BaseActivity {

    private ViewPager picViewPager;
    private String path;
    private ImageView imageView;
    private ImageView wImDel;//删除
    private ImageView wImBack;//返回
    private ImageView wImShare; //分享
    private TextView wTvTime; //时间
    private int picIndex; //position
    private int mPosition;//当前位置
    private TextView wTvContext; //文本内容
    private int mJumpActivityType; //跳转activity标志
    private SnapshotTableImpl snapshotTableImpl = null;
    private List<Snapshot> infos;

    /**
     * Starts this screen for a result, so the caller can react to RESULT_OK after a cloud delete;
     * context must be an Activity or the cast throws ClassCastException. The list travels as a
     * Serializable extra and is read back in initData.
     */
    public static void start(Context context, ArrayList<Snapshot> list, int position, int type, int i) {
        Intent intent = new Intent(context, SnapshotLocalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", list);
        intent.putExtra("EXTRA_DATA_SECONDARY", position);
        intent.putExtra("JUMP_ACTIVITY_TYPE", type);
        ((Activity) context).startActivityForResult(intent, i);
    }

    /**
     * Puts the same three extras as start, so the two launchers differ only in parameter names.
     */
    public static void startInfo(Context context, ArrayList<Snapshot> list, int i, int type, int requestCode) {
        Intent intent = new Intent(context, SnapshotLocalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", list);
        intent.putExtra("EXTRA_DATA_SECONDARY", i);
        intent.putExtra("JUMP_ACTIVITY_TYPE", type);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapshot_local);
        // initData must run first because initView reads infos, picIndex and mPosition when it
        // sets up the pager and caption.
        initData();
        initView();
    }

    @Override
    public void initView() {
        wImDel = findViewById(R.id.im_del);
        wImBack = findViewById(R.id.im_back);
        wImShare = findViewById(R.id.im_share);
        wTvTime = findViewById(R.id.tv_time);
        wTvContext = findViewById(R.id.tv_context);
        picViewPager = (ViewPager) findViewById(R.id.picViewPager);
        // Keeps two pages on each side of the current one alive, so up to five pages are inflated
        // and loaded at once.
        picViewPager.setOffscreenPageLimit(2);
        picViewPager.setAdapter(picAdapter);
        // The pager opens on the index the caller passed; mPosition was already set to the same
        // value, so the caption below matches it.
        picViewPager.setCurrentItem(picIndex);
        wImDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog();
            }
        });
        wImBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wImShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 shares the image Glide has cached for the path, and nothing happens if
                // that image is not in the cache; other types treat the path as a local file.
                if (mJumpActivityType == 1) {
                    File lFile = getCacheFile2(infos.get(mPosition).getPath());
                    if (lFile != null) {
                        sharePicture(lFile);
                    }
                } else {
                    // Drops the first seven characters of the stored path and uses the rest as a
                    // file-system path; a path shorter than seven characters throws
                    // StringIndexOutOfBoundsException.
                    String mPath = infos.get(mPosition).getPath().substring(7, infos.get(mPosition).getPath().length());
                    File lFile = new File(mPath);
                    sharePicture(lFile);
                }
            }
        });
        picViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("position2-------》", position + "");
                // Keeps the selected index so that share, delete and the caption act on the page
                // now on screen.
                mPosition = position;
                setTvText(mPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setTvText(mPosition);
    }

    @Override
    public void initData() {
        // Unchecked cast of the serialized list; a launch without EXTRA_DATA leaves infos null,
        // the adapter then reports zero pages, but setTvText would fail on it.
        infos = (List<Snapshot>) getIntent().getSerializableExtra("EXTRA_DATA");
        picIndex = getIntent().getIntExtra("EXTRA_DATA_SECONDARY", 0);
        mJumpActivityType = getIntent().getIntExtra("JUMP_ACTIVITY_TYPE", 0);
        snapshotTableImpl = new SnapshotTableImpl(this);
        mPosition = picIndex;
    }

    /**
     * Binds the image for one page. instantiateItem tags each page with its position, and if no
     * view with that tag is found yet, the call is reposted for the next animation frame and
     * retried until it appears.
     */
    private void onViewPagerSelected(final int position) {
        View viewWithTag = picViewPager.findViewWithTag(position);
        if (viewWithTag == null) {
            ViewCompat.postOnAnimation(picViewPager, new Runnable() {
                @Override
                public void run() {
                    onViewPagerSelected(position);
                }
            });
            return;
        } else {
            // path and imageView are overwritten by every bind, so they hold the page bound most
            // recently, which with off-screen pages need not be the one shown.
            path = infos.get(position).getPath();
            imageView = viewWithTag.findViewById(R.id.iv_multi);
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.mipmap.im_loading))
                    .load(path)
                    .into(imageView);
        }
    }

    /**
     * Builds one page per snapshot; each page is a fresh inflated layout with a black background
     * whose image is loaded asynchronously through onViewPagerSelected.
     */
    private PagerAdapter picAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return infos == null ? 0 : infos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(SnapshotLocalActivity.this)
                    .inflate(R.layout.item_snapshot_big, null);
            viewGroup.setBackgroundColor(Color.BLACK);
            container.addView(viewGroup);
            // The tag must be set before onViewPagerSelected runs, because that method finds the
            // page by this tag.
            viewGroup.setTag(position);
            onViewPagerSelected(position);
            return viewGroup;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes the pager destroy and recreate all pages
            // whenever the adapter is notified.
            return POSITION_NONE;
        }

    };

    /**
     * Asks for confirmation and then deletes by jump type: type 1 through the server, type 2 from
     * the local table followed by finish without a result. For any other type the confirm button
     * does nothing.
     */
    private void showDelDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(R.string.delete_picture)
                .setPositiveButton(R.string.str_confirm, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除图片
                        if (mJumpActivityType == 1) {
                            messageDel();
                        } else if (mJumpActivityType == 2) {
                            Log.d("图片路径", infos.get(mPosition).getPath());
                            // The local row is found by the snapshot's uid together with its file
                            // name.
                            snapshotTableImpl.deleteSnapshotFromFileName(infos.get(mPosition).getUid(), infos.get(mPosition).getFileName());
                            CustomToast.showToast(SnapshotLocalActivity.this, getString(R.string.str_del_success));
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    //删除网络云图片

    private void messageDel() {
        // Deletes the current cloud snapshot by its tid. The progress dialog is dismissed on every
        // path, including the early return below.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase requestVo = new RequestDataBase(this);
        requestVo.put("id", infos.get(mPosition).getTid());

        Type token = new TypeToken<BaseVo>() {
        }.getType();
        // When getLoginMode returns true no request is sent and the screen stays as it is.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://cloud.example/api/message/delete", requestVo, token, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) o;
                if (200 == baseVo.getCode()) {
                    Intent intent = new Intent();
                    // RESULT_OK tells the caller, which used startActivityForResult, that an item
                    // was removed.
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(SnapshotLocalActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(SnapshotLocalActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SnapshotLocalActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Shows the time and a detection caption only for snapshots that carry a remark. The remark is
     * parsed as JSON into a MotionDetectionImageContextBean whose count and gender form the
     * caption text.
     */
    private void setTvText(int position) {

        // The null check reads the remark at mPosition while the lines below read it at position;
        // all callers pass mPosition, so the two currently agree.
        if (infos.get(mPosition).getRemark() != null) {

            MotionDetectionImageContextBean uBean = new Gson().fromJson(infos.get(position).getRemark(), MotionDetectionImageContextBean.class);
            wTvTime.setVisibility(View.VISIBLE);
            wTvContext.setVisibility(View.VISIBLE);
            // Formats the snapshot's timestamp with the pattern shown, for example 2024/03/05
            // 14:07.
            wTvTime.setText(DateUtil.timeStamp2Date(infos.get(position).getDateTime(), "yyyy/MM/dd HH:mm"));
            wTvContext.setText("智能侦测-" + uBean.getCount() + "人" + " " + uBean.getGender());
        } else {
            wTvTime.setVisibility(View.GONE);
            wTvContext.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the file to a system share chooser as image/jpeg. On Android M and later it wraps the
     * file in a FileProvider content URI and grants the receiver temporary read and write access;
     * on earlier versions it passes a plain file URI.
     */
    private void sharePicture(File file) {

        if (!file.exists()) {
            file.mkdirs();
        }
        // The authority string has to match the FileProvider entry declared for the app, or
        // getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(
                this,
                "com.talleto.iot.camera.fileprovider", file);
        //分享单张图片
        Intent shareIntent = new Intent();
        shareIntent.setType("image/jpeg");  // 分享发送的数据类型
        shareIntent.setAction(Intent.ACTION_SEND); // 设置分享行为
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //用于授予Uri临时访问权限
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    /**
     * Each time the screen returns to the foreground, the record folder is created if it is
     * missing and any earlier SnapshotTemporaryShare.png in it is deleted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String lStrPath = Config.RECORD_FILE_PATH + File.separator;
        File lFolderFile = new File(lStrPath);
        if (!lFolderFile.exists()) {
            lFolderFile.mkdir();
        }
        File f = new File(lFolderFile, "SnapshotTemporaryShare.png");
        if (f.exists()) {
            Log.d("MyShareQr----》", "删除成功");
            f.delete();
        }
    }

    /**
     * Looks up Glide's on-disk copy of a URL. The key is built from a GlideUrl and the empty
     * signature and then hashed by SafeKeyGenerator into the entry name. The cache is opened in
     * Glide's default image_manager_disk_cache folder with app version 1, one value per entry and
     * a 100,000,000-byte limit. The method returns value 0's file on a hit, and null on a miss or
     * an IOException.
     */
    public File getCacheFile2(String path) {

        DataCacheKey key = new DataCacheKey(new GlideUrl(path), EmptySignature.obtain());
        SafeKeyGenerator safeKeyGenerator = new SafeKeyGenerator();
        String safeKey = safeKeyGenerator.getSafeKey(key);
        DiskLruCache diskLruCache;
        try {
            diskLruCache = DiskLruCache.open(new File(getCacheDir(), "image_manager_disk_cache"), 1, 1, 100000000);
            DiskLruCache.Value value = diskLruCache.get(safeKey);
            if (value != null) {
                return value.getFile(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
