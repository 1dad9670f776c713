/*
 * Callbacks a MobileDevAdView makes as an ad load starts, finishes, fails or is clicked, skipped
 * while no listener is set.
 */
package us.velvazo.ads;

public interface  AdViewListener {
    /**
     * Called when an ad fetch is started.
     */
    public void onStartFetchAd();

    /**
     * Called when an ad is fetched successfully.
     */
    public void onFinishFetchAd();

    /**
     * Called when there is an error.
     *
     * @param recoverable true if ad refresh is enabled.
     */
    public void onError(boolean recoverable);

    public void onClickAd();
}
