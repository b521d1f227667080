/*
 * Resolves each given domain to an IP address on a background thread and passes the collected
 * address strings, or a failure, to a DNSCallback from onPostExecute. Resolution stops at the
 * first name that cannot be resolved, and the task then reports failure with no addresses.
 */
package com.garsadex.ssl.service.line;

import android.os.AsyncTask;

import com.garsadex.ssl.service.utils.logger.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DNSTask extends AsyncTask<Void, Void, Boolean> {


    private static final String TAG = "DNSTask";
    private DNSCallback mCallback = null;
    private Collection<String> mDomains;
    /**
     * Holds the last resolved address. It stays null when the domain collection is empty, and
     * onPostExecute treats that as failure even though doInBackground returned true.
     */
    private InetAddress mInetAddress = null;
    private List<String> mAddresses = new ArrayList<>();

    public DNSTask(Collection<String> domains, DNSCallback callback) {
        mDomains = domains;
        this.mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            for (String domain : mDomains) {
                mInetAddress = InetAddress.getByName(domain);
                if (mInetAddress != null) {
                    mAddresses.add(mInetAddress.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            Log.error(TAG, "Unknown Host. ", e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        super.onPostExecute(successful);
        Log.info(TAG, "DNS parse over, result is:" + mInetAddress);
        if (successful && mInetAddress != null && mAddresses != null) {
            mCallback.doAfterDNSTask(true, mAddresses);
        } else {
            mCallback.doAfterDNSTask(false, null);
        }
    }

    public interface DNSCallback{
        void doAfterDNSTask(boolean isSuccessful, List<String> addresses);
    }
}
