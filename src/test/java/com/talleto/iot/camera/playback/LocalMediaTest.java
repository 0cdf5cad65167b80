/*
 * Checks the snapshots and recordings that live view saves, as reached from the "my" tab's photo
 * entry. It seeds two snapshots two days apart and one recording straight into the app's record
 * folder and its local tables. The test then lists them by day, opens each kind, shares them and
 * deletes them. snapshot and recording each write a small file under the UID's Snapshot or Record
 * folder and insert the matching table row. After deleting, the test asserts that both the files
 * and the rows are gone. assertShared compares the bytes read back through the started share
 * intent's content URI with the file on disk.
 */
package com.talleto.iot.camera.playback;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.talleto.iot.camera.device.sound.activity.RecordLocalActivity;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.fragment.SnapshotLocalFragment;
import com.talleto.iot.camera.device.sound.fragment.VideoRecordFragment;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.Config;
import com.talleto.p2p.dao.SnapshotTableImpl;
import com.talleto.p2p.dao.VideoRecordingTableImpl;
import com.talleto.p2p.entity.SnapshotInfo;
import com.talleto.p2p.entity.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.talleto.iot.camera.playback.PlaybackSupport.tapItem;
import static com.talleto.iot.camera.playback.PlaybackSupport.next;
import static com.talleto.iot.camera.playback.PlaybackSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The snapshots and recordings live view saved, from the "my" tab: listed by date, opened, shared, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalMediaTest extends AppTestSupport {
    /**
     * Folder name under RECORD_FILE_PATH and the uid of every seeded row.
     */
    private static final String UID = "TLTKA1B2C3D4E5F6G7H1";
    /**
     * One day in milliseconds (86,400,000). The long literal keeps the product from overflowing
     * int arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void listsOpensSharesAndDeletesSavedSnapshotsAndRecordings() throws Exception {
        loginAs("local@example.com", "pw123456");
        PlaybackSupport.bind("TC20210001");
        long now = System.currentTimeMillis();
        // The older snapshot is two days back, so it falls under a different day heading than the
        // newer one.
        File older = snapshot(now - 2 * DAY), newer = snapshot(now);
        File clip = recording(now);

        MainActivity main = PlaybackSupport.home();
        main.findViewById(R.id.rly_my).performClick();
        until("my tab", () -> main.findViewById(R.id.ly_photo) != null && main.findViewById(R.id.ly_photo).isShown());
        tap(textOf(main.findViewById(R.id.ly_photo)));
        RecordLocalActivity local = next(main, RecordLocalActivity.class);

        // snapshots, newest first, under a heading per day
        View shots = PlaybackSupport.fragmentView(local, SnapshotLocalFragment.class);
        final RecyclerView grid = shots.findViewById(R.id.recyclerView);
        // the rows are filled on a worker thread, the empty notice hidden after, on the main thread
        until("snapshots by day", () -> grid.getAdapter().getItemCount() == 4 && shots.findViewById(R.id.tv_no_snapshot).getVisibility() == View.GONE);
        // Position 1 is the first snapshot under the first heading. With newest first this is the
        // newer file, which the share is checked against.
        tapItem(grid, 1, R.id.iv_icon);
        SnapshotLocalActivity big = next(local, SnapshotLocalActivity.class);
        big.findViewById(R.id.im_share).performClick();
        assertShared(big, newer);
        big.finish();

        // select all and delete: files and rows gone, the empty state shown
        local.findViewById(R.id.im_end).performClick();
        shots.findViewById(R.id.tv_all).performClick();
        shots.findViewById(R.id.tv_del).performClick();
        confirm();
        until("snapshots deleted", () -> shots.findViewById(R.id.tv_no_snapshot).getVisibility() == View.VISIBLE);
        assertFalse(older.exists() || newer.exists());
        // Checks the table as well as the folder, so the deletion must cover both.
        assertEquals(0, new SnapshotTableImpl(context()).getSnapshot(null, null, null).size());

        // recordings: open one, share it, delete it
        local.findViewById(R.id.tv_title1).performClick();
        View videos = PlaybackSupport.fragmentView(local, VideoRecordFragment.class);
        final RecyclerView vlist = videos.findViewById(R.id.recyclerView);
        // Two rows means one day heading and the single recording.
        until("recordings by day", () -> vlist.getAdapter().getItemCount() == 2 && videos.findViewById(R.id.tv_no_snapshot).getVisibility() == View.GONE);
        tapItem(vlist, 1, R.id.iv_icon);
        CloudCameraCloudVideoPlayActivity player = next(local, CloudCameraCloudVideoPlayActivity.class);
        tap(player.findViewById(R.id.iv_video_record_share));
        assertShared(player, clip);
        tap(player.findViewById(R.id.iv_video_record_del));
        confirm();
        // Deleting from the player closes it, so the test waits for it to finish.
        until("recording deleted", player::isFinishing);
        assertEquals(player.getString(R.string.str_del_success), ShadowToast.getTextOfLatestToast());
        assertFalse(clip.exists());
        assertEquals(0, new VideoRecordingTableImpl(context()).getVideo(null, null, null).size());
    }

    /** The share sheet carries a FileProvider URI that reads back the file. */
    private static void assertShared(android.app.Activity from, File file) throws IOException {
        // Takes the next started intent off the activity's queue, so each call checks the latest
        // share.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talleto.iot.camera.fileprovider", uri.getAuthority());
        try (InputStream in = context().getContentResolver().openInputStream(uri)) {
            // The buffer is sized to the file. A single read must fill it, which these few-byte
            // files allow, and the contents are then compared byte for byte.
            byte[] read = new byte[(int) file.length()];
            assertEquals(read.length, in.read(read));
            assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), read);
        }
    }

    /** A snapshot as live view saves one: the JPEG under <uid>/Snapshot and its snapshotTable row. */
    private static File snapshot(long at) throws IOException {
        File dir = new File(Config.RECORD_FILE_PATH, UID + "/Snapshot");
        // The folder may already exist from the first call, so either case passes.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // Names are the timestamp plus .jpg, so two snapshots at different times never collide.
        String name = at + ".jpg";
        File f = write(new File(dir, name), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3});
        new SnapshotTableImpl(context()).insertSnapshot(new SnapshotInfo(name, f.getPath(), UID,
                new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(at)), "TC20210001"));
        return f;
    }

    /** A recording as live view saves one: the stream under <uid>/Record and its row. */
    private static File recording(long at) throws IOException {
        File dir = new File(Config.RECORD_FILE_PATH, UID + "/Record");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // The recording is named after its timestamp, just like a snapshot.
        String name = at + ".mp4";
        File f = write(new File(dir, name), new byte[]{0, 0, 0, 1, 0x67, 66, 0, 31, 0, 0, 0, 1, 0x65, 1, 2, 3});
        VideoInfo v = new VideoInfo();
        v.setPath(f.getPath());
        v.setUid(UID);
        v.setCreateDate(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(at)));
        v.setFileName(name);
        v.setDeviceName("TC20210001");
        v.duration = 5;
        v.setImageFilePath(dir + "/" + at + ".jpg");
        new VideoRecordingTableImpl(context()).insertVideo(v);
        return f;
    }

    /**
     * Creates or overwrites the file. Try-with-resources closes the stream even when the write
     * throws.
     */
    private static File write(File f, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }
}
