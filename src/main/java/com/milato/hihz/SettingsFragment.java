/*
 * Builds the camera settings list and keeps it in step with the camera over HTTP. onCreate fills
 * the shared items list, MenuAdapter draws it, and MenuSettingsTask fetches the camera's menu
 * settings and writes each row's value or toggle state back into items before refreshing the
 * adapter. A tap either flips the sound toggle, opens the SD card info, SSID or confirmation
 * dialogs, or shows a MenuPopup whose choice is mapped to a camera value and sent through
 * sendCommand. A successful command runs MenuSettingsTask again, and so do becoming visible and
 * regaining a network connection, so the rows follow what the camera reports.
 */
package com.milato.hihz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milato.hihz.api.CameraApi;
import com.milato.hihz.api.CameraControl;
import com.milato.hihz.util.AppUtils;
import com.milato.hihz.util.PreferenceUtils;
import com.milato.hihz.view.MenuPopup;
import com.milato.hihz.view.SdCardInfoDialog;
import com.milato.hihz.view.SsidDialog;
import com.milato.hihz.view.ToggleButton;
import com.milato.hihz.vlc.VLCApplication;
import com.oe_witness.wificamera.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered with MainActivity as a NetworkStateListener so a reconnect triggers a settings
 * reread.
 */
public class SettingsFragment extends Fragment implements MainActivity.NetworkStateListener {


    /**
     * Kind of row; the click handler, the popup callback, MenuAdapter and MenuSettingsTask each
     * branch on it, and types without a special branch, such as TVMode and Time, take the generic
     * popup path.
     */
    enum MenuType {
        Time, Motion, Parking, Sound, TVMode, Format, Memory, Reset, SSID, Decoder, DrivingMode
    }


    /**
     * One settings row. key is the camera setting name, used both as the command name and,
     * prefixed with "Camera.Menu.", as the lookup key in the settings reply; value is the text
     * shown; options are the popup choices; enabled matters only for Sound rows.
     */
    public static class MenuItem {
        public MenuType type;
        public String title;
        public String key;
        public String value;
        public List<String> options;
        int iconRes;
        boolean enabled;

        /**
         * enabled starts false, so a Sound toggle shows off until the first settings reply
         * arrives.
         */
        public MenuItem(String title, MenuType type, int iconRes) {
            this.title = title;
            this.type = type;
            this.iconRes = iconRes;
            this.enabled = false;
        }

        /**
         * Used for action rows such as Format, where value is the fixed command value and options
         * stay null, which hides the value text in MenuAdapter.
         */
        public MenuItem(String title, MenuType type, int iconRes, String key, String value) {
            this(title, type, iconRes);
            this.key = key;
            this.value = value;
        }

        /**
         * The options array is copied into a new list; a null array leaves options null.
         */
        public MenuItem(String title, MenuType type, int iconRes, String key, String[] options) {
            this(title, type, iconRes);
            this.key = key;
            if (options != null) {
                this.options = new ArrayList<>();
                for (String val : options) {
                    this.options.add(val);
                }
            }
        }

    }

