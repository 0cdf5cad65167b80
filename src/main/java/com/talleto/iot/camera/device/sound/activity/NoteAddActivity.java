/*
 * Edits one note, new or existing, for a device and submits it to the server. The screen is a
 * RecyclerView of SelectionTemplate rows that updateData rebuilds from noteVo and ringVo: a
 * content editor, a remind switch, a time row and a submit button. Switch and row clicks write
 * back into noteVo or open picker screens. Their results come back through onActivityResult with
 * request code 10 for the ring and 11 for the time. submit validates the input, builds the request
 * and posts to the update or save endpoint depending on whether the note already has a tid.
 */
package com.talleto.iot.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.JsonUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.device.sound.model.NoteVo;
import com.talleto.iot.camera.device.sound.model.RingVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * desc: 备忘录编辑界面
 */
public class NoteAddActivity extends BaseActivity {
    /**
     * The context is cast to Activity for startActivityForResult, so it must be one. A null vo
     * means a new note. The caller only gets RESULT_OK after a successful save or update.
     */
    public static void startActivityForResult(Context context, DeviceVo deviceVo, NoteVo vo, int requestCode) {
        Intent starter = new Intent(context, NoteAddActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", deviceVo);
        starter.putExtra("EXTRA_DATA_SECONDARY", vo);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    private final String TAG = NoteAddActivity.class.getSimpleName();
    /**
     * These are row ids given to SelectionTemplate entries and matched in the switch and
     * item-click listeners.
     */
    private final int TAG_TIMED_REMIND = 1;
    private final int TAG_REMIND_RING = 2;
    private final int TAG_REMIND_TIME = 3;
    private final int TAG_TIMED_CONTENT = 4;
    private final int TAG_SUBMIT = 5;
    private DeviceVo deviceVo;
    /**
     * Never null after initData, which uses either the passed note or a fresh NoteVo. It is
     * replaced wholesale when the time picker returns.
     */
    private NoteVo noteVo;
    /**
     * Parsed from the note's ring JSON when editing and replaced by the ring picker's result.
     * submit fills in defaults if it is still null.
     */
    private RingVo ringVo;

    private SelectionAdapter selectionAdapter;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to SelectionAdapter. updateData clears and refills it in
     * place, so after a rebuild notifyDataSetChanged is enough.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private EditText etContent;
    private LayoutInflater inflater;
    private TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_add);
        initData();
        initView();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        noteVo = (NoteVo) getIntent().getSerializableExtra("EXTRA_DATA_SECONDARY");
        // A ring string that fails to parse is swallowed and leaves ringVo null, so submit later
        // falls back to its default ring. A new note starts with remind set to 0.
        if (noteVo != null) {
            try {
                ringVo = JsonUtil.getModelFromJSON(noteVo.getRing(), RingVo.class);
            } catch (Exception ignored) {

            }
        } else {
            noteVo = new NoteVo();
            noteVo.setRemind(0);
        }
        // Runs before initView, so items is already filled when SelectionAdapter is created over
        // it.
        updateData();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        // A non-zero tid means an existing note. The same test makes submit call the update
        // endpoint instead of save.
        tvTitle.setText(noteVo.getTid() != 0 ? R.string.str_modify_note : R.string.str_add_note);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items, onSwitchChangeListener);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the ring picker: the chosen RingVo is stored and all rows are rebuilt. Code
        // 11 is the time picker, which returns a whole NoteVo that replaces the current one; only
        // the time label is refreshed in place, without a rebuild.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            ringVo = (RingVo) data.getSerializableExtra("EXTRA_DATA");
            updateData();
            selectionAdapter.notifyDataSetChanged();
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            noteVo = (NoteVo) data.getSerializableExtra("EXTRA_DATA");
            tvTime.setText(DateUtil.getFormatYMD(StrUtil.nullToLong(noteVo.getTime()).longValue(), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    private void toAlarmRingsActivity() {
        AlarmRingsActivity.startActivityForResult(this, deviceVo, ringVo, 10);
    }

    private void toAlarmTimeActivity() {
        NoteTimeActivity.startActivityForResult(this, noteVo, 11);
    }

    /**
     * Every call inflates fresh content, time and submit views, so etContent and tvTime are
     * reassigned. Copying the current EditText text into noteVo first keeps typed text from being
     * replaced by stale content when the new EditText is filled. On the first call etContent is
     * still null, so nothing is copied.
     */
    private void updateData() {
        if (etContent != null) noteVo.setContent(etContent.getText().toString());

        items.clear();
        View contentView = inflater.inflate(R.layout.note_add_item_content, null);
        initContentView(contentView);
        items.add(new SelectionTemplate(TAG_TIMED_CONTENT, contentView));
        // The switch shows on when status is 0. So status 0 is checked and 1 is unchecked, the
        // mapping onSwitchChange writes back.
        items.add(new SelectionTemplate(TAG_TIMED_REMIND, getString(R.string.str_timed_remind), noteVo.getStatus() == 0 ? true : false));
        items.add(SelectionTemplate.addLine());

        items.add(SelectionTemplate.addLine());
        View timeView = inflater.inflate(R.layout.note_add_item_time, null);
        initTimeView(timeView);
        items.add(new SelectionTemplate(TAG_REMIND_TIME, timeView));
        items.add(SelectionTemplate.addLine());

        View viewSubmit = inflater.inflate(R.layout.alarm_add_item_submit, null);
        initSubmitView(viewSubmit);
        items.add(new SelectionTemplate(TAG_SUBMIT, viewSubmit));
    }

    /**
     * Only the timed-remind switch is handled. Checking it stores status 0 and unchecking stores
     * 1, which updateData reads back on the next rebuild.
     */
    private SelectionAdapter.SwitchChangeListener onSwitchChangeListener = new SelectionAdapter.SwitchChangeListener() {
        @Override
        public void onSwitchChange(SelectionTemplate template, boolean isCheck) {
            switch (template.getId()) {
                case TAG_TIMED_REMIND:
                    noteVo.setStatus(isCheck ? 0 : 1);
                    break;
            }
        }
    };

    /**
     * position indexes items directly, divider rows included, so it maps the tapped row to its
     * template id. Rows whose id matches no case do nothing.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (items.get(position).getId()) {
                case TAG_REMIND_RING:
                    toAlarmRingsActivity();
                    break;
                case TAG_REMIND_TIME:
                    toAlarmTimeActivity();
                    break;
            }
        }
    };

    /**
     * The back button and iv_right both close without saving. tv_submit is wired in
     * initSubmitView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_right:
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };

    private void initContentView(View view) {
        etContent = (EditText) view.findViewById(R.id.et_content);
        etContent.setText(StrUtil.nullToStr(noteVo.getContent()));
    }

    private void initTimeView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.str_time);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        // An empty time leaves the label as inflated, so a new note shows no time until one is
        // picked.
        if (!TextUtils.isEmpty(noteVo.getTime())) {
            tvTime.setText(DateUtil.getFormatYMD(StrUtil.nullToLong(noteVo.getTime()).longValue(), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    private void initSubmitView(View view) {
        TextView tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
    }

    /**
     * The checks run in order. Empty content stops with a toast. A null ring then gets a default
     * (id 0, a fixed file name, time 11), so a submit later blocked by the time check still keeps
     * that default. An empty time stops with a toast. Content is read from the EditText, not from
     * noteVo, so text typed since the last rebuild is still sent.
     */
    private void submit() {
        String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, R.string.str_content_is_empty);
            return;
        }
        if (ringVo == null) {
            ringVo = new RingVo();
            ringVo.setId(0L);
            ringVo.setName("滴答声.wav");
            ringVo.setTime(11);
        }
        if (TextUtils.isEmpty(noteVo.getTime())) {
            ToastUtil.showToast(this, R.string.str_please_select_time);
            return;
        }
        RequestDataBase dataBase = new RequestDataBase(this);
        // "id" is added only for an existing note, which makes it an update rather than a create.
        if (noteVo != null && noteVo.getTid() != 0) {
            dataBase.put("id", noteVo.getTid());
        }
        dataBase.put("deviceNo", deviceVo.getDeviceNo());
        // The ring goes over the wire as whatever RingVo.toString produces.
        dataBase.put("ring", ringVo.toString());
        dataBase.put("status", noteVo.getStatus());
        // The time is sent formatted as "yyyy-MM-dd HH:mm:ss", not as the raw stored value.
        dataBase.put("time", DateUtil.getFormatYMD(StrUtil.nullToLong(noteVo.getTime()).longValue(), "yyyy-MM-dd HH:mm:ss"));
        dataBase.put("remind", noteVo.getRemind());
        dataBase.put("repeat", noteVo.getRepeat());
        dataBase.put("content", content);
        submit(dataBase);
    }

