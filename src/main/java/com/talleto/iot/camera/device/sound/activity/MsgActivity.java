/*
 * Shows one category of messages as a paged list, fetched by POST and kept in the datas list that
 * MyAdapter renders. The paging state (page and the lastId cursor) is shared by pull-to-refresh,
 * load-more and every reload: page 1 clears the list and restarts the cursor, and later pages
 * append to it and mark their unread items as read. For type 3, modify() switches the adapter into
 * an edit mode where items can be checked and deleted in a batch, or the whole category can be
 * deleted when nothing is checked. When the view is not tied to one device, a dropdown of the
 * user's devices changes deviceNo and reloads. Tapping an item opens image messages in
 * SnapshotLocalActivity, and a successful return from it reloads the list; other attachments play
 * inline in the VideoView.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.JsonUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.Dic;
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.device.sound.adapter.DropDownMenu;
import com.talleto.iot.camera.device.sound.adapter.Madapter;
import com.talleto.iot.camera.device.sound.adapter.MyAdapter;
import com.talleto.iot.camera.device.sound.adapter.SearchAdapter;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.device.sound.model.MsgVo;
import com.talleto.iot.camera.main.model.MsgUnreadVo;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.ScreenUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MsgActivity extends BaseActivity {

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack instead of stacking a
     * new one. The three extras are the values initData reads back.
     */
    public static void start(Context mContext, int type, String deviceNo, boolean oneDevice){
        Intent mIntent = new Intent(mContext, MsgActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("EXTRA_DATA", type);
        mIntent.putExtra("DEVICE_NO", deviceNo);
        mIntent.putExtra("IS_ONE_DEVICE", oneDevice);
        mContext.startActivity(mIntent);
    }
    /**
     * Backing list shared with MyAdapter. Every load, delete and check change mutates it in place
     * and then calls notifyDataSetChanged, so it must never be replaced with a new list.
     */
    private List<MsgVo> datas;
    /**
     * Category sent as "type" in every request. setTitle and noDataLy map 0 to 3 to texts, and
     * only 3 enables edit mode and item taps.
     */
    private int msgType = 0;
    /**
     * 1-based page number. Refresh and refreshData set it to 1, and load-more increments it before
     * calling loadData.
     */
    private int page = 1;
    /**
     * "0" means no device filter, and loadData and delByType then leave deviceNo out of the
     * request.
     */
    String deviceNo;
    int deviceType = 0;
    boolean isOneDevice;
    private ListView listView;
    private MyAdapter customListAdapter;
    private LinearLayout wLyNoData;
    private TextView tvTitle,tvDel,tvQuery;
    private TextView tvBack;
    public TextView tvRight;
    private TextView tvAll;
    private LinearLayout lyMsgDel;
    private ImageView ivIcon;
    private RelativeLayout rlyContent;
    private ProgressBar bar;
    private VideoView videoView;
    private RefreshLayout refreshLayout;
    /**
     * Tid of the last loaded message, sent with pageNo as a paging cursor. It is reset to 0
     * whenever page is 1.
     */
    long lastId = 0;
    private DropDownMenu dropDownMenu;
    private SearchAdapter msgSearchAdapter;

    private LayoutInflater inflater;
    /**
     * Both views are inflated once in initView and handed to dropDownMenu.showSelectList on every
     * tap of the query button.
     */
    private View msgListItem;
    private View msgListView;

    @Override
    public void onCreate(Bundle bundle) {
        // initData runs before initView so that msgType and deviceNo are already set when initView
        // picks visibilities, listeners and the adapter type.
        super.onCreate(bundle);
        setContentView(R.layout.activity_msg);
        initData();
        initView();
    }


    @Override
    public void initData() {
        // A missing extra falls back to type 1, not 0.
        msgType = getIntent().getIntExtra("EXTRA_DATA", 1);
        deviceNo = getIntent().getStringExtra("DEVICE_NO");
        isOneDevice = getIntent().getBooleanExtra("IS_ONE_DEVICE", false);
        datas = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        // A null device becomes "0", the no-filter value that initView, delByType and loadData
        // test for.
        if (deviceNo == null){
            deviceNo = "0";
        }
        // The device list for the filter dropdown is only fetched when the screen covers all
        // devices.
        if (!isOneDevice){
            loadDataDevice();
        }
        // The dialog is dismissed by loadData, either in its callbacks or in its early return for
        // login mode.
        DialogMaker.showProgressDialog(this, "");

        loadData(null);
    }

    @Override
    public void initView() {
        setTitle();
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvBack.setOnClickListener(onClickListener);
        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = (TextView) findViewById(com.talleto.iot.camera.R.id.tv_context);
        wLyNoData = (LinearLayout) findViewById(R.id.ly_no_data);
        tvQuery = findViewById(R.id.iv_msg_query);
        tvQuery.setOnClickListener(onClickListener);
        if ("0".equals(deviceNo)) {
            tvQuery.setVisibility(View.VISIBLE);
        }else {
            tvQuery.setVisibility(View.GONE);
        }

        tvRight = (TextView) findViewById(R.id.tv_right);
        // Only type 3 gets the edit button and the handlers for the select-all and delete bar.
        if (msgType == 3) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(getResources().getString(R.string.str_modify));
            tvRight.setOnClickListener(onClickListener);
            tvAll = (TextView) findViewById(R.id.tv_all);
            tvAll.setOnClickListener(onClickListener);
            tvDel = (TextView) findViewById(R.id.tv_del);
            tvDel.setOnClickListener(onClickListener);
        } else {
            tvQuery.setVisibility(View.GONE);
        }

        lyMsgDel = findViewById(R.id.msg_del);
        // The delete bar stays hidden until modify() enters edit mode.
        lyMsgDel.setVisibility(View.GONE);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.white);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-to-refresh restarts at page 1, so loadData clears datas and resets lastId
                // before adding the new results.
                page = 1;
                loadData(refreshlayout);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more advances page first, so loadData appends the next page after the
                // existing rows.
                page++;
                loadData(refreshlayout);
            }
        });
        customListAdapter = new MyAdapter(this, datas, msgType);
        listView = (ListView) findViewById(R.id.swipe_target);
        // Item taps open attachments only for type 3, and type 0 drops the dividers. A long press
        // offers a single delete for every type.
        if (msgType == 3) {
            listView.setOnItemClickListener(onItemClickListener);
        }else if (msgType == 0){
            listView.setDividerHeight(0);
        }
        listView.setAdapter(customListAdapter);
        listView.setOnItemLongClickListener(onItemLongClickListener);

        rlyContent = findViewById(R.id.rly_content);
        rlyContent.setOnClickListener(onClickListener);
        videoView = findViewById(R.id.videoView);
        bar = findViewById(R.id.progressBar);

        // 设备筛选下拉框
        dropDownMenu = DropDownMenu.getInstance(this, new DropDownMenu.OnListCkickListence() {
            @Override
            public void search(String streamingCode, String value, int itemPosition) {
                // The chosen code becomes the filter, and the position is kept for
                // setSelectedPosition when loadDataDevice fills the adapter.
                deviceNo = streamingCode;
                selectedPosition = itemPosition;
                refreshData();
            }

            @Override
            public void changeSelectPanel(Madapter adapter, View view) {

            }
        });
        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        msgSearchAdapter = new SearchAdapter(this);
        msgListItem = inflater.inflate(R.layout.item_listview, null, false);
        msgListView = inflater.inflate(R.layout.pup_selectlist, null, false);
    }
    /**
     * Toggles the adapter's edit flag. Entering edit mode turns the right button into cancel,
     * shows the delete bar, hides the filter and turns the back button into a text-only select-all
     * control. Leaving edit mode restores all of these, and the filter shows again only when the
     * screen is not tied to one device.
     */
    private void modify() {
        customListAdapter.flage =  !customListAdapter.flage;
        if (customListAdapter.flage) {
            tvRight.setText(getString(R.string.str_cancel));
            lyMsgDel.setVisibility(View.VISIBLE);
            tvQuery.setVisibility(View.GONE);
            tvBack.setText(R.string.str_all);
            tvBack.setCompoundDrawables(null,null,null,null);
        } else {
            tvRight.setText(getResources().getString(R.string.str_modify));
            lyMsgDel.setVisibility(View.GONE);
            if (!isOneDevice)
                tvQuery.setVisibility(View.VISIBLE);
            else
                tvQuery.setVisibility(View.GONE);
            tvBack.setText(R.string.str_back);

            // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
            // set to the icon's own size first.
            Drawable drawable = getResources().getDrawable(R.mipmap.common_icon_back2);//定义drawable对象
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvBack.setCompoundDrawables(drawable,null,null,null);
        }
        // Redraws the rows so the adapter can show or hide its check state for the new mode.
        customListAdapter.notifyDataSetChanged();
    }
    /**
     * Acts only in edit mode and checks every row loaded so far. Rows added later by load-more
     * keep their own isCheck value.
     */
    public void btnSelectAllList() {
        if (customListAdapter.flage) {
            for (int i = 0; i < datas.size(); i++)
                datas.get(i).isCheck = true;
            customListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * The opposite of btnSelectAllList: in edit mode it unchecks every loaded row.
     */
    public void btnNoList() {
        if (customListAdapter.flage) {
            for (int i = 0; i < datas.size(); i++)
                datas.get(i).isCheck = false;
            customListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Only types 0, 2 and 3 set a title here, and type 1 keeps whatever text the layout provides.
     */
    private void setTitle() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        switch (msgType) {
            case 0:
                tvTitle.setText(R.string.str_notice);
                break;
            case 2:
                tvTitle.setText(R.string.str_remind);
                break;
            case 3:
                tvTitle.setText(R.string.str_motion_detection);
                break;
            default:
                break;
        }
    }
    /**
     * Tracks whether the back button, while in edit mode, last selected all rows or none, so each
     * tap alternates between the two.
     */
    private boolean selectAll;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // The right button and tv_all both toggle edit mode.
                case R.id.tv_right:
                case R.id.tv_all:
                    modify();
                    break;
                case R.id.tv_left:
                    // The back button's role is read from its current text: when it shows the back
                    // string it closes the screen, and otherwise edit mode is active and it
                    // alternates select-all and select-none.
                    if (tvBack.getText().toString().equals(getResources().getString(R.string.str_back))) {
                        finish();
                    }else {
                        if (!selectAll){
                            btnSelectAllList();
                            selectAll = true;
                            tvBack.setText(R.string.str_not_all);
                        }else {
                            btnNoList();
                            selectAll = false;
                            tvBack.setText(R.string.str_all);
                        }
                    }
                    break;
                case R.id.iv_msg_query:
                    // Opens the device dropdown sized to the full screen and anchored on the query
                    // button.
                    dropDownMenu.showSelectList(MsgActivity.this, ScreenUtils.getScreenWidth(MsgActivity.this),
                            ScreenUtils.getScreenHeight(MsgActivity.this), msgSearchAdapter, msgListView, msgListItem,
                            tvQuery, null, "msg", false);
                    break;
                case R.id.tv_del:
                    // Collects the tids of the checked rows and keeps the same rows in removeMsg,
                    // so dels can remove exactly those after the server confirms. When nothing is
                    // checked, the user is asked to delete the whole category instead.
                    JSONArray tids = new JSONArray();
                    removeMsg = new ArrayList<>();
                    for (MsgVo vo : datas){
                        if (vo.isCheck){
                            tids.put(vo.getTid());
                            removeMsg.add(vo);
                        }
                    }
                    if (tids.length() > 0){
                        dels(tids);
                    }else {
                        showDelByTypeDialog();
                    }
                    break;
                case R.id.rly_content:
                    // Tapping the content overlay hides it.
                    rlyContent.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts the header count to turn a list position into an index in datas.
            MsgVo msgVo = datas.get(position - listView.getHeaderViewsCount());
            showDetailDialog(msgVo);

        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            MsgVo msgVo = datas.get(i - listView.getHeaderViewsCount());
            showDelDialog(msgVo);
            return true;
        }
    };
    /**
     * For image attachments it builds one Snapshot per loaded message, in list order, and finds
     * the tapped message's index by matching tid. For example, if the tapped tid sits third in
     * datas, the viewer opens at position 2. Request code 16 ties the result to onActivityResult.
     * Other attachments stream from their URI in the VideoView, with the spinner shown until the
     * player is prepared.
     */
    public void showDetailDialog(MsgVo msgVo) {

        if ("image".equals(msgVo.getAttachType())) {
            ArrayList<Snapshot> list = new ArrayList<>();
            int position = 0;
            for (int i = 0; i< datas.size(); i++){
                MsgVo msg = datas.get(i);
                if(msg.getTid()==msgVo.getTid()) {
                    position = i;
                }
                Snapshot shot = new Snapshot();
                shot.setDateTime(null);
                shot.setUid(null);
                shot.setFileName(null);
                shot.setPath(msg.getAttach());
                shot.setTid(msg.getTid());
                list.add(shot);
            }

            SnapshotLocalActivity.start(MsgActivity.this, list, position, 1, 16);
        } else {
            bar.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(new MediaController(this));
            videoView.setOnErrorListener(onErrorListener);
            videoView.setVideoURI(Uri.parse(msgVo.getAttach()));
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    bar.setVisibility(View.GONE);
                }
            });
            videoView.start();
        }
    }

    /**
     * Hides the content overlay when playback fails. Returning false leaves VideoView's default
     * error handling in place.
     */
    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            rlyContent.setVisibility(View.GONE);
            return false;
        }
    };

    /**
     * Asks for confirmation before deleting a single message. Cancel does nothing.
     */
    private void showDelDialog(final MsgVo msgVo) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_msg)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        del(msgVo);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }
    /**
     * Confirmation for deleting every message of the current type, and of the current device when
     * one is filtered.
     */
    private void showDelByTypeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_all_msg)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delByType(msgType);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }
    /**
     * Deletes one message by tid. On code 200 it removes the row locally without reloading. When
     * login mode is on, the dialog that was just shown is dismissed and no request is sent.
     */
    private void del(final MsgVo msgVo) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("id", msgVo.getTid());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/message/delete", dataBase, type, new HttpCallback() {
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();

                BaseVo vo = (BaseVo) t;
                if (200 == vo.getCode()) {
                    // Removes by object identity, the same MsgVo instance taken from datas by the
                    // long-press handler.
                    datas.remove(msgVo);
                    customListAdapter.notifyDataSetChanged();
                    lyMsgDel.setVisibility(View.GONE);
                    ToastUtil.showToast(MsgActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(MsgActivity.this, vo.getMessage());
                }
            }

            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();

                ToastUtil.showToast(MsgActivity.this, R.string.str_submit_failure);
            }
        });
    }
    private List<MsgVo> removeMsg;
    /**
     * Deletes the checked messages in one request.
     */
    private void dels(JSONArray tids) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("ids", tids);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/message/batch/delete", dataBase, type, new HttpCallback() {
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();

                BaseVo vo = (BaseVo) t;
                if (200 == vo.getCode()) {
                    // Only the rows recorded in the tv_del handler are dropped. If that empties
                    // the list, loadData runs again with the current page value instead of simply
                    // redrawing.
                    if (removeMsg != null)
                        datas.removeAll(removeMsg);
                    if (datas.size() > 0)
                        customListAdapter.notifyDataSetChanged();
                    else
                        loadData(null);
                    lyMsgDel.setVisibility(View.GONE);
                    // Leaves edit mode, because modify() flips the flag that was true while rows
                    // were being checked.
                    modify();
                    ToastUtil.showToast(MsgActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(MsgActivity.this, vo.getMessage());
                }
            }

            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();

                ToastUtil.showToast(MsgActivity.this, R.string.str_submit_failure);
            }
        });
    }
    /**
     * Deletes by category, and also by device when a filter is set. On success it leaves edit mode
     * and reloads from page 1.
     */
    private void delByType(int msgType) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("type", msgType);
        if (!"0".equals(deviceNo)){
            dataBase.put("deviceNo", deviceNo);
        }
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/message/type/delete", dataBase, type, new HttpCallback() {
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) t;
                if (200 == vo.getCode()) {
                    lyMsgDel.setVisibility(View.GONE);
                    modify();
                    refreshData();
                    ToastUtil.showToast(MsgActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(MsgActivity.this, vo.getMessage());
                }
            }

            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();

                ToastUtil.showToast(MsgActivity.this, R.string.str_submit_failure);
            }
        });
    }
    /**
     * Requests up to 10 messages for the current type and page, using lastId as a cursor and
     * adding the device filters when they are set. When login mode is on, only the progress dialog
     * is dismissed.
     */
    private void loadData(final RefreshLayout refreshlayout) {
        Type type = new TypeToken<BaseVo<BaseListVo<List<MsgVo>>>>() {
        }.getType();
        if (page == 1) {
            lastId = 0;
        }
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("userId", AccountUtil.getInstance().getAccountInfo(this).getUserId());
        dataBase.put("type", msgType);
        dataBase.put("pageSize", 10);
        dataBase.put("pageNo", page);
        dataBase.put("lastId", lastId);
        if (!"0".equals(deviceNo)){
            dataBase.put("deviceNo", deviceNo);
        }
        if (deviceType > 0){
            dataBase.put("deviceType", deviceType);
        }
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/message/list", dataBase, type, new HttpCallback() {
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();

                // A null result only dismisses the dialog, so the list and the spinners stay as
                // they were.
                if (t == null) {
                    return;
                }
                BaseVo vo = (BaseVo) t;
                if (200 == vo.getCode()) {
                    // Page 1 replaces the list and ends the refresh spinner. Other pages keep the
                    // rows already loaded and end the load-more spinner.
                    if (page == 1) {
                        datas.clear();
                        if (refreshlayout != null)
                            refreshlayout.finishRefresh();
                    } else {
                        if (refreshlayout != null)
                            refreshlayout.finishLoadMore();
                    }
                    if (vo.getResult() != null) {
                        BaseListVo baseListVo = (BaseListVo) vo.getResult();
                        if (baseListVo != null && baseListVo.getResult() != null) {
                            datas.addAll((List) baseListVo.getResult());
                            // The cursor moves only when this page returned rows, taking the tid
                            // of the last row now in datas.
                            if (((List) baseListVo.getResult()).size() > 0)
                                lastId = datas.get(datas.size() - 1).getTid();
                            // Load-more stays on only after a full page. For example, 10 rows keep
                            // it enabled, and 7 rows mean there is nothing more to fetch.
                            refreshLayout.setEnableLoadMore(((List) baseListVo.getResult()).size() >= 10);
                            // Only pages after the first are marked read here.
                            if (page > 1) {
                                updateUnreadMsg((List) baseListVo.getResult());
                            }
                        }
                    }
                    // An empty list shows the no-data layout, greys out and disables the edit
                    // button, and replaces the content text through noDataLy.
                    if (datas.size() == 0) {
                        wLyNoData.setVisibility(View.VISIBLE);
                        tvRight.setEnabled(false);
                        tvRight.setTextColor(getResources().getColor(R.color.no5_gray_silver));
                        noDataLy();
                    } else {
                        wLyNoData.setVisibility(View.GONE);
                        tvRight.setEnabled(true);
                        tvRight.setTextColor(getResources().getColor(R.color.color_262626));
                    }

                    customListAdapter.notifyDataSetChanged();
                }
            }

            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();

                // Shows the exception text and stops both spinners, because the caller may have
                // started either one.
                if (e != null) {
                    CustomToast.showToast(MsgActivity.this, e.toString());
                }
                if (refreshlayout != null) {
                    refreshlayout.finishRefresh();
                    refreshlayout.finishLoadMore();
                }
            }
        });
    }
    /**
     * Index of the chosen device in the dropdown, where 0 is the leading all entry built in
     * loadDataDevice.
     */
    private int selectedPosition = 0;
    List<Dic> items = new ArrayList<Dic>();
    /**
     * Rebuilds the dropdown entries: a local all entry first, then one Dic per device returned by
     * the GET. The list is cleared first so repeated calls do not duplicate entries. When login
     * mode is on, no request is made and the adapter does not receive the items.
     */
    private void loadDataDevice() {
        items.clear();

        Dic obj = new Dic();
        obj.setCode("");
        obj.setName(getString(R.string.str_all));
        items.add(obj);

        Type type = new TypeToken<BaseVo<List<DeviceVo>>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        HttpUtil.getInstance().get(String.format("https://api.camera.example/api/device/user/%s", AccountUtil.getInstance().getAccountInfo(MsgActivity.this).getUserId()), type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object t) {
                BaseVo vo = (BaseVo) t;
                List<DeviceVo> list = (List<DeviceVo>) vo.getResult();
                if (list != null) {
                    for (DeviceVo deviceVo : list) {
                        items.add(new Dic(deviceVo.getDeviceNo(), deviceVo.getDeviceName()));
                    }
                }
                // The adapter receives the items and the remembered selection only after a
                // successful response, and an error leaves it unchanged.
                msgSearchAdapter.setItems(items);
                msgSearchAdapter.setSelectedPosition(selectedPosition);

            }

            @Override
            public void onError(String url, Exception e) {

            }
        });
    }

    /**
     * Reloads from page 1 without a RefreshLayout, so no spinner needs to be finished.
     */
    private void refreshData(){
        page = 1;
        loadData(null);
    }
    /**
     * Turns the content text grey and writes the empty message for the current type. Other types
     * leave the text unchanged.
     */
    private void noDataLy() {
        tvTitle.setTextColor(getResources().getColor(R.color.color_666666));
        if (msgType == 0) {
            tvTitle.setText(R.string.str_no_sys_msg);
        } else if (msgType == 1) {
            tvTitle.setText(R.string.str_no_alarm_msg);
        } else if (msgType == 2) {
            tvTitle.setText(R.string.str_no_remind_msg);
        } else if (msgType == 3) {
            tvTitle.setText(R.string.str_no_motion_detection);
        }
    }
    /**
     * Sends the tids of rows whose read value is 0 in a single request. Nothing is sent for an
     * empty or null page, or when every row is already read.
     */
    private void updateUnreadMsg(List<MsgVo> tids) {
        if (tids != null && tids.size() != 0) {
            JSONArray unreadIds = new JSONArray();
            for (MsgVo msgVo : tids) {
                if (msgVo.getRead() == 0){
                    unreadIds.put(msgVo.getTid());
                }
            }
            if (unreadIds.length() > 0){
                batchSetReadMsg(unreadIds);
            }
            return;
        }
    }
    /**
     * Marks the given messages read. On code 200 it lowers the cached unread counters by the
     * number of ids sent.
     */
    private void batchSetReadMsg(final JSONArray unreadIds) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("ids", unreadIds);
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/message/batch/read", dataBase, type, new HttpCallback() {
            public void onSuccess(String url, Object t) {
                if (t == null) {
                    return;
                }
                BaseVo vo = (BaseVo) t;
                if (200 == vo.getCode()) {
                    String msg = AccountUtil.getInstance().getUnreadMsg(MsgActivity.this);
                    // The counters are only adjusted when a cached unread string exists.
                    if (!TextUtils.isEmpty(msg)) {
                        MsgUnreadVo msgVo = JsonUtil.getModelFromJSON(msg, MsgUnreadVo.class);
                        // The counter for the current type and the total each drop by the id
                        // count, floored at 0. For example, with warning 5, sum 12 and 7 ids sent,
                        // warning becomes 0 and sum becomes 5.
                        if (msgType == 1){
                            msgVo.setWarning(Math.max(0, msgVo.getWarning() - unreadIds.length()));
                        }else if (msgType == 2){
                            msgVo.setRemind(Math.max(0, msgVo.getRemind() - unreadIds.length()));
                        }else if (msgType == 0){
                            msgVo.setSys(Math.max(0, msgVo.getSys() - unreadIds.length()));
                        }else if (msgType == 3){
                            msgVo.setDetection(Math.max(0, msgVo.getDetection() - unreadIds.length()));
                        }
                        msgVo.setSum(Math.max(0, msgVo.getSum()  - unreadIds.length()));
                        AccountUtil.getInstance().saveUnreadMsg(MsgActivity.this, msgVo.toString());
                    }
                }

            }

            public void onError(String url, Exception e) {


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 16 matches the request made in showDetailDialog. Only RESULT_OK reloads the first
        // page, behind a progress dialog that loadData dismisses.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            DialogMaker.showProgressDialog(this, "");
            page = 1;
            loadData(null);
        }
    }
}
