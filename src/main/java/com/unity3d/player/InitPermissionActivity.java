/*
 * Acts as a launch gate that opens UnityPlayerNativeActivity once WRITE_EXTERNAL_STORAGE is
 * granted. On API 23 and above, a missing permission brings up a non-cancelable explanation dialog
 * that requests it. After a denial, the result handler either explains and requests again, or
 * sends the user to the app's settings screen if the system will no longer show the prompt.
 * onResume checks again every time, so returning from the prompt or from settings with the
 * permission granted proceeds to the game.
 */
package com.unity3d.player;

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

public class InitPermissionActivity extends Activity implements  ActivityCompat.OnRequestPermissionsResultCallback {
	public static final String TAG = "Unity";


	private LinearLayout layout;

	/**
	 * Used by every request call, always with request code 1, which is the only code
	 * onRequestPermissionsResult handles.
	 */
	String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("运行===","0001");
		super.onCreate(savedInstanceState);
		// A launcher MAIN intent reaching a non-root instance means the app's task already exists,
		// so this copy closes and the existing task stays in front.
		if (!isTaskRoot()) {

			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {

				finish();
				return;
			}
		}
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		// Below API 23 nothing is launched here; onResume starts the game once the check reports
		// the permission granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //权限判断

			if (ActivityCompat.checkSelfPermission(InitPermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				AlertDialog dialog=new AlertDialog.Builder(this)
						.setTitle("必要許可權的說明")
						.setMessage("本存取權限是遊戲中不可缺少的許可權。只有在許可了本許可權的情況下，遊戲才能正常進行和保存數據。")
						.setIcon(R.mipmap.app_icon)
						.setPositiveButton("下一個", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(InitPermissionActivity.this, permissions, 1);
							}
						})
						.create();
				// The dialog cannot be dismissed, so the only way on is the permission request.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}else{
				StartMainActivity();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults){
		// When the permission is granted, neither branch runs; onResume, which follows the prompt,
		// starts the game.
		switch(requestCode){
			case 1:
				try{
				// Denied while a rationale may still be shown: explain and request again through
				// QuitApp.
				if(ActivityCompat.checkSelfPermission(InitPermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					QuitApp();
				}else if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&&  ActivityCompat.checkSelfPermission(InitPermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED){
					// Denied and the system will not prompt again: only the settings screen can
					// grant it.
					AwaysQuiApp();
					Log.e("UserCanelAways","用户拒绝并且选择不再提示");
				}
				}catch (Exception e){
					Log.e("",e.toString());
				}

		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, including after the prompt or after coming back from settings.
		if(ActivityCompat.checkSelfPermission(InitPermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			StartMainActivity();
		}
	}


	/**
	 * On API 9 and above this opens the app's details page in system settings;
	 * FLAG_ACTIVITY_NEW_TASK opens it as a separate task.
	 */
	public void OutApp() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					getPackageName());
		}
		startActivity(intent);

	}

	/**
	 * Does not exit: it shows a Japanese explanation and requests the permission again.
	 */
	public void QuitApp(){
		AlertDialog dialog=new AlertDialog.Builder(this)
			.setTitle("必要権限の説明")
			.setMessage("本アクセス権限はゲームに不可欠な権限です。許可しない場合ゲームは正常進行できず、必要内容の更新ができません")
			.setIcon(R.mipmap.app_icon)
			.setPositiveButton("次へ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(InitPermissionActivity.this, permissions, 1);
				}
			})
			.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
	}

	/**
	 * finish removes this gate, so Back from the game does not return here.
	 */
	private void StartMainActivity()
	{
		startActivity(new Intent(this, UnityPlayerNativeActivity.class));
		finish();
	}

	/**
	 * Its only button opens the app's settings screen through OutApp.
	 */
	public void AwaysQuiApp(){
		AlertDialog dialog=new AlertDialog.Builder(this)
			.setTitle("必要権限について")
			.setMessage("ご利用端末のアプリ設定画面から権限を付与する事ができます。")
			.setIcon(R.mipmap.app_icon)
			.setPositiveButton("次へ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OutApp();
				}
			})
			.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
	}


}
