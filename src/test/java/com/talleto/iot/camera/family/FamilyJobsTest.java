/*
 * Drives the family, member and room screens through Robolectric, starting from the logged-in home
 * screen's title, and checks each result both on screen and in the backend through direct HTTP
 * calls made with the user's token. familyList logs in and stores that token, so homeId, members
 * and rooms answer as whoever logged in last. Each job clicks a control, builds the started
 * activity with next, confirms any dialog, then polls with waitFor until the backend and the UI
 * agree. A resumed pause/resume on a list's controller makes it show backend changes made behind
 * its back.
 */
package com.talleto.iot.camera.family;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syveren.common.util.PreferencesUtil;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.activity.FamilyActivity;
import com.talleto.iot.camera.family.activity.FamilyManageActivity;
import com.talleto.iot.camera.family.activity.FamilyMemberActivity;
import com.talleto.iot.camera.family.activity.FamilyNewActivity;
import com.talleto.iot.camera.family.activity.InviteMemberActivity;
import com.talleto.iot.camera.family.activity.RoomAddActivity;
import com.talleto.iot.camera.family.activity.RoomManageActivity;
import com.talleto.iot.camera.family.activity.RoomModifyActivity;
import com.talleto.iot.camera.family.activity.RoomPicsActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.zxing.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import static com.talleto.iot.camera.family.FamilySupport.asUser;
import static com.talleto.iot.camera.family.FamilySupport.click;
import static com.talleto.iot.camera.family.FamilySupport.clickRow;
import static com.talleto.iot.camera.family.FamilySupport.confirmDialog;
import static com.talleto.iot.camera.family.FamilySupport.names;
import static com.talleto.iot.camera.family.FamilySupport.next;
import static com.talleto.iot.camera.family.FamilySupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Families, members and rooms, each job from the logged-in home screen's family control. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest extends AppTestSupport {

    /**
     * Token of the latest familyList login; it is overwritten when a test logs in as a second
     * user.
     */
    private String token;

    /** Logs in (as LoginActivity saves a login) and opens the family list from the home screen's title. */
    private ActivityController<FamilyManageActivity> familyList(String loginName) {
        // The token is stored before MainActivity is built, so the backend queries below answer as
        // this user.
        token = loginAs(loginName, "secret12").getToken();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the title starts FamilyManageActivity; next asserts that class was started and
        // builds it from the same intent.
        click(main, R.id.tv_title);
        return next(main, FamilyManageActivity.class);
    }

    /** Opens a family's page from the family list. */
    private ActivityController<FamilyActivity> family(FamilyManageActivity list, String name) {
        ViewGroup rows = list.findViewById(R.id.listView);
        // The list fills only after a backend reply, so row is polled, and it lays the list out
        // again on each try.
        waitFor("family " + name + " listed", () -> row(rows, name) != null);
        clickRow(rows, name);
        return next(list, FamilyActivity.class);
    }

    private List<String> homes(String userToken) {
        // names takes the "name" of each object in the envelope's result.result array.
        return names(asUser(server.baseUrl(), userToken, "/api/home/list", "{}"), "name");
    }

    private long homeId(String name) {
        // Homes come as objects under result.result with "name" and "tid"; the first name match
        // wins, and an unknown name fails the test with an AssertionError.
        for (JsonElement e : asUser(server.baseUrl(), token, "/api/home/list", "{}").getAsJsonObject("result").getAsJsonArray("result")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) return e.getAsJsonObject().get("tid").getAsLong();
        }
        throw new AssertionError("no home " + name);
    }

    private List<String> members(String name) {
        // Here result is an array whose first element carries the "members" array.
        JsonObject env = asUser(server.baseUrl(), token, "/api/home/id", "{\"id\":" + homeId(name) + "}");
        // Rewrapping puts the members array directly under "result", which names iterates as is,
        // reading each member's "loginName".
        JsonObject wrap = new JsonObject();
        wrap.add("result", env.getAsJsonArray("result").get(0).getAsJsonObject().getAsJsonArray("members"));
        return names(wrap, "loginName");
    }

    private List<String> rooms(String home) {
        return names(asUser(server.baseUrl(), token, "/api/room/list", "{\"homeId\":" + homeId(home) + "}"), "name");
    }

    /** The member grid as the family page's list currently shows it. */
    private static View grid(FamilyActivity page) {
        // Called only to measure and lay out the RecyclerView so its rows, the member grid among
        // them, are bound; the returned row is ignored.
        row(page.findViewById(R.id.recycleView), "");
        return page.findViewById(R.id.gridLayout);
    }

    private static String str(int id) {
        return context().getString(id);
    }

    @Test
    public void familiesCreateRenameDeleteAndAMemberLeaves() {
        FamilyManageActivity list = familyList("owner@example.com").get();
        click(list, R.id.tv_submit);
        // The create dialog reuses the et_pwd field for the family name.
        confirmDialog(R.id.et_pwd, "Beach House");
        waitFor("family created", () -> str(R.string.str_create_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(homes(token).contains("Beach House"));
        // A new family becomes the current one, stored under "currentFamily"; the 0L default would
        // never match a real tid.
        assertEquals(homeId("Beach House"), PreferencesUtil.getLong(context(), "currentFamily", 0L));

        FamilyActivity page = family(list, "Beach House").get();
        // The family-name row opens the rename dialog.
        clickRow(page.findViewById(R.id.recycleView), str(R.string.str_family_name));
        confirmDialog(R.id.et_pwd, "Lake House");
        waitFor("family renamed", () -> row(page.findViewById(R.id.recycleView), "Lake House") != null);
        assertTrue(homes(token).contains("Lake House") && !homes(token).contains("Beach House"));

        // A second family is made first, because deleting the only home is refused, as the last
        // test shows.
        click(page, R.id.iv_right);
        FamilyNewActivity fresh = next(page, FamilyNewActivity.class).get();
        ((EditText) fresh.findViewById(R.id.et_value)).setText("Cabin");
        click(fresh, R.id.tv_submit);
        waitFor("second family created", () -> homes(token).contains("Cabin"));

        // For the owner the bottom button reads as delete; for a member it reads as quit.
        assertEquals(str(R.string.str_del), ((TextView) page.findViewById(R.id.tv_submit)).getText().toString());
        click(page, R.id.tv_submit);
        confirm();
        waitFor("family deleted", () -> !homes(token).contains("Lake House") && page.isFinishing());

        // a member of the owner's home leaves it from that home's page
        long cabin = homeId("Cabin");
        // familyList below replaces token with the guest's, so the owner's is kept for the closing
        // check.
        String ownerToken = token;
        ActivityController<FamilyManageActivity> guests = familyList("guest@example.com");
        FamilyManageActivity guestList = guests.get();
        // The invite goes straight to the API after the guest's list has loaded, so that list does
        // not show Cabin yet.
        asUser(server.baseUrl(), ownerToken, "/api/home/invite", "{\"id\":" + cabin + ",\"loginName\":\"guest@example.com\"}");
        guests.pause().resume(); // back on the list
        FamilyActivity guestPage = family(guestList, "Cabin").get();
        assertEquals(str(R.string.quitFamily), ((TextView) guestPage.findViewById(R.id.tv_submit)).getText().toString());
        assertNull(find(grid(guestPage), str(R.string.str_invite))); // only the administrator invites and manages rooms
        assertNull(row(guestPage.findViewById(R.id.recycleView), str(R.string.str_room_manage)));
        click(guestPage, R.id.tv_submit);
        confirm();
        // token is now the guest's, so this checks the guest's view of the homes; the owner keeps
        // Cabin.
        waitFor("member left", () -> !homes(token).contains("Cabin") && guestPage.isFinishing());
        assertTrue(homes(ownerToken).contains("Cabin"));
    }

    @Test
    public void membersInviteByNameAndQrListAndRemove() throws Exception {
        // This user is invited by login name; the scan user's QR text is read from its own login.
        server.addUser("friend@example.com", "secret12");
        String qr = loginAs("scan@example.com", "secret12").getQrcode(); // the code the scan user's own QR page shows
        // Logging in as the owner afterwards leaves the app on the owner's session; "My Home" is
        // the owner's existing home.
        ActivityController<FamilyActivity> pageC = family(familyList("owner@example.com").get(), "My Home");
        FamilyActivity page = pageC.get();

        // by login name: an unknown name is refused with the backend's message, a known one joins
        tap(find(grid(page), str(R.string.str_invite)), page.findViewById(R.id.recycleView));
        InviteMemberActivity invite = next(page, InviteMemberActivity.class).get();
        ((EditText) invite.findViewById(R.id.et_value)).setText("nobody@example.com");
        click(invite, R.id.tv_submit);
        // The toast carries the backend's own message text, and the invite screen stays open.
        waitFor("refusal", () -> "account does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(invite.isFinishing());
        ((EditText) invite.findViewById(R.id.et_value)).setText("friend@example.com");
        click(invite, R.id.tv_submit);
        waitFor("invited", () -> members("My Home").contains("friend@example.com") && invite.isFinishing());

        // by the QR scanner: the scanner posts the invite with the scanned text (its decode needs a camera picture)
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(find(grid(page), str(R.string.str_invite)), page.findViewById(R.id.recycleView));
        InviteMemberActivity invite2 = next(page, InviteMemberActivity.class).get();
        click(invite2, R.id.im_my_qr_scan);
        CaptureActivity scanner = next(invite2, CaptureActivity.class).get();
        // handleResult is private, so it is reached by reflection; calling it with the scanned
        // text skips the camera decode.
        Method handle = CaptureActivity.class.getDeclaredMethod("handleResult", String.class);
        handle.setAccessible(true);
        handle.invoke(scanner, qr);
        waitFor("invited by QR", () -> members("My Home").contains("scan@example.com") && scanner.isFinishing());

        // the member list shows both; removing one
        pageC.pause().resume();
        waitFor("members listed", () -> find(grid(page), "friend@example.com") != null && find(grid(page), "scan@example.com") != null);
        tap(find(grid(page), "friend@example.com"), page.findViewById(R.id.recycleView));
        FamilyMemberActivity member = next(page, FamilyMemberActivity.class).get();
        click(member, R.id.tv_submit);
        confirm();
        // The member screen closes once the removal succeeds.
        waitFor("member removed", () -> !members("My Home").contains("friend@example.com") && member.isFinishing());
        pageC.pause().resume();
        waitFor("member list follows", () -> find(grid(page), "friend@example.com") == null);
    }

    @Test
    public void roomsAddWithPictureRenameDelete() {
        FamilyActivity page = family(familyList("owner@example.com").get(), "My Home").get();
        clickRow(page.findViewById(R.id.recycleView), str(R.string.str_room_manage));
        ActivityController<RoomManageActivity> listC = next(page, RoomManageActivity.class);
        RoomManageActivity list = listC.get();
        ViewGroup rows = list.findViewById(R.id.listView);

        click(list, R.id.iv_right);
        RoomAddActivity add = next(list, RoomAddActivity.class).get();
        click(add, R.id.tv_right);
        // An empty room name is refused with a toast as soon as the save control is tapped.
        assertEquals(str(R.string.str_input_room_name_tips), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_room_name)).setText("Kitchen");
        click(add, R.id.tv_room_pic);
        RoomPicsActivity pics = next(add, RoomPicsActivity.class).get();
        clickRow(pics.findViewById(R.id.listView), "img_room1");
        click(pics, R.id.tv_right);
        // Hands RoomPicsActivity's result code and intent back to the add screen as an activity
        // result, which is how the chosen picture reaches it.
        shadowOf(add).receiveResult(pics.getIntent(), shadowOf(pics).getResultCode(), shadowOf(pics).getResultIntent());
        click(add, R.id.tv_right);
        waitFor("room added", () -> rooms("My Home").contains("Kitchen") && add.isFinishing());
        JsonObject listed = asUser(server.baseUrl(), token, "/api/room/list", "{\"homeId\":" + homeId("My Home") + "}");
        // Both lists come from the same array in order, so the index of "Kitchen" among names
        // picks its imageName.
        assertEquals("img_room1", names(listed, "imageName").get(names(listed, "name").indexOf("Kitchen")));
        // The room list reloads only on resume.
        listC.pause().resume();
        waitFor("room listed", () -> row(rows, "Kitchen") != null);

        clickRow(rows, "Kitchen");
        RoomModifyActivity modify = next(list, RoomModifyActivity.class).get();
        ((EditText) modify.findViewById(R.id.et_room_name)).setText("Pantry");
        click(modify, R.id.tv_right);
        waitFor("room renamed", () -> rooms("My Home").contains("Pantry") && !rooms("My Home").contains("Kitchen"));
        listC.pause().resume();
        waitFor("rename listed", () -> row(rows, "Pantry") != null && row(rows, "Kitchen") == null);

        clickRow(rows, "Pantry");
        RoomModifyActivity delete = next(list, RoomModifyActivity.class).get();
        click(delete, R.id.tv_submit);
        waitFor("room deleted", () -> !rooms("My Home").contains("Pantry") && delete.isFinishing());
        listC.pause().resume();
        // "Living room" is still listed after the deletions; the test treats it as the default
        // room.
        waitFor("deletion listed", () -> row(rows, "Pantry") == null && row(rows, "Living room") != null);

        clickRow(rows, "Living room"); // the default room can be neither renamed nor deleted
        RoomModifyActivity living = next(list, RoomModifyActivity.class).get();
        assertEquals(View.GONE, living.findViewById(R.id.tv_submit).getVisibility());
        assertFalse(living.findViewById(R.id.et_room_name).isEnabled());
    }

    @Test
    public void deletingTheLastFamilyIsRefusedWithTheBackendsMessage() {
        FamilyActivity page = family(familyList("owner@example.com").get(), "My Home").get();
        click(page, R.id.tv_submit);
        confirm();
        waitFor("refusal", () -> "the last home cannot be deleted".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the page stays open and the home remains.
        assertFalse(page.isFinishing());
        assertTrue(homes(token).contains("My Home"));
    }
}
