/*
 * Opens the profile screen (FRAGMENT_INFO) signed in as a new account and drives each edit screen
 * it launches. The edit screens are separate DetailActivity instances, so each result goes back to
 * the profile through Users.returnResult with the request code that open recorded. Every test then
 * checks both the text shown on the profile and the backend's Users/personal data. openProfile
 * must run before open or sheet, since it fills session and info.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.member.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The profile screen (index 7) and its edits, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Set by openProfile and used afterwards to read the account back from the backend.
     */
    private String session;
    private DetailActivity info;
    /**
     * Request code of the screen opened last. Each open call overwrites it, so a test that needs
     * an earlier one copies it first.
     */
    private int requestCode;

    @Before
    public void setUp() {
        AppTest.startServer();
        MyGlobal.isLogin = false;
    }

    private void openProfile(String phone) throws Exception {
        session = Users.signIn(RuntimeEnvironment.getApplication(), phone);
        info = AppTest.detail(DetailActivity.FRAGMENT_INFO, "个人资料");
        // The profile has loaded once the account's phone shows in info_phone.
        assertTrue(AppTest.idleUntil(() -> phone.contentEquals(text(info, R.id.info_phone))));
    }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    /** Taps the row id of a and answers the DetailActivity it opened; its request code is kept. */
    private DetailActivity open(Activity a, int id, int index) {
        a.findViewById(id).performClick();
        AppTest.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent is peeked, not consumed, so AppTest.nextDetail can still build the
        // screen from it.
        ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
        requestCode = r.requestCode;
        // Fails at once if the row started a different screen than expected.
        assertEquals(index, r.intent.getIntExtra("fragment_index", -1));
        return AppTest.nextDetail(a);
    }

    @Test
    public void nicknameChangesAndAnEmptyOneIsRefused() throws Exception {
        openProfile("13800000301");
        // A new account's default nickname is 学员 plus the phone's last four digits, so 13800000301
        // gives 学员0301.
        assertEquals("学员0301", text(info, R.id.info_name).toString());
        DetailActivity edit = open(info, R.id.info_layout_name, DetailActivity.FRAGMENT_EDIT_INFO);
        ((EditText) edit.findViewById(R.id.info_edit)).setText("");
        edit.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("修改内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.info_edit)).setText("小明");
        edit.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(AppTest.idleUntil(edit::isFinishing));
        // Hands the edit screen's result back to the profile, which then shows the new name. The
        // backend stores it too.
        Users.returnResult(info, requestCode, edit);
        assertTrue(AppTest.idleUntil(() -> "小明".contentEquals(text(info, R.id.info_name))));
        assertEquals("小明", Users.personal(session).getString("name"));
    }

    @Test
    public void genderChanges() throws Exception {
        openProfile("13800000302");
        // A new account's gender shows as 保密. Tapping sex_txt2 picks 女, which the backend stores
        // as 2.
        assertEquals("保密", text(info, R.id.info_sex).toString());
        DetailActivity sex = open(info, R.id.info_layout_sex, DetailActivity.FRAGMENT_EDIT_SEX);
        sex.findViewById(R.id.sex_txt2).performClick();
        assertTrue(AppTest.idleUntil(sex::isFinishing));
        Users.returnResult(info, requestCode, sex);
        assertTrue(AppTest.idleUntil(() -> "女".contentEquals(text(info, R.id.info_sex))));
        assertEquals(2, Users.personal(session).getInt("gender"));
    }

    /** Phone and code on a phone screen whose hint asks for that phone, then its button. */
    private static void phoneAndCode(Activity a, String hint, String phone) {
        assertEquals(hint, ((EditText) a.findViewById(R.id.register_phone)).getHint().toString());
        ((EditText) a.findViewById(R.id.register_phone)).setText(phone);
        // Clears the toast record, so the wait below can only be met by a toast from this request.
        ShadowToast.reset();
        a.findViewById(R.id.register_getcode).performClick();
        assertTrue(AppTest.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        AppTest.stopCountdown(a);
        ((EditText) a.findViewById(R.id.register_code)).setText(backend.BackendServer.lastCode(phone));
        a.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void phoneNumberChangesAfterBothCodes() throws Exception {
        openProfile("13800000303");
        DetailActivity old = open(info, R.id.info_layout_phone, DetailActivity.FRAGMENT_REPHONE3);
        int toOld = requestCode;
        phoneAndCode(old, "请输入原手机号", "13800000303");
        // After the old phone is verified, the old-phone screen starts the new-phone screen for a
        // result.
        AppTest.idleUntil(() -> shadowOf(old).peekNextStartedActivity() != null);
        requestCode = shadowOf(old).peekNextStartedActivityForResult().requestCode;
        DetailActivity neu = AppTest.nextDetail(old);
        phoneAndCode(neu, "请输入新手机号", "13800000304");
        assertTrue(AppTest.idleUntil(neu::isFinishing));
        // Results go back innermost first. The new-phone screen's result closes the old-phone
        // screen, and the old-phone screen's result then updates the profile.
        Users.returnResult(old, requestCode, neu);
        assertTrue(old.isFinishing());
        Users.returnResult(info, toOld, old);
        assertTrue(AppTest.idleUntil(() -> "13800000304".contentEquals(text(info, R.id.info_phone))));
        // The new number signs in with the account's original password secret1.
        assertTrue(Users.canSignIn("13800000304", "secret1"));
    }

    @Test
    public void examRegionIsSetFromTheProfile() throws Exception {
        openProfile("13800000305");
        DetailActivity select = open(info, R.id.info_layout_city, DetailActivity.FRAGMENT_SELECT_BEFORE_HOME);
        // The region screen is opened with isFromRegister set to true.
        assertTrue(select.getIntent().getBooleanExtra("isFromRegister", false));
        select.findViewById(R.id.info_layout_city).performClick();
        // Picking index 1 in the first list and index 0 in the second gives 广东省广州市, which the
        // backend stores as cityId 201.
        AppTest.pick(R.id.pop_city_list1, 1);
        AppTest.pick(R.id.pop_city_list2, 0);
        long soon = System.currentTimeMillis() + 1500; // the first education of the region comes in
        // Nothing on screen marks the arrival, so the wait simply runs until 1.5 s of real time
        // has passed.
        AppTest.idleUntil(() -> System.currentTimeMillis() > soon);
        select.findViewById(R.id.main_test_right).performClick();
        assertTrue(AppTest.idleUntil(select::isFinishing));
        Users.returnResult(info, requestCode, select);
        assertTrue(AppTest.idleUntil(() -> text(info, R.id.info_city).toString().startsWith("广东省广州市")));
        assertEquals(201, Users.personal(session).getInt("cityId"));
    }

    /** Opens the avatar sheet and picks item; answers the picture request it starts. */
    private ShadowActivity.IntentForResult sheet(String item) {
        info.findViewById(R.id.info_layout_icon).performClick();
        AppTest.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    @Test
    public void avatarUploadsFromTheAlbumAndTheCamera() throws Exception {
        openProfile("13800000306");
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 1200 by 900 PNG written to the files directory serves as the picture for both
            // sources.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String before = Users.personal(session).getString("facePath");
        ShadowActivity.IntentForResult pick = sheet("相册");
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the album request with the file's Uri, as a gallery would.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(AppTest.idleUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
        String album = Users.personal(session).getString("facePath");
        assertNotEquals(before, album);
        // Clears the toast record, so the camera upload must show its own 头像上传成功 toast.
        ShadowToast.reset();
        ShadowActivity.IntentForResult take = sheet("相机");
        // The camera request names an output Uri. Registering an input stream for it lets the app
        // read the PNG from that Uri.
        Uri out = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(info.getContentResolver()).registerInputStream(out, new FileInputStream(picked));
        // The result data is null because the picture is read from the output Uri.
        shadowOf(info).receiveResult(take.intent, Activity.RESULT_OK, null);
        assertTrue(AppTest.idleUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
        assertNotEquals(album, Users.personal(session).getString("facePath"));
    }
}
