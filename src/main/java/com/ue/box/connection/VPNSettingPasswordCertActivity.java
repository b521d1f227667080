/*
 * Screen where the user turns the VPN on or off, picks an authentication type, enters user name,
 * password, PIN and certificate password, and saves them. onCreate builds the type labels and the
 * position-to-type map, binds the views, then loads the stored VPNEntity into them. The order
 * matters because each step reads what the one before it set. The chosen type and the inputs live
 * in static fields of VPNConstants, which changeVpnType, checkCert, okButtonClick and
 * isWriteComplete all read and write, so this screen shares that state with the rest of the VPN
 * code. On save the inputs are checked, the connection manager is asked to connect or close, and
 * the entity is written through VPNDAO when the save box is ticked.
 */
package com.ue.box.connection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ue.asf.util.FileHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.box.activity.SplashActivity;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.common.ConnectionDefinition;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.connection.garsadex.GarsadexConstants;
import com.ue.box.connection.garsadex.GarsadexVPNAuth;
import com.ue.box.connection.garsadex.GarsadexVPNManager;
import com.ue.box.connection.garsadex.VPNDAO;
import com.ue.box.connection.garsadex.VPNEntity;
import com.ue.box.util.AESUtils;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;
import com.ue.oa.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VPNSettingPasswordCertActivity extends BaseActivity implements
View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private String TAG = VPNSettingPasswordCertActivity.class.getSimpleName();
	private View vpnSettingView, vpnPasswordView, vpnPinView;
	private View vpnCertPasswordView;
	private CheckBox vpnSettingBox;
	private EditText userNameEditText, passwordEditText, pinEditText;
	private EditText certPasswordEditText;
	private TextView titleText, vpnTypeText;
	private Switch vpnSwitch;
	private ToggleButton vpnToggle;
	/**
	 * Labels for the auth-type dialog. Position 0 is always the password label; position 1 exists
	 * only when FEATURE_VPN_PASSWORD_CERTIFICATE is on.
	 */
	private String[] type;
	/**
	 * Dialog position currently selected. It is applied to the auth type only when the dialog's OK
	 * button is pressed.
	 */
	private int choiceItemsIndex = 0;
	/**
	 * Request code for the file picker opened from the certificate status text; onActivityResult
	 * acts only on this code.
	 */
	public static final int VPN_CERT_PATH_SELECT = 77;
	private String loginParam = "";
	private TextView vpnCertStatusText;
	private Button certCheckBtn;
	/**
	 * Maps a dialog position to its auth index value. It is built with the same positions as type,
	 * so the two stay aligned.
	 */
	private SparseIntArray typeMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Closes any waiting screen before this one shows; onResume repeats this when the user
		// returns to the screen.
		VPNUtil.finishWaitActivity();
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays
		// while the credentials are on screen.
		if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(R.layout.oa2016_activity_vpn_setting_psw_cert);
		
		// init must run first because initUI reads type[0]. initParameter runs last because it
		// writes into the views that initUI looks up.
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
	}

	
	private void init(){
		//构造认证类型
		List<String> typeList = new ArrayList<String>();
		typeList.add("用户密码认证");
		if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE){
			typeList.add("用户密码+数字证书认证");
		}
		type = typeList.toArray(new String[]{});
		
		//构造map
		typeMap = new SparseIntArray(4);
		// Example: with the certificate feature on, position 1 maps to -10000 and
		// getIndexFromVpnType(-10000) gives 1. With the feature off, only position 0 exists.
		typeMap.put(0, ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD);
		if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE){
			typeMap.put(1, -10000);
		}
	}
	
	private void initParameter(){
		VPNDAO vpndao = new VPNDAO(this);
		VPNEntity entity = vpndao.getVpnEntity();
		// These globals are loaded from storage, then changeVpnType below overwrites both with the
		// stored auth index.
		VPNConstants.VPN_AUTH_TYPE = entity.getVPNType();
		VPNConstants.VPN_AUTH_INDEX = entity.getVPNAuthIndex();

		boolean isSaveSetting = entity.isSaveSetting();
		passwordEditText.setText(entity.getPassword());
		userNameEditText.setText(entity.getUserName());
		pinEditText.setText(entity.getPin());
		certPasswordEditText.setText(entity.getCertPassword());
		changeVpnType(entity.getVPNAuthIndex());
		// An auth index that is not in typeMap falls back to position 0, so the dialog always
		// opens with a valid selection.
		choiceItemsIndex = getIndexFromVpnType(entity.getVPNAuthIndex());

		// Checking the switch and the toggle fires onCheckedChanged when their state changes. That
		// repeats the visibility change and, with the certificate feature on, runs checkCert
		// again.
		if (entity.isVPNEnable()) {
			setSettingViewCheck(true);
			vpnSwitch.setChecked(true);
			vpnToggle.setChecked(true);
			// Passes false so a certificate that is found is shown without a toast.
			checkCert(false);
		} else {
			setSettingViewCheck(false);
		}
		if (isSaveSetting) {
			vpnSettingBox.setChecked(true);
		}
	}

	
	private void initUI() {
		titleText = (TextView) findViewById(R.id.txt_title);
		userNameEditText = (EditText) findViewById(R.id.vpn_user_name);
		passwordEditText = (EditText) findViewById(R.id.vpn_password);
		pinEditText = (EditText) findViewById(R.id.vpn_pin);
		vpnSwitch = (Switch) findViewById(R.id.vpn_switch);
		vpnToggle = (ToggleButton) findViewById(R.id.vpn_toggle);
		vpnSettingBox = (CheckBox) findViewById(R.id.vpn_check_box);
		vpnTypeText = (TextView) findViewById(R.id.vpn_tpye_text);
		vpnPasswordView = findViewById(R.id.vpn_password_view);
		vpnPinView = findViewById(R.id.vpn_pin_view);
		vpnSettingView = findViewById(R.id.hide);
		certPasswordEditText = (EditText) findViewById(R.id.vpn_password_cert);
		vpnCertStatusText = (TextView)findViewById(R.id.vpn_cert_status);
		vpnCertPasswordView = findViewById(R.id.vpn_cert_psw_view);
		certCheckBtn = (Button) findViewById(R.id.vpn_cert_check);
		View openApn = findViewById(R.id.open_apn);

		
		titleText.setText(R.string.vpn_title);
		vpnTypeText.setText(type[0]);

		
		vpnSwitch.setOnCheckedChangeListener(this);
		vpnToggle.setOnCheckedChangeListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.action_edit).setOnClickListener(this);
		findViewById(R.id.vpn_tpye).setOnClickListener(this);
		certCheckBtn.setOnClickListener(this);


		// With VPN_SWITCH off the user cannot change the enable state here, but the stored state
		// is still displayed.
		if (!VPNConstants.VPN_SWITCH) {
			vpnSwitch.setEnabled(false);
			vpnToggle.setEnabled(false);
		}

		// Above API 19 the toggle is used and the switch is hidden. okButtonClick reads whichever
		// control is visible, using the same version test.
		if (Build.VERSION.SDK_INT > 19) {
			vpnToggle.setVisibility(View.VISIBLE);
			vpnSwitch.setVisibility(View.GONE);
		} else {
			vpnToggle.setVisibility(View.GONE);
			vpnSwitch.setVisibility(View.VISIBLE);
		}
		
		StringHelper.isNotNullAndEmpty(loginParam);
		
	}

	@Override
	public void onClick(View v) {
		// The status text reaches this handler only after checkCert has given it a listener, which
		// happens only with FEATURE_AUTO_VPN_CERT_PATH on.
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.action_edit) {
			okButtonClick();
		} else if (v.getId() == R.id.vpn_tpye) {
			show();
		} else if (v.getId() == R.id.vpn_cert_check){
			checkCert(true);
		} else if (v.getId() == R.id.vpn_cert_status){
			// Accepts any openable file type. The chosen URI comes back to onActivityResult under
			// VPN_CERT_PATH_SELECT.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, VPN_CERT_PATH_SELECT);
		}
	}

	/**
	 * Returns true only when the mode is password plus certificate and the file at VPN_CERT_PATH
	 * exists. isCertExistNotify adds a toast for the found case.
	 */
	private boolean checkCert(boolean isCertExistNotify){
		// Every other auth type returns false without touching the views.
		if (VPNConstants.VPN_AUTH_INDEX != -10000) return false;
		if (VPNConstants.FEATURE_AUTO_VPN_CERT_PATH){
			String statusText = vpnCertStatusText.getText().toString();
			String tip = getResources().getString(R.string.vpn_tip_cert_not_found_select);
			// When the status already shows the select tip, the path is reloaded from VPNUtil
			// instead of being checked by suffix.
			if (tip.equals(statusText)){
				VPNConstants.VPN_CERT_PATH = VPNUtil.getVpnCertPath();
				vpnCertStatusText.setText(VPNConstants.VPN_CERT_PATH);
			} else {
				// Example: "a.p12" passes only when isTopsec() is true; otherwise the path must
				// end in "pfx", as "a.pfx" does.
				String suffix = "pfx";
				if (VPNUtil.isTopsec()){
					suffix = "p12";
				}
				if(!VPNConstants.VPN_CERT_PATH.endsWith(suffix)){
					vpnCertStatusText.setText(R.string.vpn_tip_cert_not_found_select);
					SystemUtils.showToast(VPNSettingPasswordCertActivity.this, R.string.vpn_tip_cert_not_found);
					return false;
				}
			}
			// From here on, tapping the status text opens the file picker.
			vpnCertStatusText.setOnClickListener(this);
		}
		boolean exist = true;
		File certPath = new File(VPNConstants.VPN_CERT_PATH);
		// A path beginning with /mnt/sdcard/ is checked with that prefix replaced by
		// FileHelper.getSDPath(); the text shown keeps the original path.
		if(VPNConstants.VPN_CERT_PATH.startsWith("/mnt/sdcard/")){
			certPath = new File(VPNConstants.VPN_CERT_PATH
					.replace("/mnt/sdcard/", FileHelper.getSDPath()));
		}
		if(certPath.exists()){
			vpnCertStatusText.setText(VPNConstants.VPN_CERT_PATH);
			if (isCertExistNotify) SystemUtils.showToast(VPNSettingPasswordCertActivity.this, R.string.vpn_tip_cert_exist);
		} else {
			exist = false;
			// Either way the path is reported missing. Only the auto-path mode shows the tip that
			// invites the user to pick a file.
			if (VPNConstants.FEATURE_AUTO_VPN_CERT_PATH){
				vpnCertStatusText.setText(R.string.vpn_tip_cert_not_found_select);
				SystemUtils.showToast(VPNSettingPasswordCertActivity.this, R.string.vpn_tip_cert_not_found);
			} else {
				vpnCertStatusText.setText(R.string.vpn_tip_cert_not_found);
				SystemUtils.showToast(VPNSettingPasswordCertActivity.this, R.string.vpn_tip_cert_not_found);
			}
		}
		return exist;
	}
	
	
	private void okButtonClick() {
		// The inputs go into VPNConstants first because copyToConstants, the validation and the
		// entity built below all read them from there.
		VPNConstants.VPN_USER = Utils.nullToEmpty(userNameEditText.getText().toString());
		VPNConstants.VPN_PASSWORD = Utils.nullToEmpty(passwordEditText.getText().toString());
		VPNConstants.VPN_PIN = Utils.nullToEmpty(pinEditText.getText().toString());
		VPNConstants.VPN_CERT_PASSWORD = Utils.nullToEmpty(certPasswordEditText.getText().toString());
		
		if (Build.VERSION.SDK_INT > 19) {
			VPNConstants.VPN_ENABLE = vpnToggle.isChecked();
		} else {
			VPNConstants.VPN_ENABLE = vpnSwitch.isChecked();
		}
		VPNUtil.copyToConstants();
		// The password + certificate mode (-10000) logs in with the certificate first.
		Constants.VPN_AUTH_TYPE = VPNConstants.VPN_AUTH_INDEX == -10000
				? GarsadexConstants.VPN_AUTH_TYPE_CERTIFICATE : VPNConstants.VPN_AUTH_TYPE;

		VPNDAO vpndao = new VPNDAO(this);
		VPNEntity entity = vpndao.getVpnEntity();
		// If VPN_MODE differs from the stored mode, VPN_INIT is cleared before anything else is
		// saved.
		if(!entity.getVPNMode().equals(VPNConstants.VPN_MODE)){
			GarsadexVPNAuth.VPN_INIT = false;
		}
		
		VPNEntity vpnEntity = new VPNEntity();
		vpnEntity.setVPNEnable(VPNConstants.VPN_ENABLE);
		vpnEntity.setVPNType(VPNConstants.VPN_AUTH_TYPE);
		vpnEntity.setSaveSetting(vpnSettingBox.isChecked());
		vpnEntity.setPin(VPNConstants.VPN_PIN);
		vpnEntity.setUserName(VPNConstants.VPN_USER);
		// Only the password is encrypted before storage; the PIN and the certificate password are
		// stored as entered.
		vpnEntity.setPassword(AESUtils.encrypt(VPNConstants.VPN_PASSWORD));
		vpnEntity.setCertPassword(VPNConstants.VPN_CERT_PASSWORD);
		vpnEntity.setVPNAuthIndex(VPNConstants.VPN_AUTH_INDEX);
		vpnEntity.setVPNMode(VPNConstants.VPN_MODE);
		vpnEntity.setVPNCertRealPath(VPNConstants.VPN_CERT_PATH);

		if (VPNConstants.VPN_ENABLE) {
			// A failed check returns here, so nothing is saved, the connection is left as it is
			// and the screen stays open.
			if (!isWriteComplete()) {
				return; //验证未通过
			}
			SystemUtils.showToast(VPNSettingPasswordCertActivity.this, R.string.vpn_save_success);
			// With a SIM-type VPN and no splash screen alive, only the login is started and
			// connection() is not called.
			if (GarsadexVPNManager.isSIMType() && SplashActivity.getInstance() == null) {
				VPNUtil.startLogin(VPNSettingPasswordCertActivity.this);
			} else {
				if (VPNConstants.FEATURE_VPN_START_HOME_PAGE){
					VPNUtil.startLogin(VPNSettingPasswordCertActivity.this);
				}
				if (!VPNConstants.FEATURE_TOPSEC_SSLVPN_NETACCESS) {
					BoxApplication.connectionManager
					.connection(VPNSettingPasswordCertActivity.this, null);
				}
			}
		} else {
			if (VPNConstants.FEATURE_VPN_START_HOME_PAGE){
				VPNUtil.startLogin(VPNSettingPasswordCertActivity.this);
			}
			SystemUtils.showToast(VPNSettingPasswordCertActivity.this, R.string.vpn_save_success);
			// Disabling always closes the connection, after the optional login start and the
			// success toast.
			BoxApplication.connectionManager.close(
					VPNSettingPasswordCertActivity.this, null);
		}
		// Settings reach storage only when the save box is ticked. The VPNConstants values set
		// above stay in memory either way.
		if (vpnEntity.isSaveSetting()) {
			vpndao.saveVPN(vpnEntity);
		}
		finish();
	}
	
	/**
	 * Returns false with a toast at the first empty required field. With the certificate feature
	 * on, password mode needs a user and a password. Mode -10000 also needs a certificate password
	 * and an existing file, checked through checkCert, and any other index passes. With the
	 * feature off, only AUTH_TYPE_PASSWORD is checked.
	 */
	private boolean isWriteComplete(){
		if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {//如果证书与密码认证能力开启
			if (VPNConstants.VPN_AUTH_INDEX == ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD){//直接密码认证
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_USER)) {
					SystemUtils.showToast(VPNSettingPasswordCertActivity.this,R.string.vpn_tip_please_input_username);
					return false;
				}
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_PASSWORD)) {
					SystemUtils.showToast(VPNSettingPasswordCertActivity.this,R.string.vpn_tip_please_input_password);
					return false; 
				}
			} else if (VPNConstants.VPN_AUTH_INDEX == -10000){//证书认证
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_USER)) {
					SystemUtils.showToast(VPNSettingPasswordCertActivity.this,R.string.vpn_tip_please_input_username);
					return false;
				}
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_PASSWORD)) {
					SystemUtils.showToast(VPNSettingPasswordCertActivity.this,R.string.vpn_tip_please_input_password);
					return false; 
				}
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_CERT_PASSWORD)) {
					SystemUtils.showToast(VPNSettingPasswordCertActivity.this,R.string.vpn_tip_please_input_password);
					return false; 
				}
				return checkCert(false);
			}
		} else { //证书与密码认证能力未开启
			if (VPNConstants.VPN_AUTH_TYPE == GarsadexConstants.AUTH_TYPE_PASSWORD) { // 密码认证
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_USER)) {
					SystemUtils.showToast(VPNSettingPasswordCertActivity.this,R.string.vpn_tip_please_input_username);
					return false;
				}
				if (StringHelper.isNullOrEmpty(VPNConstants.VPN_PASSWORD)) {
					SystemUtils.showToast(VPNSettingPasswordCertActivity.this,R.string.vpn_tip_please_input_password);
					return false; 
				}
			}
		}
		return true;
	}

	/**
	 * Picking a radio item only updates choiceItemsIndex; the auth type changes when OK is
	 * pressed.
	 */
	private void show() {
		AlertDialog mDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.vpn_auth_type)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(type, choiceItemsIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				choiceItemsIndex = which;
			}
		})
		.setPositiveButton(R.string.vpn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				changeVpnType(getVpnTypeFromIndex(choiceItemsIndex));
			}
		})
		.setNegativeButton(R.string.vpn_cancel, null).create();
		mDialog.show();
	}

	/**
	 * The switch and the toggle share this listener, so either control drives the same visibility
	 * change and certificate check.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setSettingViewCheck(isChecked);
		if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE){
			if (isChecked) checkCert(false);
		}
	}

	private void setSettingViewCheck(boolean isChecked) {
		vpnSettingView.setVisibility(isChecked ? View.VISIBLE: View.GONE);
	}

	/**
	 * Sets the index and the type globals to the same value. okButtonClick later maps -10000 to
	 * the certificate auth type for the connection.
	 */
	private void changeVpnType(int vpnAuthIndex){
		VPNConstants.VPN_AUTH_INDEX = vpnAuthIndex; 
		VPNConstants.VPN_AUTH_TYPE = vpnAuthIndex;
		if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE){
			if (vpnAuthIndex == ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD) {
				vpnPasswordView.setVisibility(View.VISIBLE);
				vpnPinView.setVisibility(View.GONE);
				vpnCertPasswordView.setVisibility(View.GONE);
				vpnTypeText.setText(type[0]);
				VPNUtil.moveCursorToEnd(userNameEditText);
			} else if (vpnAuthIndex == -10000){
				vpnPasswordView.setVisibility(View.VISIBLE);
				vpnPinView.setVisibility(View.GONE);
				vpnCertPasswordView.setVisibility(View.VISIBLE);
				vpnTypeText.setText(type[1]);
				VPNUtil.moveCursorToEnd(userNameEditText);
				checkCert(false);
			}
		} else {
			// With the certificate feature off, only the password type updates the views; any
			// other value changes just the globals.
			if (vpnAuthIndex == GarsadexConstants.AUTH_TYPE_PASSWORD) {
				vpnPasswordView.setVisibility(View.VISIBLE);
				vpnPinView.setVisibility(View.GONE);
				vpnTypeText.setText(type[0]);
				VPNUtil.moveCursorToEnd(userNameEditText);
			}
		}
	}
	
	/**
	 * A position missing from typeMap yields SparseIntArray's default of 0.
	 */
	private int getVpnTypeFromIndex(int index){
		return typeMap.get(index);
	}
	
	/**
	 * indexOfValue returns the first position holding the value, or -1, which is turned into 0.
	 */
	private int getIndexFromVpnType(int vpnAuthIndex){
		int index = typeMap.indexOfValue(vpnAuthIndex);
		if (index == -1) return 0;
		else return index;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file = null;
		// The file path is recovered by splitting the URI string at the external storage or data
		// directory path and keeping the part after it. Example: with storage path
		// /storage/emulated/0, a URI ending in /storage/emulated/0/vpn/a.pfx gives arr[1] =
		// "/vpn/a.pfx" and the file /storage/emulated/0/vpn/a.pfx.
		if (resultCode == RESULT_OK && requestCode == VPN_CERT_PATH_SELECT) {
			Uri selectedUri = data.getData();
			String uriStr = selectedUri.toString();

			if (uriStr.indexOf(String.valueOf(Environment
					.getExternalStorageDirectory())) != -1) {
				String[] arr = uriStr.split(String.valueOf(Environment
						.getExternalStorageDirectory()));
				file = new File(Environment.getExternalStorageDirectory(),
						arr[1]);
			} else if (uriStr.indexOf(String.valueOf(Environment
					.getDataDirectory())) != -1) {
				String[] arr = uriStr.split(String.valueOf(Environment
						.getDataDirectory()));
				file = new File(Environment.getDataDirectory(), arr[1]);
			} else {
				// A URI that contains neither directory path leaves VPN_CERT_PATH unchanged.
				return;
			}
			// The new path is not checked here; checkCert checks it the next time it runs, such as
			// on save.
			VPNConstants.VPN_CERT_PATH = file.getAbsolutePath();
			vpnCertStatusText.setText(file.getAbsolutePath());
		}
	}
}
