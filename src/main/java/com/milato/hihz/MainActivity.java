/*
 * Hosts the app's main screen: four tabbed fragments in a ViewPager, a back-press-twice exit, and
 * a Wi‑Fi connectivity watcher that pushes state changes to three of the fragments. onCreate
 * builds the tabs, swaps in any fragments restored by the FragmentManager, registers those
 * fragments as listeners and only then registers the connectivity receiver. onStart runs an update
 * check whose newer-version result opens a dialog. Accepting that dialog starts the download. The
 * finished APK path is kept in apkPath so that permission and settings callbacks can retry the
 * install later. onDestroy unregisters the receiver registered in onCreate.
 */
package com.milato.hihz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import download.DownloadTask;

import com.milato.hihz.api.CameraControl;
import com.milato.hihz.model.AppVersionInfo;
import com.milato.hihz.update.CheckCallback;
import com.milato.hihz.update.DeviceCheck;
import com.milato.hihz.update.DownloadCallback;
import com.milato.hihz.update.UpdateManager;
import com.milato.hihz.util.AppUtils;
import com.milato.hihz.util.PermissionUtils;
import com.milato.hihz.util.PreferenceUtils;
import com.milato.hihz.vlc.PlayerHolder;
import com.milato.hihz.vlc.VLCApplication;
import com.oe_witness.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    /**
     * Icons and titles are parallel to fragments by index; setupTabs loops over titles.length, so
     * icons must be at least as long.
     */
    final int[] tabIcons = {R.drawable.tab_device, R.drawable.tab_browser, R.drawable.tab_local, R.drawable.tab_user};
    final int[] tabTitles = {R.string.menu_device, R.string.menu_browser, R.string.menu_local, R.string.menu_settings};
    /**
     * Created with the activity, but onCreate may replace entries with restored instances, so code
     * must always read fragments through this array rather than keep earlier references.
     */
    final Fragment fragments[] = {
            new DeviceFragment(),
            new FileBrowserFragment(),
            new LocalFilesFragment(),
            new SettingsFragment()
    };

    /**
     * Created in onCreate before any listener is added, so addStateListener throws if called
     * earlier.
     */
    private List<NetworkStateListener> stateListeners;  // 需要进行状态通知的对象

    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetworkInfo;

    public interface NetworkStateListener {
        void onNetworkStateChanged(NetworkInfo.State state);
    }

    private BroadcastReceiver connectivityReceiver;

    /**
     * Each listener is preceded by a 200 ms sleep on the calling thread, so with the three
     * listeners from onCreate one broadcast waits about 600 ms in total; listeners are called in
     * registration order.
     */
    private void notifyNetworkState(NetworkInfo.State state) {
        if ( stateListeners != null) {
            for( NetworkStateListener listener : stateListeners ) {
                try {
                    Thread.sleep(200);//放在这里等待
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                listener.onNetworkStateChanged(state);
            }
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the shared array entry, so the pager and the state listeners work on the
            // same fragment objects.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * Each tab gets its own inflated tab_item view with the title and icon at index i, added in
     * order so tab i matches pager page i.
     */
    private void setupTabs(TabLayout tabLayout, LayoutInflater inflater, int[] titles, int[] icons){
        for( int i=0;i<titles.length; i++ ) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view     = inflater.inflate(R.layout.tab_item,null);
            tab.setCustomView(view);
            ((TextView) view.findViewById(R.id.tab_tv)).setText(titles[i]);
            ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(icons[i]);
            tabLayout.addTab(tab);
        }
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime;

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        setupTabs(tabLayout, getLayoutInflater(), tabTitles, tabIcons);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 4 with four pages keeps every other page attached, so the listening fragments
        // are not torn down when the user swipes away.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        // The two listeners sync both directions: swiping moves the tab indicator and tapping a
        // tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    // 注册广播监听网络的改变
    private void registerNetworkReceiver() {
        // Runs on each connectivity broadcast; it keeps networkReady and the listeners in step
        // with whether the active network is connected Wi‑Fi.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // 获得网络连接服务
                    connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // 获取ConnectivityManager对象对应的NetworkInfo对象
                    // 获取当前的网络连接信息
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // A null active network or any state other than CONNECTED counts as no
                    // network, whatever the network type.
                    if (activeNetworkInfo == null    //activeNetworkInfo为null表示啥网络都没有
                            ||                       //检查网络状态
                            activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
                        MainActivity.networkReady = false;

                        notifyNetworkState(NetworkInfo.State.DISCONNECTED);
                    }      //如果满足以上条件，说明没网络
                    else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)    {// 判断是否为wifi状态
                        MainActivity.networkReady = true;
                        notifyNetworkState(NetworkInfo.State.CONNECTED);
                    }
                    else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                    }
                    else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // 判断是否为mobile状态
                        MainActivity.networkReady = false;
                        notifyNetworkState(NetworkInfo.State.DISCONNECTED);
                    }
                }
            }
        };
        // Registered at runtime and removed in onDestroy, so the receiver lives exactly as long as
        // this activity.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Static, so other classes can read it without an activity reference; set true only for
     * connected Wi‑Fi and false for no network or mobile data.
     */
    public static boolean networkReady;

    /**
     * No duplicate check: adding the same listener twice makes it receive each notification twice.
     */
    public void addStateListener( NetworkStateListener listener ) {
        stateListeners.add( listener );
    }

    /**
     * Exit needs two back presses within 2000 ms: a press at t=0 shows the toast, a press at
     * t=1500 exits, and a press at t=2500 shows the toast again and restarts the window.
     */
    public void handleExit() {
        if( System.currentTimeMillis() - lastBackPressTime > 2000 ) {
            Toast.makeText(this,getString(R.string.confirm_exit_app),Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
        else {
            finish();
            // The shared player is released before the process is killed, because killProcess ends
            // the process without further lifecycle callbacks.
            PlayerHolder.getInstance().release();
            android.os.Process.killProcess(android.os.Process.myPid());// 终结程序
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTabs();
        // After a restore the pager shows the fragments brought back by the FragmentManager.
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            if (restored != null) {
                fragments[i] = restored;
            }
        }
        stateListeners = new ArrayList<>();
        // Indices 0, 1 and 3 are cast to NetworkStateListener, so those fragment classes must
        // implement it or onCreate fails with a ClassCastException; index 2 gets no network
        // updates.
        addStateListener((NetworkStateListener) fragments[0]);
        addStateListener((NetworkStateListener) fragments[1]);
        addStateListener((NetworkStateListener) fragments[3]);
        // Registered last so that any broadcast delivered after registration finds the listener
        // list already filled.
        registerNetworkReceiver();
        Log.d("HiZH", "CONFIGURATION:"+getResources().getConfiguration().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HIHZ", "onResume");
        if(DeviceCheck.isStandby()) {
            // The stored "standby" flag is cleared right after use, so the standby call is made
            // once per stored request rather than on every resume.
            if( (Boolean) PreferenceUtils.getPreference(this,"standby",false) ) {
                CameraControl.setStandby(true, false);
                PreferenceUtils.putPreference(this,"standby",false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts, so keeping BACK pressed cannot exit through
        // repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // 反注册广播
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
    }

    /// Update check codes ....
    String apkPath;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage denial is only logged; for the install request, a grant installs the stored APK
        // right away, while a denial opens the unknown-sources settings screen, and
        // onActivityResult retries when that screen returns.
        switch (requestCode) {
            case 10003:
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Log.e("HIHZ"," GRANT READ_AND_WRITE_REQUEST_CODE FAIL ! ");
                }
                break;
            case 10000:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    AppUtils.installApk(apkPath);
                }else{
                    Intent localIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(localIntent, 10001);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries the install on any result from the settings screen without checking resultCode;
        // it depends on apkPath having been set by the download callback.
        if (requestCode == 10001) {
            AppUtils.installApk(apkPath);
        }
    }

    /**
     * Any download dialog still showing is dismissed and replaced, so only one progress dialog is
     * shown at a time.
     */
    private void startDownload(String apkUrl, String apkPath) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setTitle(getString(R.string.dialog_title_tips));
        downloadDialog.setMessage(getString(R.string.file_downloading) + "\n" + getString(R.string.please_wait));
        downloadDialog.setCancelable(false);
        downloadDialog.setProgress(0);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Orientation stays locked while the download runs; every way out (failure, completion,
        // cancel) sets it back to SCREEN_ORIENTATION_USER.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        DownloadTask task = UpdateManager.download(apkUrl, apkPath, new DownloadCallback() {
            @Override
            public void onFailure() {
                Log.e("HIHZ", "download app failed !");
                // Failure leaves the dialog open with a failure message, so the user closes it
                // with the cancel button.
                runOnUiThread(new Runnable() {
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.setMessage(getString(R.string.down_failed));
                        }
                    }
                });
            }

            @Override
            public void onProgress(long progress, long total) {

                // Scales units by whole 1024 steps with integer division: total 5,242,880 and
                // progress 2,621,440 become 5120/2560 KB, then 5/2 MB, since 2560/1024 rounds down
                // to 2.
                String unit ="Bytes";
                if(total > 1024){
                    total = total/1024;
                    progress = progress/1024;
                    unit = "KB";
                }
                if(total > 1024){
                    total = total/1024;
                    progress = progress/1024;
                    unit = "MB";
                }
                // The bar max is reset on every progress call, so it follows the scaled total even
                // if the unit changes mid-download.
                downloadDialog.setMax((int) total);
                downloadDialog.setProgress((int) progress);
                downloadDialog.setProgressNumberFormat("%1d/%2d " + unit);
            }

            @Override
            public void onComplete(final String filePath) {
                Log.d("HIHZ", " download app success:" + filePath);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Stored in the field because the permission and settings callbacks
                        // install from apkPath, not from this local value.
                        MainActivity.this.apkPath = filePath;// 记录文件path
                        PermissionUtils.installApk(MainActivity.this,MainActivity.this.apkPath);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                    }
                });
            }
        });
        // The cancel button is attached after download() returns because its listener needs the
        // returned task; a null task is tolerated.
        downloadDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.down_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (task != null) {
                    task.cancel();
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                dialog.dismiss();
            }
        });
        downloadDialog.show();
    }

    Dialog updateDialog = null;

    private void showUpdateDialog(String updateInfo, String version, final String url) {
        // Only one update dialog is kept; a second check result replaces the first instead of
        // stacking dialogs.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        updateDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_update_tips) + "V" + version)
                .setMessage(updateInfo)
                .setCancelable(false)

                .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })

                .setPositiveButton(R.string.confirm_download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Every download uses the same tmp.apk path in the DVR directory, so a new
                        // download goes to the same path as the last one.
                        final String apkPath = AppUtils.getDvrDirectory().getAbsolutePath() + "/" + "tmp.apk";
                        startDownload(url, apkPath);
                    }
                })
                .create();
        updateDialog.show();
    }

    ProgressDialog downloadDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the check repeats each time the activity returns to the
        // foreground, but only when DeviceCheck.isSupported.
        if(DeviceCheck.isSupported()) {
            // app check update
            UpdateManager.checkUpdate(
                    "com.hidvr.wificamera".equals(VLCApplication.getInstance().getPackageName()) ?"APP_KEY_PLACEHOLDER_1" :
                            ("com.hza.dhihz".equals(VLCApplication.getInstance().getPackageName()) ?"APP_KEY_PLACEHOLDER_2" :
                                    ("com.hza.wificamera".equals(VLCApplication.getInstance().getPackageName()) ?"APP_KEY_PLACEHOLDER_3" :
                                            ("com.gact.wificamera".equals(VLCApplication.getInstance().getPackageName()) ? "APP_KEY_PLACEHOLDER_4" : ""))),
                    new CheckCallback() {
                        @Override
                        public void onUpdate(final AppVersionInfo appVersion) {
                            Log.d("Check", "remote app version:" + appVersion.getVersionName());
                            // Only a strictly higher remote versionCode shows the dialog; the
                            // dialog is built on the UI thread through runOnUiThread.
                            if (appVersion.getVersionCode() > AppUtils.getVersionCode(MainActivity.this)) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateDialog(appVersion.getUpdateMessage(),
                                                appVersion.getVersionName(),
                                                appVersion.getUrl());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed check is only logged; nothing is retried until the next
                            // onStart.
                            Log.d("Check", "app check update fail !");
                        }
                    });
        }
        // Storage permission is requested on every start, whether or not the update check ran.
        PermissionUtils.requestStoragePermission(this);
    }
}
