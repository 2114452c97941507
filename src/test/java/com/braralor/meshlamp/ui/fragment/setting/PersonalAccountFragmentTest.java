package com.braralor.meshlamp.ui.fragment.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.LoginActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.sdk.TuyaUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static com.braralor.meshlamp.AppTestSupport.reply;
import static com.braralor.meshlamp.AppTestSupport.await;
import static com.braralor.meshlamp.AppTestSupport.awaitNext;
import static com.braralor.meshlamp.AppTestSupport.awaitToast;
import static com.braralor.meshlamp.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 account and nickname, J9 avatar, J10 log out (PersonalAccountFragment in ThirdContentActivity). */
@RunWith(RobolectricTestRunner.class)
public class PersonalAccountFragmentTest {

    /**
     * Registered in setUp, then expected on the page and as the key of the local user row.
     */
    private static final String EMAIL = "ann@example.com";

    /**
     * The account page opened at the end of setUp and shared by the tests.
     */
    private Activity mPage;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
        // reply builds a callback of the given interface; await blocks until that callback is
        // answered and returns its value, as the login check further down uses.
        TuyaUser.getUserInstance().registerAccountWithEmail("86", EMAIL, "secret1", reply(IRegisterCallback.class));
        await();
        TuyaUser.getUserInstance().reRickName("Annie", reply(IReNickNameCallback.class));
        await();
        // Logging out through the SDK leaves the real login to the app's own login screen.
        TuyaUser.getUserInstance().logout(reply(ILogoutCallback.class));
        await();
        AppTestSupport.startApp();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_account)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.user_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login opens MainActivity; only after that is the account page built.
        assertTrue(awaitNext() instanceof MainActivity);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdContentActivity.class);
        // The page_type extra makes ThirdContentActivity host the account page.
        intent.putExtra("page_type", ThirdContentActivity.PAGE_ACCOUNT);
        mPage = Robolectric.buildActivity(ThirdContentActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        StandInCloudServer.stop();
    }

    @Test
    public void accountAndNewNicknameAreShownAndSaved() throws Exception {
        assertEquals(EMAIL, text(mPage, R.id.tv_user_info_account));
        assertEquals("Annie", text(mPage, R.id.tv_user_info_icon));

        mPage.findViewById(R.id.user_info_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the name field still empty shows a warning and leaves the dialog open.
        dialog.findViewById(R.id.change_user_name_confirm).performClick();
        assertEquals(AppTestSupport.string(R.string.nickname_warning), AppTestSupport.lastToast());
        ((EditText) dialog.findViewById(R.id.new_user_name)).setText(" Nina ");
        dialog.findViewById(R.id.change_user_name_confirm).performClick();
        awaitToast(AppTestSupport.string(R.string.nickname_save_success));
        assertFalse(dialog.isShowing());
        assertEquals("Nina", text(mPage, R.id.tv_user_info_icon));
        assertEquals("Nina", AppContext.getUserDao().queryUser(EMAIL).nickName);

        // A fresh login fetches the user from the server, so the nickname was saved there, not
        // only locally.
        TuyaUser.getUserInstance().loginWithEmail("86", EMAIL, "secret1", reply(ILoginCallback.class));
        assertEquals("Nina", ((User) await()).getNickName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromGalleryOrCameraIsUploadedAndShown() throws Exception {
        // A 400×300 PNG in the cache folder, returned later as a gallery pick.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // a storage that refuses the file: the user is told, and the profile keeps its avatar
        String headPic = TuyaUser.getUserInstance().getUser().getHeadPic();
        StandInCloudServer.refuseUploads(true);
        pick(mPage, R.id.chose_user_img_from_photos, new Intent().setData(Uri.fromFile(picture)));
        awaitToast("Forbidden");
        assertEquals(headPic, TuyaUser.getUserInstance().getUser().getHeadPic());
        StandInCloudServer.refuseUploads(false);

        assertAvatarUploaded(R.id.chose_user_img_from_photos, new Intent().setData(Uri.fromFile(picture)));
        // A camera result carries its picture as a Bitmap in the "data" extra, not as a URI.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
        assertAvatarUploaded(R.id.chose_user_img_from_camera, photo);

        // the user leaves before the upload answers: the progress dialog goes with the screen, the upload still ends
        ShadowToast.reset();
        // A second page, apart from mPage, so it can be destroyed while its upload is still
        // running.
        ActivityController<ThirdContentActivity> page = Robolectric.buildActivity(ThirdContentActivity.class, mPage.getIntent()).setup();
        pick(page.get(), R.id.chose_user_img_from_camera, photo);
        page.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitToast(AppTestSupport.string(R.string.avatar_save_success));

        // the page opened again offline shows the saved avatar
        StandInCloudServer.stop();
        Activity again = Robolectric.buildActivity(ThirdContentActivity.class, mPage.getIntent()).setup().get();
        AppTestSupport.settle(1000);
        ImageView icon = (ImageView) again.findViewById(R.id.iv_user_info_icon);
        // Both the 400-wide gallery picture and the 120-wide camera picture end up shown 160
        // pixels wide.
        assertEquals(160, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void logoutWipesTheTablesAndReturnsToTheLocalAccount() throws Exception {
        // Logging out opens LauncherActivity, finishes the page, and then reaches MainActivity on
        // the local account.
        mPage.findViewById(R.id.exit_login).performClick();
        Activity launcher = awaitNext();
        assertTrue(String.valueOf(launcher), launcher instanceof LauncherActivity);
        assertTrue(mPage.isFinishing());
        assertFalse(TuyaUser.getUserInstance().isLogin());
        assertTrue(awaitNext() instanceof MainActivity);
        // The account preference returns to the local account, and the cloud user's row is removed
        // from the user table.
        assertEquals("MeshLamp", PrefsStore.getUserAccount());
        assertNull(AppContext.getUserDao().queryUser(EMAIL));
    }

    /**
     * Keeps the current drawable, so a new object shows the avatar was replaced. The loop stops
     * once the drawable changes, or once both 100 settles are done and 15 s of wall time have
     * passed. Finally the stored URL must answer 200 with a non-empty body.
     */
    private void assertAvatarUploaded(int source, Intent result) throws Exception {
        ShadowToast.reset();
        ImageView icon = (ImageView) mPage.findViewById(R.id.iv_user_info_icon);
        Object shown = icon.getDrawable();
        pick(mPage, source, result);
        awaitToast(AppTestSupport.string(R.string.avatar_save_success));
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; icon.getDrawable() == shown && (i < 100 || System.currentTimeMillis() < end); i++) {
            AppTestSupport.settle(100);
        }
        assertEquals(160, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        HttpURLConnection stored = (HttpURLConnection) new URL(TuyaUser.getUserInstance().getUser().getHeadPic()).openConnection();
        assertEquals(200, stored.getResponseCode());
        assertTrue(stored.getContentLength() > 0);
        stored.disconnect();
    }

    /** The avatar row, this source in its popup, and the picker's result handed back. */
    private static void pick(Activity page, int source, Intent result) {
        // Asserts that the popup closes on a choice, and that a gallery choice requests
        // ACTION_GET_CONTENT and a camera choice ACTION_IMAGE_CAPTURE. The result is then
        // delivered as RESULT_OK.
        page.findViewById(R.id.user_info_img).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(source).performClick();
        assertFalse(pop.isShowing());
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(source == R.id.chose_user_img_from_photos ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE,
                request.getAction());
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, result);
    }

}
