package com.garsadex.ssl.service.line;

/**
 * Result of a line selection started through LineSelectManager.
 */
public interface SelectLineCallback {

    void onSelectLineSuccess(LineResult lineResult, boolean lineChanged);

    /**
     * @param errCode a LineSelectionTask.ErrorCode value
     */
    void onSelectLineFailed(int errCode);
}
