/*
 * Stand-in for the ad network's error object: the code of a failure.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final int errorCode;

    public IronSourceError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
