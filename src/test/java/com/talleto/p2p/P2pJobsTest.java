/*
 * Runs each camera job end to end: P2PUtil opens the client it keeps in the static mClientP2P,
 * after each test registers StandInCamera under UID and PWD. Every reply arrives on a listener, so
 * each step waits on a CountDownLatch through await, which keeps running the main Looper where
 * callbacks are posted. Commands need a connected session. The download test also needs a fixed
 * order: request with flag 0, open a second client on channel 23 over the same sid, write the
 * packets, then acknowledge with flag 2.
 */
package com.talleto.p2p;

import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.util.P2pFactory;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.entity.DeviceInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.listener.ClientP2pListener;
import com.talleto.p2p.listener.GetInfraredNightListener;
import com.talleto.p2p.listener.GetVideoListListener;
import com.talleto.p2p.listener.LanSearchListener;
import com.talleto.p2p.listener.SetInfraredNightListener;
import com.talleto.p2p.listener.VideoDownloadListener;
import com.talleto.p2p.tutk.camera.TutkP2pTool;
import com.talleto.p2p.utils.Utils;
import com.tutk.IOTC.StandInCamera;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Each P2P job the screens drive, through TutkP2pTool as P2PUtil joins it, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class P2pJobsTest {
    private static final String UID = "TP2PJOBSTEST00000001", PWD = "jobs-pwd";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept in a field rather than a local so disconnect can stop it even when the download test
     * fails midway.
     */
    private BaseP2PTool download;

    @After
    public void disconnect() {
        // The download client runs over the sid borrowed from mClientP2P, so it is stopped before
        // P2PUtil ends that session, and the next test's connect starts from nothing.
        if (download != null) download.stop();
        P2PUtil.stopP2PClient();
    }

    /** Waits for the latch while running what the P2P threads post to the main Looper. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Short timed waits rather than one blocking await: between them, idleMainLooper runs the
        // callbacks posted to the main Looper, which are what count the latch down; past the
        // deadline the test fails instead of hanging.
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) fail("no callback within 5 s");
        }
        ShadowLooper.idleMainLooper();
    }

    /** Connects as the activities do and returns the state P2pState reported. */
    private static int connect(String uid, String pwd) throws InterruptedException {
        // Counts down on the first P2pState only. Per these tests, the state is the AV index (0 or
        // more) when connected, -1 for a wrong password and -2 for an unknown camera; the assert
        // below also requires the callback to name the requested UID.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger state = new AtomicInteger();
        final AtomicReference<String> who = new AtomicReference<>();
        P2PUtil.startP2PClient(uid, pwd, "cam", new ClientP2pListener() {
            @Override
            public void P2pState(String did, int s) {
                who.set(did);
                state.set(s);
                done.countDown();
            }
        });
        await(done);
        assertEquals(uid, who.get());
        return state.get();
    }

    private static Vector<VideoInfo> recordList() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger ret = new AtomicInteger();
        final AtomicReference<Vector<VideoInfo>> list = new AtomicReference<>();
        // Asks for records from 0 to Integer.MAX_VALUE, that is the whole list; a positive return
        // means the request went out, and the listener then gives the result code and the parsed
        // list.
        assertTrue(P2PUtil.mClientP2P.getVideoList(0, Integer.MAX_VALUE, new GetVideoListListener() {
            @Override
            public void getVideoList(int res, Vector<VideoInfo> videos) {
                ret.set(res);
                list.set(videos);
                done.countDown();
            }
        }) > 0);
        await(done);
        assertTrue("records present", ret.get() > 0);
        return list.get();
    }

    @Test
    public void connectsAndCarriesTheAvIndexToTheListener() throws Exception {
        StandInCamera.register(UID, PWD);
        int state = connect(UID, PWD);
        assertTrue("connected: " + state, state >= 0);
        assertEquals(state, ((TutkP2pTool) P2PUtil.mClientP2P).getAvIndex());
        assertTrue(P2PUtil.mClientP2P.getSid() >= 0);
    }

    @Test
    public void reportsWrongPasswordAsMinusOneAndUnknownCameraAsOffline() throws Exception {
        StandInCamera.register(UID, PWD);
        // A failed connect still leaves mClientP2P in place, which is why getDeviceInfo can be
        // called here and must answer -1.
        assertEquals(-1, connect(UID, "not-" + PWD));
        assertEquals(-1, P2PUtil.mClientP2P.getDeviceInfo(null)); // not connected: commands refused
        assertEquals(-2, connect("TP2PJOBSNOSUCHCAM001", PWD));
    }

    @Test
    public void readsBackTheNightVisionThatWasSet() throws Exception {
        StandInCamera.register(UID, PWD);
        assertTrue(connect(UID, PWD) >= 0);
        // Set must finish before get starts, or the read could return the values from before the
        // set; MIN_VALUE marks a result that never arrived.
        final CountDownLatch set = new CountDownLatch(1), got = new CountDownLatch(1);
        final int[] result = {Integer.MIN_VALUE}, values = new int[4];
        P2PUtil.mClientP2P.setinfrarednight(15, 1, 18, 300, new SetInfraredNightListener() {
            @Override
            public void setInfraredNight(int r) {
                result[0] = r;
                set.countDown();
            }
        });
        await(set);
        assertTrue(result[0] >= 0);
        P2PUtil.mClientP2P.getInfraredNight(new GetInfraredNightListener() {
            @Override
            public void getInfraredNight(int infrared, int nightMode, int start, int end) {
                values[0] = infrared;
                values[1] = nightMode;
                values[2] = start;
                values[3] = end;
                got.countDown();
            }
        });
        await(got);
        assertArrayEquals(new int[]{15, 1, 18, 300}, values);
    }

    @Test
    public void parsesTheSdRecordListIntoVideoInfos() throws Exception {
        StandInCamera.register(UID, PWD);
        assertTrue(connect(UID, PWD) >= 0);
        Vector<VideoInfo> list = recordList();
        assertTrue(list.size() > 1);
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        int longest = 0;
        for (VideoInfo v : list) {
            assertTrue(v.getId() > 0);
            // The id is seconds since the epoch; createDate must be that instant formatted in GMT.
            assertEquals(gmt.format(new Date(v.getId() * 1000L)), v.getCreateDate());
            assertEquals(UID, v.getUid());
            // type = low nibble of byte 6; duration = byte 7 * 16 + high nibble of byte 6
            assertEquals(v.getByte_6() & 0x0F, v.getType());
            // Example: byte 7 = 2 and byte 6 = 0x51 give type 1 and duration 2 * 16 + 5 = 37.
            assertEquals((v.getByte_7() & 0xFF) * 16 + ((v.getByte_6() & 0xFF) >> 4), v.getDuration());
            assertTrue(v.getType() == 1 || v.getType() == 2);
            longest = Math.max(longest, v.getDuration());
        }
        // Only a duration of 16 or more puts a non-zero value in byte 7, so this proves that byte
        // is used.
        assertTrue("a duration needing byte 7", longest >= 16);
    }

    @Test
    public void downloadsARecordOnChannel23IntoAFileAndAcknowledges() throws Exception {
        StandInCamera.register(UID, PWD);
        assertTrue(connect(UID, PWD) >= 0);
        VideoInfo rec = null;
        // The longest record is taken so the file spans several packets, which the end of the test
        // checks as more than 32 KiB.
        for (VideoInfo v : recordList()) if (rec == null || v.getDuration() > rec.getDuration()) rec = v;
        final File file = new File(tmp.newFolder("DownLoad"), rec.getId() + "_1.mp4");
        final FileOutputStream out = new FileOutputStream(file);
        // req holds the result and flag of the latest request reply (MIN_VALUE until the first);
        // sizes holds the announced file size and the bytes written so far.
        final int[] req = {Integer.MIN_VALUE, -1}, sizes = new int[2];
        final AtomicReference<String> error = new AtomicReference<>();
        // accepted waits for the flag-0 reply, finished for downloadSuccess or downloadError, and
        // acked for the flag-2 reply.
        final CountDownLatch accepted = new CountDownLatch(1), finished = new CountDownLatch(1), acked = new CountDownLatch(1);
        // as RemoteVideoPlayBackActivity: packets [0..3] file size, [4..7] index, [8..11] length, [14] end, [16..] data
        final VideoDownloadListener listener = new VideoDownloadListener() {
            // The index the next packet must carry, starting at 0; a gap or a repeat throws, and
            // the catch turns that into downloadError(-1).
            int next;

            @Override
            public void videoDownloadReqCallBack(int res, int flag) {
                req[0] = res;
                req[1] = flag;
                (flag == 0 ? accepted : acked).countDown();
            }

            @Override
            public void downloadData(byte[] data) {
                try {
                    sizes[0] = Utils.vtolh(new byte[]{data[0], data[1], data[2], data[3]});
                    if (Utils.vtolh(new byte[]{data[4], data[5], data[6], data[7]}) != next++) throw new IllegalStateException("packet lost");
                    int n = Utils.vtolh(new byte[]{data[8], data[9], data[10], data[11]});
                    out.write(data, 16, n);
                    sizes[1] += n;
                    // Byte 14 equal to 1 marks the last packet; the file is closed before success
                    // is reported, so its length is final when the test reads it.
                    if (Utils.byteToint(data[14]) == 1) {
                        out.close();
                        downloadSuccess(1);
                    }
                } catch (Exception e) {
                    // Any failure, including a packet too short for its header or a write error,
                    // ends the wait through downloadError.
                    downloadError(-1);
                }
            }

            @Override
            public void downloadError(int id) {
                error.set("download error " + id);
                finished.countDown();
            }

            @Override
            public void downloadSuccess(int size) {
                finished.countDown();
            }
        };
        // Asks the main session for the record, named by its date and bytes 6 and 7, on channel 23
        // with flag 0; the reply comes to videoDownloadReqCallBack.
        P2PUtil.mClientP2P.videoDownload(rec.getCreateDate(), rec.getByte_6(), rec.getByte_7(), 23, 0, listener);
        await(accepted);
        assertTrue("download accepted: " + req[0], req[0] >= 0);

        // A second client with the main session's credentials, set to channel 23 in playback mode
        // and given that session's sid; once its P2pState reports 0 or more, startDownloadVideo
        // begins the stream into the shared listener.
        download = P2pFactory.createP2PClient(UID, P2PUtil.mClientP2P.getUser(), P2PUtil.mClientP2P.getPassword(), "download");
        download.setChannelId(23);
        download.setPlayBack(true);
        download.setSid(P2PUtil.mClientP2P.getSid());
        download.setClientP2pListener(new ClientP2pListener() {
            @Override
            public void P2pState(String did, int state) {
                if (state >= 0) download.startDownloadVideo();
                else downloadFail(state);
            }

            private void downloadFail(int state) {
                error.set("channel 23 not opened: " + state);
                finished.countDown();
            }
        });
        download.setVideoDownloadListener(listener);
        download.start();
        await(finished);
        if (error.get() != null) fail(error.get());
        // After the last packet, the same request with flag 2 acknowledges the download, and its
        // reply must carry flag 2.
        P2PUtil.mClientP2P.videoDownload(rec.getCreateDate(), rec.getByte_6(), rec.getByte_7(), 23, 2, listener);
        await(acked);
        assertEquals(2, req[1]);
        download.stopDownloadVideo();
        download.stopPlayback();

        assertTrue("several packets", sizes[0] > 32 * 1024);
        assertEquals(sizes[0], sizes[1]);
        assertEquals(sizes[0], file.length());
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(5, in.read(head));
        }
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, head); // H.264 stream opening with its SPS
    }

    @Test
    public void lanSearchFindsTheStandInCamera() {
        final AtomicReference<List<DeviceInfo>> found = new AtomicReference<>();
        final boolean[] finished = {false};
        long t0 = System.currentTimeMillis();
        // Both callbacks arrive before mLanSearch returns, so no latch or Looper pumping is
        // needed; the time check bounds the search at 5 s.
        TutkP2pTool.mLanSearch(new LanSearchListener() { // synchronous, as HomeFragment calls it
            @Override
            public void mLanSearchDeviceList(List<DeviceInfo> list) {
                found.set(list);
            }

            @Override
            public void mLanSearchFinsh() {
                finished[0] = true;
            }
        });
        assertTrue(finished[0]);
        assertTrue(System.currentTimeMillis() - t0 < 5000);
        assertNotNull(found.get());
        // The first device found must be StandInCamera's default camera, with a 16-character
        // device number and the pid in the hex form ByteRulesTest checks.
        DeviceInfo d = found.get().get(0);
        assertEquals(StandInCamera.DEFAULT_UID, d.getUid());
        assertEquals(16, d.getDeviceNo().length());
        assertEquals("00010001", d.getPid());
        assertTrue(d.getIp().length() > 0);
    }
}
