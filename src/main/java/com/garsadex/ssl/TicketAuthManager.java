package com.garsadex.ssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

/**
 * Holds the ticket auth state for one VPN address, cached in memory and optionally persisted in
 * the "ticketInfo" preferences, with the ticket code stored encrypted.
 */
public class TicketAuthManager {
    private static final String TAG = "TicketAuthManager";
    // TicketAuth information persist name
    private static final String TICKET_SP_NAME = "ticketInfo";
    // Key of ticket vpn address
    private static final String TICKET_VPN_ADDRESS = "ticketVpnAddress";
    // Key of ticket auth flag
    private static final String TICKET_ENABLE = "ticketEnable";
    // Key of ticket code, value conversion: encrypt
    private static final String TICKET_CODE = "ticketCode";

    // sslcipherSuit
    private static final String CIPHER_SUITE = "sslCipherSuite";
    // ssl algorithm setting
    private static final String SSL_ALGOR = "sslALgor";
    // GmVersion
    private static final String GM_VERSION = "gmVersion";

    // Default key value
    private static final String DEFAULT_VALUE = "";

    private Context mContext = null;
    private boolean mInited = false;

    private String mVpnAddress = null;
    private String mTicketCode = null;
    private boolean mTicketEnable = false;

    private TicketAuthManager() {
    }

    public String getmVpnAddress() {
        return mVpnAddress;
    }

    public String getmTicketCode() {
        return mTicketCode;
    }

    public boolean ismTicketEnable() {
        return mTicketEnable;
    }

    /**
     * init the info of ticket auth
     *
     * @param context application context
     */
    public void init(Context context) {
        // Set before reading, so ticketAuthAvailable does not reload on every call even when the
        // stored values are empty.
        mInited = true;

        mContext = context.getApplicationContext();
        SharedPreferences sp =
                mContext.getSharedPreferences(TICKET_SP_NAME, Context.MODE_PRIVATE);
        mVpnAddress = sp.getString(TICKET_VPN_ADDRESS, DEFAULT_VALUE);
        mTicketEnable = sp.getBoolean(TICKET_ENABLE, false);
        String encryptedCode = sp.getString(TICKET_CODE, DEFAULT_VALUE);
        // Only a non-empty stored code is decrypted.
        if (!TextUtils.isEmpty(encryptedCode)) {
            mTicketCode = VpnCommon.decryptInfo(encryptedCode, mContext);
        }
    }

    /**
     * clear the ticket auth information
     */
    public void clearTicketInfo() {
        // Cleared so the next ticketAuthAvailable call runs init again and reloads from the now
        // empty preferences.
        mInited = false;

        mTicketEnable = false;
        mVpnAddress = null;
        mTicketCode = null;

        // Clear persistent storage

        if (mContext != null) {

            SharedPreferences sp = mContext.getSharedPreferences(TICKET_SP_NAME,
                    Context.MODE_PRIVATE);
            // commit writes synchronously, so the preferences are already empty when this method
            // returns.
            sp.edit().clear().commit();
        }
    }

    /**
     * ticket auth information save into SharedPreferences
     *
     * @param vpnMode easyapp (1) or L3VPN (2) login mode
     * @param persistentStore whether to also persist the info
     */
    public void saveTicketInfo(int vpnMode, boolean persistentStore) {
        Log.info(TAG, "save ticket info");
        String ticketAuthFlg = DEFAULT_VALUE;
        // Any vpnMode other than 1 or 2 leaves the code untouched and the flag string empty,
        // which disables ticket auth.
        switch (vpnMode) {
            case 1:
                mTicketCode =
                        GarsadexAuthForward.getInstance().getTicketInfo("auth.ticket.key");
                ticketAuthFlg =
                        GarsadexAuthForward.getInstance().getTicketInfo("auth.ticketEnable.key");
                break;
            case 2:
                mTicketCode =
                        SystemConfiguration.getInstance()
                                .getTicketInfo("auth.ticket.key");
                ticketAuthFlg = SystemConfiguration.getInstance()
                        .getTicketInfo("auth.ticketEnable.key");
                break;
        }
        mVpnAddress =
                (String) SettingManager.getInstance().getGlobalValue("global_host");

        // Only the exact string "1" enables ticket auth; null or any other value disables it.
        mTicketEnable = "1".equals(ticketAuthFlg);
        // The values just saved are current, so ticketAuthAvailable must not reload over them.
        mInited = true;
        // Without a prior init there is no context, so the values stay in memory only.
        if (persistentStore && null != mContext) {
            SharedPreferences sp =
                    mContext.getSharedPreferences(TICKET_SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sp.edit();
            // Encrypted with the same context that init uses to decrypt it.
            String encryptedCode = VpnCommon.encryptInfo(mTicketCode, mContext);
            spEditor.putString(TICKET_VPN_ADDRESS, mVpnAddress);
            spEditor.putBoolean(TICKET_ENABLE, mTicketEnable);
            spEditor.putString(TICKET_CODE, encryptedCode);
            spEditor.apply();
        }
    }

    /**
     * Judge whether the ticket auth is available.
     *
     * @param context application context
     * @return available : true
     * non available : false
     */
    public boolean ticketAuthAvailable(Context context) {
        if (!mInited) {
            init(context);
        }
        // Available only when an address, a code and the enable flag are all present.
        if (!TextUtils.isEmpty(mVpnAddress) && !TextUtils.isEmpty(mTicketCode)) {
            return mTicketEnable;
        }
        return false;
    }

    /**
     * Ticket Auth Manager Holder
     */
    private static class SingletonHolder {
        public static final TicketAuthManager INSTANCE = new TicketAuthManager();
    }

    /**
     * Single instance manager
     *
     * @return ticket auth instance
     */
    public static TicketAuthManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
