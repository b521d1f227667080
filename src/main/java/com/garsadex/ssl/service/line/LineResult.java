package com.garsadex.ssl.service.line;

/**
 * A selected gateway line: its URL, the result type (2 = selected by measuring), the address it
 * resolved to, and the candidate lines it was chosen from.
 */
public class LineResult {

    private final String mSelectedUrl;
    private final int mType;
    private final String mIpAddress;
    private final String[] mCandidates;

    public LineResult(String selectedUrl, int type, String ipAddress, String[] candidates) {
        mSelectedUrl = selectedUrl;
        mType = type;
        mIpAddress = ipAddress;
        mCandidates = candidates;
    }

    public String getSelectedUrl() {
        return mSelectedUrl;
    }

    public int getType() {
        return mType;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String[] getCandidates() {
        return mCandidates;
    }
}
