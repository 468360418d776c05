/*
 * Gates app start on the WRITE_EXTERNAL_STORAGE permission, then opens UnityPlayerNativeActivity
 * and finishes itself. On Android M and above, a missing permission shows a dialog that cannot be
 * dismissed, and its button requests the permission. After a denial, the user is asked again;
 * after a "don't ask again" denial, a second dialog sends the user to the app's settings screen.
 * onResume re-checks on every return, so granting the permission in settings continues the launch.
 */
package com.melbetec.basketball;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

public class InitPermissionActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "Unity";
    private LinearLayout layout;
    /**
     * The request code 1 used with this array is the only code that onRequestPermissionsResult
     * handles.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    protected void onCreate(Bundle savedInstanceState) {

        Log.e(  "运行===","0001");
        super.onCreate(savedInstanceState);

        // A launcher MAIN intent arriving while this is not the task root means the app is already
        // running, so this activity finishes instead of starting a second copy on top.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
//检测权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("必要許可權的說明")
                        .setMessage("本存取權限是遊戲中不可缺少的許可權。只有在許可了本許可權的情況下，遊戲才能正常進行和保存數據。")
                        .setIcon(R.drawable.app_icon)
                        .setPositiveButton("下一個", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ActivityCompat.requestPermissions(InitPermissionActivity.this, permissions, 1);
                            }
                        }).create();
                // The dialog cannot be closed by touching outside it or pressing back, so the
                // button is the only way forward.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }else{
                StartMainActivity();
            }
        }
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Denied while a rationale is still allowed leads to QuitApp, which asks again. Denied
        // with no rationale allowed means "don't ask again", which leads to AwaysQuiApp and the
        // settings screen. Granted does nothing here, because onResume starts the main activity.
        if (requestCode == 1) {
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    QuitApp();
                } else if ( !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    AwaysQuiApp();
                    Log.e("UserCanelAways", "用户拒绝并且选择不再提示");

                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Also runs when the user returns from the settings screen opened by OutApp.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            StartMainActivity();
        }
    }


    /**
     * Opens this app's details page in system settings. The later branch covers only FROYO and
     * older, where the page is opened by its class name.
     */
    public void OutApp() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Re-requests the permission after an ordinary denial; its dialog cannot be dismissed either.
     */
    public void QuitApp() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("必要権限の説明")
                        .setMessage("本アクセス権限はゲームに不可欠な権限です。許可しない場合ゲームは正常進行できず、必要内容の更新ができません")
                        .setIcon(R.drawable.app_icon)
                .setPositiveButton("次へ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ActivityCompat.requestPermissions(InitPermissionActivity.this, permissions, 1);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void StartMainActivity() {

        Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
        startActivity(intent);
        // Finishing removes the gate from the back stack.
        finish();
    }
    /**
     * Shown after a "don't ask again" denial, when requestPermissions no longer shows a prompt, so
     * its button opens settings.
     */
    public void AwaysQuiApp() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("必要権限について")
                .setMessage("ご利用端末のアプリ設定画面から権限を付与する事ができます。")
                .setIcon(R.drawable.app_icon)
                .setPositiveButton("次へ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        OutApp();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }
}
