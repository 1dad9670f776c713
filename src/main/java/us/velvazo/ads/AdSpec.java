/*
 * Carries a client id with chainable, clamped settings: the timeout is never below zero, and the
 * refresh interval is either -1 (off) or at least 180 seconds.
 */
package us.velvazo.ads;

public class AdSpec {
    private static final int TIMEOUT_MIN_SECONDS = 0;
    private int timeout = TIMEOUT_MIN_SECONDS;
    private static final int REFRESH_MIN_SECONDS = 180;
    private int refreshSecs = -1;
    private String clientId;

    public AdSpec(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public int getRefreshSeconds() {
        return refreshSecs;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Examples: 60 gives 180, 300 stays 300, and 0 or -5 gives -1, which MobileDevAdView treats as
     * no refresh.
     */
    public AdSpec setRefreshSeconds(int seconds) {
        if (seconds <= 0)
            refreshSecs = -1;
        else
            refreshSecs = (seconds >= REFRESH_MIN_SECONDS) ? seconds : REFRESH_MIN_SECONDS;
        return this;
    }

    public AdSpec setTimeout(int seconds) {
        timeout = (seconds < 0) ? 0 : seconds;
        return this;
    }
}
