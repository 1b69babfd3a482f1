/*
 * Callbacks that report connect, connect failure, reconnecting and reconnected events for a
 * streaming output.
 */
package com.velnorel.onairsdk.output.zixi;

import media.stream.core.config.OutputConfig;

public interface ZixiFeederEvents {
    void onReconnecting();
    void onReconnected();
    void onConnectFailed(OutputConfig config, int status);
    void onConnected();
}
