/*
 * Callbacks for one analysis run: start, progress as a float plus a block number, completion,
 * persisted data, and error or warning conditions; the two location callbacks return a boolean.
 */
package com.garnolix.androidsdk;

public interface GarnoLixAnalysisHandler {
    void onAnalysisComplete();

    void onAnalysisProgress(float progress, int blockNum);

    void onAnalysisStarted();

    void onDataPersisted();

    void onErrorAnalysisAlreadyRunning();

    void onErrorInvalidApiKey();

    void onErrorNoInternetConnection();

    void onErrorNoWifi();

    boolean onLocationServicesDisabled();

    boolean onMissingLocationPermission();

    void onWarningBatterySaverOn();
}
