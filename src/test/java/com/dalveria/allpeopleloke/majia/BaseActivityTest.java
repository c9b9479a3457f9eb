/*
 * Checks BaseActivity under Robolectric, each test working with the activity that the controller
 * field builds and sets up. The areas covered are the loading dialog, page timing across resume
 * and pause, the static activity registry and its close, the picture path, toasts, cursor and
 * keyboard helpers, and dp and sp conversion. Several checks read private static fields by
 * reflection, so they depend on those exact field names.
 */
package com.dalveria.allpeopleloke.majia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh activity that has
     * been created, started and resumed.
     */
    private final ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
    private final BaseActivity activity = controller.get();

    @Test
    public void launchMakesTheLoadingDialog() {
        assertNotNull(activity.getSupportActionBar());
        activity.myProgressDialog.show();
        // The dialog exists right after setup, so its fixed loading message has to be set before
        // any test code runs.
        assertEquals("正在玩命加载中...", shadowOf(activity.myProgressDialog).getMessage());
    }

    @Test
    public void resumeAndPauseReportThePageToUmeng() throws Exception {
        // Moves the Robolectric clock 5 s forward while the activity is resumed, so the page time
        // recorded at pause should be at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause();
        Field pages = Class.forName("com.umeng.analytics.pro.q").getDeclaredField("c"); // its page tracker
        pages.setAccessible(true);
        JSONArray array = (JSONArray) pages.get(null);
        // The newest entry is expected to be the one the pause just recorded.
        JSONObject page = array.getJSONObject(array.length() - 1);
        assertEquals(BaseActivity.class.getName(), page.getString("page_name"));
        assertTrue(page.getLong("duration") >= 5000);
    }

    @Test
    public void closeActivityFinishesEveryRegisteredOne() throws Exception {
        Activity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.addActivity(first);
        // A null placed between two activities checks that CloseActivity gets through its list
        // without failing.
        activity.addActivity(null);
        activity.addActivity(second);
        activity.CloseActivity();
        for (Activity finished : new Activity[]{first, second}) {
            assertTrue(finished.isFinishing());
            // CloseActivity must set result 200 on each registered activity as well as finish it.
            assertEquals(200, shadowOf(finished).getResultCode());
        }
        Field list = BaseActivity.class.getDeclaredField("dataActivity");
        list.setAccessible(true);
        // dataActivity is static, so it is read with a null receiver and must be empty afterward.
        assertTrue(((List<?>) list.get(null)).isEmpty());
    }

    @Test
    public void setUrlMakesThePictureFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "duliday");
        // The input's own name is not kept: any file maps to dulidaya.jpg inside the duliday
        // folder, and the call creates that folder.
        String path = BaseActivity.setUrl(new File("/any/a.jpg"));
        assertTrue(folder.isDirectory());
        assertEquals(new File(folder, "dulidaya.jpg").getPath(), path);
    }

    @Test
    public void inputAndMessages() {
        activity.Showmsg("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        editText.setText("abc");
        activity.setSelection(editText);
        // setSelection is expected to put the cursor after the last character, which is index 3
        // for abc.
        assertEquals(3, editText.getSelectionStart());

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that disskey has something to hide.
        manager.showSoftInput(editText, 0);
        assertTrue(shadowOf(manager).isSoftInputVisible());
        activity.disskey(editText);
        assertFalse(shadowOf(manager).isSoftInputVisible());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void unitsTruncateAtTheScreenDensity() {
        // hdpi means density 1.5, so 10.5 becomes 15.75 and truncation yields 15, where rounding
        // would give 16. sp matches because the default font scale is 1.
        assertEquals(15, BaseActivity.dp2px(activity, 10.5f));
        assertEquals(15, BaseActivity.sp2px(activity, 10.5f));
    }
}
