/*
 * Lets the user enable VPN, pick an authentication type and enter credentials, then stores them
 * and starts the VPN login. On creation, init builds the auth-type labels and their matching type
 * codes and registers with EventBus; initUI binds the views; initParameter fills them from the
 * saved VPNEntity. The type picker dialog and changeVpnType keep choiceItemsIndex, the shown
 * label, the visible input rows and the static Constants.VPN_AUTH_TYPE in step. okButtonClick
 * copies the form into static fields of either VPNConstants or Constants, validates, saves or
 * deletes the stored record, and either posts a VPN_LOGIN event and finishes or, for the Unicom
 * type, opens the Unicom wait screen.
 */
package com.ue.box.connection.garsadex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ue.asf.util.Log;
import com.ue.asf.util.StringHelper;
import com.ue.box.EventBusModel;
import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.box.config.Config;
import com.ue.box.config.Project;
import com.ue.box.connection.common.ConnectionDefinition;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.util.AESUtils;
import com.ue.box.util.StringUtils;
import com.ue.box.util.SystemUtils;
import com.ue.box.util.Utils;
import com.ue.oa.config.Feature;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VPN页
 *
 */
public class VPNSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private String TAG = VPNSettingActivity.class.getSimpleName();
    private Switch vpnSwitch;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private EditText pinEditText;
    private CheckBox vpnSettingBox;
    private TextView vpnTypeText;
    private View hideView;
    private View vpnPasswordView;
    private View vpnPinView;
    /**
     * Auth-type labels shown in the picker; index 0 always feeds vpnTypeText before any saved type
     * is applied.
     */
    private String[] type;
    private int choiceItemsIndex = 0;
    /**
     * Picker position to auth-type code; keys are always 0..n-1 with no gaps, which
     * getIndexFromVpnType relies on.
     */
    private SparseIntArray typeMap;

    LinearLayout llVpnSet;
    RelativeLayout rlVpnHint;

    private TextView titleText;
    ImageButton actionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so any wait screen still open is closed as soon as this
        // screen starts.
        VPNUtil.finishWaitActivity();
        super.onCreate(savedInstanceState);
        if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
            // FLAG_SECURE makes Android treat the window as secure, blocking screenshots of the
            // typed credentials.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_vpn_setting);
        // Order matters: init must fill type before initUI reads type[0], and initUI must bind the
        // views before initParameter writes into them.
        init();
        initUI();
        initParameter();
        Log.i(TAG, "VPNActivity onCreate()");
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        VPNUtil.finishWaitActivity();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Pairs with the register call in init so the bus no longer holds this finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        List<String> typeList = new ArrayList<String>();
        typeList.add("用户密码认证");

        if (Constants.FEATURE_VPN_SIM) {
            typeList.add("SIM卡认证");
        }

        else if (VPNConstants.FEATURE_VPN_SIM_CTPASS) {
            typeList.add("CTPASS_SIM卡认证");
        }

        else if (VPNConstants.FEATURE_VPN_SIM_CHINA_UNICOM) {
            typeList.add("联通SIM卡认证");
            // With the Unicom type the list holds only the Unicom label, so the picker offers a
            // single entry.
            typeList.remove("用户密码认证");
        }

        type = typeList.toArray(new String[0]);
        // Maps list position to auth type code: 0 -> 1 normally. With SIM, 1 -> 16. With CTPASS,
        // 1 -> 21. With Unicom, the map is cleared so that 0 -> 23. Positions must stay in step
        // with the type list above.
        typeMap = new SparseIntArray(3);
        typeMap.put(0, ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD);
        if (Constants.FEATURE_VPN_SIM) {
            typeMap.put(typeMap.size(), 16);
        }
        else if (VPNConstants.FEATURE_VPN_SIM_CTPASS) {
            typeMap.put(typeMap.size(), 21);
        }
        else if (VPNConstants.FEATURE_VPN_SIM_CHINA_UNICOM) {
            typeMap.clear();
            typeMap.put(typeMap.size(), 23);
        }

        // EventBus requires at least one @Subscribe method on the class for this call to succeed;
        // getEvent provides it.
        EventBus.getDefault().register(this);
    }


    private void initParameter() {
        VPNDAO dao = new VPNDAO(this);
        VPNEntity entity = dao.getVpnEntity();
        // The saved type goes into whichever holder the feature flag selects, but changeVpnType
        // below always writes Constants.VPN_AUTH_TYPE as well.
        if (Feature.FEATURE_VPN_CONSTANTS) {
            VPNConstants.VPN_AUTH_TYPE = entity.getVPNType();
        } else {
            Constants.VPN_AUTH_TYPE = entity.getVPNType();
        }
        boolean isSaveSetting = entity.isSaveSetting();
        passwordEditText.setText(entity.getPassword());
        userNameEditText.setText(entity.getUserName());
        pinEditText.setText(entity.getPin());
        changeVpnType(entity.getVPNType());
        // A saved type not in typeMap falls back to position 0, so the picker opens on the first
        // entry.
        choiceItemsIndex = getIndexFromVpnType(entity.getVPNType());
        if (entity.isVPNEnable()) {
            hideView.setVisibility(View.VISIBLE);
            // Checking the switch also fires onCheckedChanged, which shows hideView again.
            vpnSwitch.setChecked(true);
        }
        if (isSaveSetting) {
            vpnSettingBox.setChecked(true);
        }
    }

    private void initUI() {
        llVpnSet = (LinearLayout) findViewById(R.id.ll_vpn_set);
        rlVpnHint = (RelativeLayout) findViewById(R.id.rl_vpn_hint);

        titleText = ((TextView) findViewById(R.id.txt_title));

        userNameEditText = (EditText) findViewById(R.id.vpn_user_name);
        passwordEditText = (EditText) findViewById(R.id.vpn_password);
        pinEditText = (EditText) findViewById(R.id.vpn_pin);
        vpnSwitch = (Switch) findViewById(R.id.vpn_switch);
        vpnSettingBox = (CheckBox) findViewById(R.id.vpn_check_box);
        vpnTypeText = (TextView) findViewById(R.id.vpn_tpye_text);
        vpnPasswordView = findViewById(R.id.vpn_password_view);
        vpnPinView = findViewById(R.id.vpn_pin_view);
        hideView = findViewById(R.id.hide);
        TextView message = (TextView) findViewById(R.id.message);
        titleText.setText(R.string.vpn_title);
        vpnTypeText.setText(type[0]);
        vpnSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        actionEdit = (ImageButton) findViewById(R.id.action_edit);
        actionEdit.setOnClickListener(this);
        findViewById(R.id.vpn_tpye).setOnClickListener(this);
        rlVpnHint.setOnClickListener(this);
        // When Constants.VPN_SWITCH is set the switch is locked in the state initParameter gives
        // it.
        if (Constants.VPN_SWITCH) {
            vpnSwitch.setEnabled(false);
        }

        if(Project.PROJECT_DOUMEN_ZSJ){
            message.setText("*此处设置的是VPN的用户名密码，请勿自行修改，如提示帐号密码错误，请联系技术支持人员，联系电话：5550100，感谢配合！");
        }

        // This project shows only a hint row that starts the login, and hides the form and the
        // save button.
        if (Project.PROJECT_HUAIAN_SZF) {
            llVpnSet.setVisibility(View.GONE);
            rlVpnHint.setVisibility(View.VISIBLE);
            actionEdit.setVisibility(View.GONE);
        } else {
            llVpnSet.setVisibility(View.VISIBLE);
            rlVpnHint.setVisibility(View.GONE);
        }

        if(!Feature.FEATURE_VPN_SETTING_REMEMBER){
            vpnSettingBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Broadcasts the finish action first so other screens listening for it close along
            // with this one.
            sendBroadcast(new Intent(Config.INTENT_ACTION_FINISH));
            finish();
        } else if (v.getId() == R.id.action_edit) {
            okButtonClick();
        } else if (v.getId() == R.id.vpn_tpye) {
            show();
        } else if (v.getId() == R.id.rl_vpn_hint) {
            // Starts the login with whatever settings are already held, without reading or saving
            // the form.
            EventBus.getDefault().post(new EventBusModel("VPN_LOGIN"));
            finish();
        }
    }

    private void okButtonClick() {
        // Both branches store the type from Constants.VPN_AUTH_TYPE, since changeVpnType only
        // writes that field.
        VPNEntity vpnEntity = new VPNEntity();
        if (Feature.FEATURE_VPN_CONSTANTS) {
            VPNConstants.VPN_USER = Utils.nullToEmpty(userNameEditText.getText().toString());
            VPNConstants.VPN_PASSWORD = Utils.nullToEmpty(passwordEditText.getText().toString());
            VPNConstants.VPN_PIN = Utils.nullToEmpty(pinEditText.getText().toString());
            VPNConstants.VPN_ENABLE = vpnSwitch.isChecked();
            vpnEntity.setVPNEnable(VPNConstants.VPN_ENABLE);
            vpnEntity.setVPNType(Constants.VPN_AUTH_TYPE);
            vpnEntity.setSaveSetting(vpnSettingBox.isChecked());
            vpnEntity.setPin(VPNConstants.VPN_PIN);
            vpnEntity.setUserName(VPNConstants.VPN_USER);
            // The entity keeps the password AES-encrypted while the static field keeps the plain
            // text.
            vpnEntity.setPassword(AESUtils.encrypt(VPNConstants.VPN_PASSWORD));
            VPNUtil.copyToConstants();
        } else {
            Constants.VPN_USER = Utils.nullToEmpty(userNameEditText.getText().toString());
            Constants.VPN_PASSWORD = Utils.nullToEmpty(passwordEditText.getText().toString());
            Constants.VPN_PIN = Utils.nullToEmpty(pinEditText.getText().toString());
            Constants.VPN_ENABLE = vpnSwitch.isChecked();
            vpnEntity.setVPNEnable(Constants.VPN_ENABLE);
            vpnEntity.setVPNType(Constants.VPN_AUTH_TYPE);
            vpnEntity.setSaveSetting(vpnSettingBox.isChecked());
            vpnEntity.setPin(Constants.VPN_PIN);
            vpnEntity.setUserName(Constants.VPN_USER);
            vpnEntity.setPassword(AESUtils.encrypt(Constants.VPN_PASSWORD));
        }

        // With input checking off, the form is accepted even when fields are empty;
        // isWriteComplete reads the Constants fields, not VPNConstants.
        if (!Feature.FEATURE_VPN_INPUT_CHECK || isWriteComplete()) {
            VPNDAO dao = new VPNDAO(this);
            if (vpnEntity.isSaveSetting()) {
                dao.saveVPN(vpnEntity);
                SystemUtils.showToast(this, R.string.vpn_save_success);
            } else {
                // Unticking "save" removes any earlier stored record rather than leaving it in
                // place.
                dao.deleteVPN();
            }

            // Saved from the Constants fields, so the user name and password are written even when
            // the save box is unticked.
            VPNXmlUtils.setVPNLogName(this, Constants.VPN_USER);
            VPNXmlUtils.setVPNPwd(this, Constants.VPN_PASSWORD);
            if (VPNConstants.FEATURE_VPN_SIM_CHINA_UNICOM) {
                if (StringUtils.isNullOrEmpty(vpnEntity.getPin())) {
                    SystemUtils.showToast(this, "请输入pin码！");
                    // Returns after the record was already saved or deleted; the screen stays open
                    // for the PIN to be entered.
                    return;
                }
                VPNUtil.startUnicomVPNWaitActivity(this);
            }
            else {
                EventBus.getDefault().post(new EventBusModel("VPN_LOGIN"));
                finish();
            }
        }
    }

    private boolean isWriteComplete() {
        // Only the password type needs input; SIM types always pass. The first empty field gets a
        // toast and stops the check.
        if (Constants.VPN_AUTH_TYPE == ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD) {
            if (StringHelper.isNullOrEmpty(Constants.VPN_USER)) {
                SystemUtils.showToast(this, R.string.vpn_tip_please_input_username);
                return false;
            }
            if (StringHelper.isNullOrEmpty(Constants.VPN_PASSWORD)) {
                SystemUtils.showToast(this, R.string.vpn_tip_please_input_password);
                return false;
            }
        }
        return true;
    }

    private void show() {
        AlertDialog mDialog = new AlertDialog.Builder(this).setTitle(R.string.vpn_auth_type)
                .setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(type, choiceItemsIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped position is kept even if the dialog is cancelled, so the next
                        // dialog opens on it while the type itself stays unchanged.
                        choiceItemsIndex = which;
                    }
                }).setPositiveButton(R.string.vpn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the chosen position back to a type code, e.g. position 1 with SIM
                        // enabled gives 16.
                        changeVpnType(getVpnTypeFromIndex(choiceItemsIndex));
                    }
                }).setNegativeButton(R.string.vpn_cancel, null).create();
        mDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void changeVpnType(int vpnType) {
        // Written before the branch checks below, so the Unicom test on Constants.VPN_AUTH_TYPE
        // sees the new value; a code matching no branch changes only this field.
        Constants.VPN_AUTH_TYPE = vpnType;
        if (vpnType == ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD)// 用户密码认证
        {
            vpnPasswordView.setVisibility(View.VISIBLE);
            vpnPinView.setVisibility(View.GONE);
            vpnTypeText.setText(type[0]);
            VPNUtil.moveCursorToEnd(userNameEditText);
        } else if (vpnType == 21 || vpnType == 16)// CTPASS_SIM认证, SIM卡认证
        {
            vpnPasswordView.setVisibility(View.GONE);
            vpnPinView.setVisibility(View.GONE);
            // CTPASS or SIM is always the last list entry, so its label is taken from the end.
            vpnTypeText.setText(type[type.length - 1]);
        } else if (VPNConstants.FEATURE_VPN_SIM_CHINA_UNICOM && Constants.VPN_AUTH_TYPE == 23)// 联通vpn认证
        {
            vpnPasswordView.setVisibility(View.GONE);
            vpnPinView.setVisibility(View.VISIBLE);
            VPNUtil.moveCursorToEnd(pinEditText);

            // Choosing the Unicom type broadcasts the finish action so listening screens close.
            sendBroadcast(new Intent(Config.INTENT_ACTION_FINISH));
        }
    }

    private int getVpnTypeFromIndex(int index) {
        // SparseIntArray.get returns 0 for a key it does not hold.
        return typeMap.get(index);
    }

    private int getIndexFromVpnType(int vpnType) {
        // indexOfValue returns a position among entries ordered by key; with keys 0..n-1 that
        // equals the key, e.g. 23 under Unicom gives 0.
        int index = typeMap.indexOfValue(vpnType);
        if (index == -1)
            return 0;
        return index;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(EventBusModel event) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only when both the request and result codes equal VPNUtil.REQUESTCODE_VPN.
        if (requestCode == VPNUtil.REQUESTCODE_VPN && resultCode == VPNUtil.REQUESTCODE_VPN) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent(Config.INTENT_ACTION_FINISH));
        finish();
    }
}
