/*
 * Records short voice clips and stores them as ring files in numbered slots on a camera device
 * over P2P, lists the stored clips, and plays or deletes them. Pressing and releasing the submit
 * area toggles AudioRecordThread.isPlaySpeak; on press the thread is run on the cached pool, and
 * it hands AAC bytes to audioRecordListener, which splits them into 800-byte packets sent into
 * slot ringFileIndex. Upload and delete callbacks both call getRingList, which picks the first
 * free slot as the next ringFileIndex and rebuilds mVoiceList and mVoiceSlots on the main thread.
 * The two lists stay parallel, so a row position maps to a device slot for play and delete.
 */
package com.talleto.iot.camera.device;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ThreadPoolUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.adapter.VoiceListAdapter;
import com.talleto.iot.camera.util.AudioRecordThread;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.DeviceRingListener;
import com.talleto.p2p.listener.GetDeviceRingFileListListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Function 快捷语音留言
 */

public class QuicklyVoiceMessage extends BaseActivity {
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private RelativeLayout rlVoiceSubmit;
    private TextView tvVoiceSave;
    private AudioRecordThread audioRecordThread;

    /**
     * Device slot the next recording is written to; it starts at 0 and is reassigned from each
     * slot listing.
     */
    private byte ringFileIndex = 0;
    private VoiceListAdapter adapter;
    /**
     * The adapter is given this same list object, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<String> mVoiceList = new ArrayList<>();
    private List<Integer> mVoiceSlots = new ArrayList<>(); // 每行对应的设备文件索引

    AudioRecordThread.AudioRecordListener audioRecordListener = new AudioRecordThread.AudioRecordListener() {
        @Override
        public void aacRecordResult(byte[] bytes) {
            try {
                // length为每条指令最大的发送长度
                int j = 0;
                int mediaLength = bytes.length;
                int length = 800;
                double length1 = length;
                // Floating-point division makes the ceiling count a partial packet: 2000 bytes
                // gives ceil(2.5) = 3 packets of 800, 800 and 400 bytes. Empty input gives 0
                // packets, and nothing is sent.
                int frameTotal = (int) Math.ceil(mediaLength / length1);
                boolean isEnd = false;
                for (int i = 1; i <= frameTotal; i++) {
                    System.out.println("pktIndex:" + i + " 文件索引:" + ringFileIndex);
                    double frame = length1;
                    // The last packet takes whatever remains after offset j and carries the end
                    // flag; an exact multiple such as 1600 bytes ends with a full 800-byte packet.
                    if (i == frameTotal) {
                        frame = mediaLength - j;
                        isEnd = true;
                    }
                    byte src[] = new byte[(int) frame];
                    System.arraycopy(bytes, j, src, 0, (int) frame);
                    j = (int) (j + frame);
                    // Arguments are the total clip length, this packet's length, the slot, the end
                    // flag (1 only on the last packet) and the 1-based packet number; the byte
                    // cast wraps past 127, so packet 128 is sent as -128.
                    int result = P2PUtil.mClientP2P.addDeviceRingFile(mediaLength, src.length, ringFileIndex, (byte) (isEnd ? 1 : 0), (byte) i , src, deviceRingListener);
                    // The 100 ms pause follows only accepted packets; after a negative result the
                    // next packet is sent at once.
                    if (result >= 0) {
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the remaining packets for this clip and is only printed.
                e.printStackTrace();
            }
        }
    };
    DeviceRingListener deviceRingListener = new DeviceRingListener() {
        @Override
        public void deviceRingResult(int i) {
            Log.e("result", String.valueOf(i));
            // Each result reloads the slot list, so ringFileIndex and the rows reflect what the
            // device now holds.
            getRingList();
        }
    };
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int check_result = ContextCompat.checkSelfPermission(QuicklyVoiceMessage.this, Manifest.permission.RECORD_AUDIO);
            // Without microphone permission the touch is not consumed and no recording starts;
            // this listener does not request the permission.
            if (check_result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            // Down starts recording and up or cancel stops it, but both call the same toggle, so
            // the two events must alternate for the flag to track the finger.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recordVoice();
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                recordVoice();
            }
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickly_voice_message);
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.str_quickly_voice_message));
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        audioRecordThread = new AudioRecordThread(audioRecordListener);
        rlVoiceSubmit = (RelativeLayout) findViewById(R.id.rl_voice_submit);
        rlVoiceSubmit.setOnTouchListener(onTouchListener);
        tvVoiceSave = (TextView) findViewById(R.id.tv_voice_save);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        RecyclerView rlStoredVoices = (RecyclerView) findViewById(R.id.rl_ring_list);
        rlStoredVoices.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoiceListAdapter(this,mVoiceList);
        rlStoredVoices.setAdapter(adapter);
        initData();
    }

    @Override
    public void initData() {
        getRingList();
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position is translated to a device slot: slots [0,1,0,1] show two rows that
                // map to slots 1 and 3.
                playRing(mVoiceSlots.get(i));
            }
        });
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(QuicklyVoiceMessage.this)
                        .setTitle(R.string.str_tip)
                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The slot is looked up when the user confirms, using the position
                                // captured when the dialog opened.
                                deleteRingFile(mVoiceSlots.get(position));
                            }
                        })
                        .setNegativeButton(R.string.str_cancel,null)
                        .setMessage(R.string.str_confirm_del_select_record)
                        .show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, QuicklyVoiceMessage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    /**
     * 获取设备铃声文件列表
     */
    private void getRingList(){
      // Also called from P2P callback threads, which is why list changes are posted with
      // runOnUiThread below.
      P2PUtil.mClientP2P.getDeviceRingFiles(new GetDeviceRingFileListListener() {
          @Override
          public void getDeviceRingFileListResult(int max,final List<Integer> ringfiles) {
              // 第一个空闲位置作为下次录制的文件索引
              for (int i = 0; i < ringfiles.size(); i++) {
                  // A 0 entry marks a free slot. If no entry is 0, ringFileIndex keeps its
                  // previous value.
                  if (ringfiles.get(i) == 0){
                      ringFileIndex = (byte)i;
                      // A free slot past max - 1 wraps to 0: with max 4 and the first 0 at index
                      // 5, the next recording goes to slot 0.
                      if (ringFileIndex > max -1){
                          ringFileIndex =0;
                      }
                      break;
                  }
              }
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      // 列表在主线程更新，与其刷新一致
                      mVoiceList.clear();
                      mVoiceSlots.clear();
                      for (int i = 0; i < ringfiles.size(); i++) {
                          // Only entries equal to 1 get a row, labelled 1-based, so slot 2 appears
                          // as "...3".
                          switch (ringfiles.get(i)){
                              case 1:
                                  mVoiceList.add("录制设备语音播报"+ (i+1));
                                  mVoiceSlots.add(i);
                                  break;
                          }

                      }
                      adapter.notifyDataSetChanged();
                  }
              });
          }
      });
    }
    /**
     * 删除录音
     */
    private void deleteRingFile(final int index){
        // The P2P call runs on the shared pool, off the main thread; its callback reloads the
        // list.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                P2PUtil.mClientP2P.deleteDeviceRingFile(index, new DeviceRingListener() {
                    @Override
                    public void deviceRingResult(int i) {
                        Log.e("删除", String.valueOf(i));
                        getRingList();
                    }
                });
            }
        });
    }
    /**
     * 播放录音
     */
    private void playRing(final int  index){
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                P2PUtil.mClientP2P.playDeviceRingFile(index, new DeviceRingListener() {
                    @Override
                    public void deviceRingResult(int i) {
                        Log.e("播放", String.valueOf(i));
                    }
                });
            }
        });
    }
    private void recordVoice(){
        // Each call flips the flag. Only the true branch submits the thread, and stopping changes
        // just the flag and the label.
        audioRecordThread.isPlaySpeak = !audioRecordThread.isPlaySpeak;
        if (audioRecordThread.isPlaySpeak){
            // The same Runnable instance is submitted again for every new recording.
            FULL_TASK_EXECUTOR.execute(audioRecordThread);
            tvVoiceSave.setText("松开结束录制");
        }else{
            tvVoiceSave.setText("按住录制语音");
        }
    }
}