    /**
     * If getLoginMode returns true, the dialog closes and nothing is sent. Otherwise the endpoint
     * is update for a non-zero tid and save for zero. On code 200, RESULT_OK is set before finish
     * so NoteActivity reloads its list. Other codes show the server message and keep the screen
     * open for another try. Transport errors show a generic failure toast.
     */
    private void submit(RequestDataBase dataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type requestType = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        if (noteVo != null && noteVo.getTid() != 0) {
            HttpUtil.getInstance().post("https://camera.example/api/note/update", dataBase, requestType, new HttpCallback() {
                @Override
                public void onSuccess(String method, Object o) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) o;
                    if (200 == vo.getCode()) {
                        setResult(RESULT_OK);
                        finish();
                        ToastUtil.showToast(NoteAddActivity.this, R.string.str_modify_success);
                    } else {
                        ToastUtil.showToast(NoteAddActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String method, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(NoteAddActivity.this, R.string.str_submit_failure);
                }
            });
        } else {
            HttpUtil.getInstance().post("https://camera.example/api/note/save", dataBase, requestType, new HttpCallback() {
                @Override
                public void onSuccess(String method, Object o) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) o;
                    if (200 == vo.getCode()) {
                        setResult(RESULT_OK);
                        finish();
                        ToastUtil.showToast(NoteAddActivity.this, R.string.str_add_success);
                    } else {
                        ToastUtil.showToast(NoteAddActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String method, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(NoteAddActivity.this, R.string.str_submit_failure);
                }
            });
        }
    }
}