    /**
     * Shared by showProgressDialog and SdCardInfoTask, and set back to null on dismiss so the next
     * call builds a fresh dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Reuses a dialog only while one is still alive; it cannot be cancelled by the user, so it
     * stays until SdCardInfoTask dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Clearing the field on dismiss is what lets the null check above create a new dialog next
        // time.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                progressDialog = null;
            }
        });
    }

    /**
     * Shows the blocking spinner, requests card info in the background, then shows
     * SdCardInfoDialog with four fields from the parsed reply. A null URL or null reply only
     * closes the spinner.
     */
    private class SdCardInfoTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... strings) {
            String str = null;
            URL url = CameraApi.getCardInfoUrl();
            if (url != null) {
                str = CameraApi.sendRequest(url);
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            // Dismissed before the reply is checked so a failed request does not leave the
            // non-cancelable spinner on screen.
            progressDialog.dismiss();
            if (str != null) {
                HashMap<String, String> info = CameraControl.parseResponse(str);
                SdCardInfoDialog sdCardInfoDialog = new SdCardInfoDialog(getActivity());
                // The dialog is shown before setCardInfo fills it; each field is looked up by its
                // full key in the parsed map, so a missing key passes null.
                sdCardInfoDialog.show();
                sdCardInfoDialog.setCardInfo(info.get("Camera.Menu.CardInfo.LifeTimeTotal"),
                        info.get("Camera.Menu.CardInfo.RemainLifeTime"),
                        info.get("Camera.Menu.CardInfo.RemainWrGBNum"),
                        info.get("Camera.Menu.CardInfo.SizeOfDevSMART"));

            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }
    }

    /**
     * Reports the camera's reply to a setting command and, on success, rereads all settings so the
     * rows show what the camera actually holds.
     */
    private class SendCommandTask extends CameraApi.CommandTask {

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            Context context = VLCApplication.getAppContext();
            // Without a context nothing can be shown. A null reply and a reply without "OK" are
            // reported as failure.
            if (context == null) {
                return;
            }
            if (str == null || !str.contains("OK")) {
                Toast.makeText(context, context.getString(R.string.command_failed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.command_succeeded), Toast.LENGTH_SHORT).show();
                // Refreshing here replaces the locally chosen value with the camera's stored one.
                new MenuSettingsTask().execute();
            }
        }
    }

    /**
     * Wraps one command/value pair into a single-property command URL and sends it asynchronously.
     * If the URL cannot be built, failure is toasted at once and nothing is sent.
     */
    private void sendCommand(final String command, final String value) {
        String[] properties = {CameraApi.buildProperty(command, value)};
        URL url = CameraApi.buildCommandUrl(CameraApi.commandPath, CameraApi.commandAction, CameraApi.joinProperties(properties));
        if (url != null) {
            new SendCommandTask().execute(url);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.command_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks before a destructive command; only the positive button sends it, the negative one just
     * closes the dialog.
     */
    private void showConfirmDialog(String str, final String command, final String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tips_warning);
        builder.setMessage(str);
        builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.confirm_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendCommand(command, value);
                // The "format" preference is written as soon as the command is sent, before any
                // reply from the camera.
                if ("format".equals(value)) {
                    PreferenceUtils.putPreference(getActivity(), "format", true);
                }
            }
        });
        builder.create().show();
    }

    MenuAdapter adapter;
    ListView listView;
    /**
     * Saved in onCreateView for MenuAdapter to inflate rows with.
     */
    LayoutInflater inflater;
    TextView versionText;
    /**
     * Row model shared by the adapter, the click handler and MenuSettingsTask; built once in
     * onCreate, and its order defines list positions.
     */
    List<MenuItem> items;


    /**
     * On reconnect, waits 800 ms before rereading settings; listView is used to post the delay, so
     * onCreateView must already have set it.
     */
    @Override
    public void onNetworkStateChanged(final NetworkInfo.State state) {
        if (state == NetworkInfo.State.CONNECTED && getActivity() != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new MenuSettingsTask().execute();
                }
            }, 800);
        }
    }


    /**
     * Builds the rows in display order. Some rows are left out depending on the app label or
     * package name, so positions vary between builds; the click handler therefore decides
     * behaviour from each row's type, not its position.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        items = new ArrayList<>();
        // Menu Time
        items.add(new MenuItem(getString(R.string.menu_time_setting), MenuType.Time, R.mipmap.lv_item1, "LoopingVideo", new String[]{"1MIN", "2MIN", "3MIN"}));
        // Parking monitor mode. 
        // 记录仪型号为JL-A6时，不显示停车监控设置的UI选项
        if (!getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString().endsWith("JL-A6")
                && !getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString().startsWith("LCKT")) {
            // Also skipped when the label starts with "LCKT". The four options map by index to
            // ENABLE, ENABLE_L1, ENABLE_L0 and DISABLE in the popup callback.
            items.add(new MenuItem(getString(R.string.menu_parking_monitor_mode), MenuType.Parking, R.mipmap.lv_item3, "ParkingMonitor", new String[]{getString(R.string.high), getString(R.string.medium), getString(R.string.low), getString(R.string.off)}));
        }
        // DrivingMode
        items.add(new MenuItem(getString(R.string.menu_parking_driving_mode), MenuType.DrivingMode, R.mipmap.lv_item10, "GSensor", new String[]{getString(R.string.high), getString(R.string.medium), getString(R.string.low)}));
        // Sound        
        if (!getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString().startsWith("LCKT")) {
            // The toggle sends options index 0 ("ON") when enabled and index 1 ("OFF") when
            // disabled; this row is left out for labels starting with "LCKT".
            items.add(new MenuItem(getString(R.string.menu_sound_switch), MenuType.Sound, R.mipmap.voiceswitch, "VoiceSwitch", new String[]{"ON", "OFF"}));
        }
        // TV mode
        items.add(new MenuItem(getString(R.string.menu_tv_mode), MenuType.TVMode, R.mipmap.lv_item4, "TVSystem", new String[]{"NTSC", "PAL"}));
        // Format
        items.add(new MenuItem(getString(R.string.menu_format), MenuType.Format, R.mipmap.lv_item5, "SD0", "format"));
        // Memory Information
        items.add(new MenuItem(getString(R.string.menu_memory_info), MenuType.Memory, R.mipmap.lv_item7));
        //video decode mode
        if (!VLCApplication.getAppContext().getPackageName().equals("com.gact.wificamera")) {
            // Decoder is kept only in the local HWDecode preference and never sent to the camera;
            // option index 1 means hardware decoding.
            items.add(new MenuItem(getString(R.string.video_decode), MenuType.Decoder, R.mipmap.lv_item6, "VideoDecodeMode", new String[]{getString(R.string.decode_soft), getString(R.string.decode_hard)}));
        }

        // Set SSID
        items.add(new MenuItem(getString(R.string.menu_set_ssid), MenuType.SSID, R.mipmap.setting_selected));
        // Created here so it exists before onCreateView attaches it; it reads items and inflater
        // only when rows are drawn.
        adapter = new MenuAdapter();
    }

    /**
     * Inflates the layout, shows the app version, and keeps versionText for MenuSettingsTask to
     * fill with the firmware version.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.settings_fragment, null);
        listView = (ListView) view.findViewById(R.id.settings_list_view);
        ((TextView) view.findViewById(R.id.app_versionName)).setText(getString(R.string.app_version_name) + AppUtils.getVersionName(getActivity()));
        versionText = (TextView) view.findViewById(R.id.dvr_versionName);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Sound flips enabled first, then sends the matching option: enabled sends
                // options.get(0), disabled options.get(1). The row redraws at once without waiting
                // for the reply.
                if (items.get(position).type == MenuType.Sound) {
                    items.get(position).enabled = !items.get(position).enabled;
                    sendCommand(items.get(position).key, items.get(position).enabled ? items.get(position).options.get(0) : items.get(position).options.get(1));
                    adapter.notifyDataSetChanged();
                } else if (items.get(position).type == MenuType.Memory) {
                    new SdCardInfoTask().execute();
                } else if (items.get(position).type == MenuType.SSID) {
                    SsidDialog ssidDialog = new SsidDialog(getActivity());
                    ssidDialog.show();
                } else if (items.get(position).type == MenuType.Format) {
                    // Format and Reset send the row's own key and value unchanged, but only after
                    // the user confirms.
                    showConfirmDialog(getString(R.string.msg_format_sdcard), items.get(position).key, items.get(position).value);
                } else if (items.get(position).type == MenuType.Reset) {
                    showConfirmDialog(getString(R.string.msg_factory_reset), items.get(position).key, items.get(position).value);
                } else {
                    
                    // Every other type opens a popup anchored under the tapped row; the chosen
                    // option becomes the row's value before anything is sent.
                    final MenuPopup menuPopup = new MenuPopup(getActivity(), items.get(position));
                    menuPopup.showAsDropDown(view);                    
                    menuPopup.setOnMenuItemSelectedListener(new MenuPopup.OnMenuItemSelectedListener() {
                        @Override
                        public void onMenuItemSelected(MenuItem menuItem, int index) {
                            // a "VideoRes" key is sent to the camera as "Videores"
                            String videoResCommand = "Videores";
                            String command;
                            String originValue = menuItem.options.get(index);
                            // The row is updated optimistically; a later MenuSettingsTask
                            // overwrites it with the camera's value.
                            items.get(position).value = originValue;
                            adapter.notifyDataSetChanged();
                            if (items.get(position).type == MenuType.Decoder) {
                                // Stores true only when the chosen text equals the hard-decode
                                // string, then returns without contacting the camera.
                                PreferenceUtils.putPreference(getActivity(), "HWDecode", getResources().getString(R.string.decode_hard).equals(originValue));                                
                                return;
                            }else if(items.get(position).type == MenuType.Parking){
                                // Parking options map by index: 0 (high) to ENABLE, 1 (medium) to
                                // ENABLE_L1, 2 (low) to ENABLE_L0, 3 (off) to DISABLE; any other
                                // index leaves mode empty and nothing is sent.
                                String mode = "";
                                if (index == 0) {
                                    mode = "ENABLE";
                                } else if (index == 1) {
                                    mode = "ENABLE_L1";
                                } else if (index == 2) {
                                    mode = "ENABLE_L0";
                                } else if (index == 3) {
                                    mode = "DISABLE";
                                }
                                if (TextUtils.isEmpty(mode)) {
                                    return;
                                }
                                command = "VideoRes".equals(items.get(position).key) ? videoResCommand : items.get(position).key;
                                sendCommand(command, mode);
    
                            } else if(items.get(position).type == MenuType.DrivingMode){
                                // Driving mode maps 0 to LEVEL0, 1 to LEVEL2 and 2 to LEVEL4, the
                                // codes MenuAdapter turns back into high, medium and low.
                                String mode = "";
                                if (index == 0) {
                                    mode = "LEVEL0";
                                } else if (index == 1) {
                                    mode = "LEVEL2";
                                } else if (index == 2) {
                                    mode = "LEVEL4";
                                }
    
                                if (TextUtils.isEmpty(mode)) {
                                    return;
                                }
    
                                command = "VideoRes".equals(items.get(position).key) ? videoResCommand : items.get(position).key;
                                sendCommand(command, mode);
                            } else {
                                // Other rows send the chosen option text itself, e.g. picking
                                // "2MIN" on the Time row sends value "2MIN" with key
                                // "LoopingVideo".
                                command = "VideoRes".equals(items.get(position).key) ? videoResCommand : items.get(position).key;
                                String value;
                                // The camera expects a frame rate suffix on these two values, e.g.
                                // "1080P" is sent as "1080P30". MenuSettingsTask strips it again.
                                if ("1080P".equals(originValue) || "720P".equals(originValue)) {
                                    value = originValue + "30";
                                } else {
                                    value = originValue;
                                }
                                sendCommand(command, value);
                            }
                        }
                    });
                }

            }
        });
        return view;
    }

    /**
     * Rereads settings each time the fragment is reported visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            new MenuSettingsTask().execute();
        }

    }


    /**
     * Reads the whole menu settings response, the firmware version included, and updates every row
     * from it. The URL parameters are ignored.
     */
    private class MenuSettingsTask extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... params) {
            URL url = CameraApi.getMenuSettingsUrl();
            if (url != null) {
                return CameraApi.sendRequest(url);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String reply) {
            // Returns without touching the rows on no reply, an empty parse, or a fragment no
            // longer attached to an activity.
            if (reply == null)
                return;
            HashMap<String, String> settings = CameraControl.parseResponse(reply);
            if (settings.size() == 0)
                return;
            if (getActivity() == null) {
                return;
            }
            // Firmware version comes from Camera.Menu.FWversion; if that key is missing, string
            // concatenation appends "null".
            versionText.setText(getString(R.string.dvr_version_name) + settings.get("Camera.Menu.FWversion"));
            for (MenuItem item : items) {
                switch (item.type) {
                    case Sound:
                        // Sound shows on only when the camera's value equals options.get(0), "ON";
                        // any other or missing value shows off.
                        item.enabled = item.options.get(0).equals(settings.get("Camera.Menu." + item.key));
                        break;
                    case Decoder:
                        // Decoder ignores the camera reply and mirrors the local HWDecode
                        // preference: true selects options index 1, false index 0.
                        item.value = (Boolean) PreferenceUtils.getPreference(getActivity(), "HWDecode", false) ? item.options.get(1) : item.options.get(0);
                        break;
                    // Action rows keep their fixed command value.
                    case Format:
                    case Reset:
                        break;
                    default:
                        // All remaining rows take the raw camera value for Camera.Menu.<key>, e.g.
                        // key GSensor reads Camera.Menu.GSensor; MenuAdapter later turns level
                        // codes into labels.
                        item.value = settings.get("Camera.Menu." + item.key);
                        // 1080P30 -> 1080P, 720P30 -> 720P
                        if ("1080P30".equals(item.value) || "720P30".equals(item.value))
                            item.value = item.value.substring(0, item.value.length() - 2);
                        break;
                }
            }
            adapter.notifyDataSetChanged();

        }

        @Override
        protected void onPreExecute() {
            // When MainActivity reports no network the task cancels itself, and a cancelled
            // AsyncTask calls onCancelled instead of onPostExecute, so the rows stay unchanged.
            if (!MainActivity.networkReady)
                cancel(true);
        }

    }

    /**
     * Draws items with a view-holder pattern; each row's id is simply its position.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vholder;
            // A recycled view carries its ViewHolder in its tag, so findViewById runs only when a
            // row view is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_list_item, null);
                vholder = new ViewHolder(convertView);
                convertView.setTag(vholder);
            } else {
                vholder = (ViewHolder) convertView.getTag();
            }
            vholder.icon.setImageResource(items.get(position).iconRes);
            vholder.name.setText(items.get(position).title);
            // Sound rows show only the toggle; other rows show value text only when they have
            // options, so Format, Memory and SSID rows show just icon and title.
            if (items.get(position).type == MenuType.Sound) {
                vholder.toggle.setVisibility(View.VISIBLE);
                vholder.value.setVisibility(View.GONE);
                vholder.toggle.setChecked(items.get(position).enabled);
            } else {
                vholder.toggle.setVisibility(View.GONE);
                vholder.value.setVisibility(items.get(position).options == null ? View.GONE : View.VISIBLE);
                if (items.get(position).value != null) {

                    vholder.value.setText(items.get(position).value);
                    // Codes from the parking and driving settings are compared ignoring case and
                    // shown as localized levels: LEVEL0 or ENABLE as high, LEVEL2 or ENABLE_L1 as
                    // medium, LEVEL4 or ENABLE_L0 as low, DISABLE as off; any other value is shown
                    // as received.
                    if ("LEVEL0".equalsIgnoreCase(items.get(position).value)
                            || "ENABLE".equalsIgnoreCase(items.get(position).value)
                            ) {
                        vholder.value.setText(R.string.high);
                    } else if ("LEVEL2".equalsIgnoreCase(items.get(position).value)
                            || "ENABLE_L1".equalsIgnoreCase(items.get(position).value)
                            ) {
                        vholder.value.setText(R.string.medium);
                    } else if ("LEVEL4".equalsIgnoreCase(items.get(position).value)
                            || "ENABLE_L0".equalsIgnoreCase(items.get(position).value)
                            ) {
                        vholder.value.setText(R.string.low);
                    } else if ("DISABLE".equalsIgnoreCase(items.get(position).value)
                            ) {
                        vholder.value.setText(R.string.off);
                    }
                    
                }
            }
            return convertView;
        }

        /**
         * Caches the four child views of one row so getView can rebind them without searching the
         * layout again.
         */
        class ViewHolder {
            public ImageView icon;
            public TextView name;
            public ToggleButton toggle;
            public TextView value;


            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.menu_icon);
                name = (TextView) view.findViewById(R.id.menu_name_tv);
                toggle = (ToggleButton) view.findViewById(R.id.switch_button);
                value = (TextView) view.findViewById(R.id.menu_value_tv);
            }
        }
    }

}
