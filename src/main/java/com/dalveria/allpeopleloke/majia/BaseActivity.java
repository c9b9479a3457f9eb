/*
 * Serves as a base for the app's activities: it builds a loading dialog on create, reports resume
 * and pause to Umeng analytics, and keeps one static list of registered activities that
 * CloseActivity finishes together. Activities join that list only through addActivity and leave it
 * when destroyed or when CloseActivity clears it. Static helpers convert sp and dp to pixels and
 * build a path under the public Pictures folder, while instance helpers show toasts, move an
 * EditText cursor to the end and hide the soft keyboard.
 */
package com.dalveria.allpeopleloke.majia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/*****************************************
 *Useage: 为activity做的基类文件，可以
 * 管理多个Activity
 *****************************************/

public class BaseActivity extends AppCompatActivity {
    private int Module_Id = 0; //模块ID
    /**
     * Static, so one list is shared by every activity.
     */
    private static ArrayList<Activity> dataActivity = new ArrayList<Activity>(); //设置ActivityList

    private PictureCallBack pictureCallBack;


    public interface PictureCallBack {
        public void callBack(ArrayList<String> pictures);
    }

    public void setPictureCallBack(PictureCallBack pictureCallBack) {
        this.pictureCallBack = pictureCallBack;
    }


    /*------获取SplashScreen中的信息------*/
    public static String SplashScreen = null;

    public ProgressDialog myProgressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is created but not shown here; callers show and dismiss myProgressDialog
        // themselves.
        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage("正在玩命加载中...");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing on destroy keeps the shared static list from holding dead activities; if this
        // activity was never added, remove simply finds nothing.
        dataActivity.remove(this);
    }

    public void addActivity(Activity activity) {
        // There is no duplicate check, so adding the same activity twice stores it twice, and
        // onDestroy's remove then drops only the first copy.
        dataActivity.add(activity);
    }


    /**
     * Finishes every registered non-null activity, each with result 200, and then always empties
     * the list.
     */
    public void CloseActivity() {
        try {
            for (Activity activity : dataActivity) {
                if (activity != null) {
                    // 200 is the result code that the caller's onActivityResult receives for each
                    // activity finished here.
                    activity.setResult(200);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            System.exit(0);
            e.printStackTrace();
        } finally {
            // finish only schedules destruction, so each onDestroy runs later against this already
            // emptied list and does not change the list during the loop above.
            dataActivity.clear();
        }
    }

    /**
     * Returns a path in the duliday subfolder of the public Pictures folder, trying to create that
     * folder first, and prefixes the file's name with duliday, e.g. a.jpg gives
     * <Pictures>/duliday/dulidaya.jpg; the given file itself is not read or moved.
     */
    public static String setUrl(File file) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "duliday");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
            }
        }
        return mediaStorageDir.getPath() + File.separator + "duliday" + file.getName();
    }


    /*------设置欢迎页面类------*/
    public void setClass(String ClassName) {
        // This writes the static field, so the value is seen by every instance and not just this
        // one.
        this.SplashScreen = ClassName;
    }

    /**
     * 设置模块ID
     */
    public void setModule_Id(int Module_Id) {
        this.Module_Id = Module_Id;
    }

    /*------生命周期------*/

    @Override
    protected void onResume() {

        super.onResume();
        // Umeng's session tracking needs onResume and onPause reported in pairs, matching the
        // activity lifecycle calls here.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /*------显示Msg------*/
    public void Showmsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * sp转px
     */
    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(Context context, float spValue) {
        // applyDimension multiplies by the scaled density, which includes the user's font scale,
        // and the cast truncates, e.g. 1.3sp at scaled density 2.0 gives 2.6, returned as 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, float dpVal) {
        // Uses plain density without font scale, e.g. 10.5dp at density 1.5 gives 15.75, truncated
        // to 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }


    /*------设计光标位置------*/
    public void setSelection(EditText editText) {
        // Puts the cursor after the last character, e.g. text abc gives selection 3; empty text is
        // left as it is.
        if (editText.getText().toString() != null && !editText.getText().toString().equals("")) {
            editText.setSelection(editText.getText().length());
        }
    }


    /**
     * 隐藏软件盘
     */
    public void disskey(View v){
        InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The view only supplies the window token, so any view in the same window works; flag 0
        // places no implicit-only limit on hiding.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }


}
