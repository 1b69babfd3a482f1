/*
 * Turns an OutputConfig into one native session: a live feeder connection (plain or bonded over
 * several local NICs, with or without an RTMP forward), a direct RTMP connection, or one of two
 * file modes. The session is identified by nativeHandle, and its mode by connectionState, which
 * picks the reconnect and close paths. Outcome events are not delivered on the worker thread:
 * MainThreadEventRelay posts each one to the looper of the thread that built the instance, then
 * hands it to a weakly held listener. A frame send that returns -4 starts at most one reconnect
 * loop, which keeps retrying until the native reconnect returns 0 or a close clears the pending
 * retries.
 */
package com.velnorel.onairsdk.output.zixi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import media.stream.core.ErrorNames;
import media.stream.core.config.OutputConfig;
import media.stream.core.config.VideoSettings;
import media.stream.core.logging.Logger;
import media.stream.core.output.StreamOutput;
import media.stream.core.video.VideoProfile;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

/**
 * Streams audio and video to a native Zixi or RTMP output. Connect, disconnect, reconnect and NIC
 * updates run on one worker thread. Frames and status calls go straight to the native handle on
 * the caller's thread, under this object's lock, which the disconnect on close also takes.
 */
public class ZixiFeederOutput implements StreamOutput {
    /**
     * Native core version as "a.b.c.d", or "ERROR" when loading or the version query failed.
     */
    private static final String coreVersion;
    /**
     * True only when every step of the static block finished; create returns null otherwise, so no
     * instance is built over a library that did not load.
     */
    private static final boolean coreLoaded;

    /**
     * NIC list of the current bonded session; null for non-bonded sessions and after close, which
     * makes checkBondStatus return 0 and getLocalNicCount return 0.
     */
    private String[] localNics;
    private boolean connecting;
    /**
     * Held weakly so this output does not keep the listener alive; events that arrive after it is
     * collected are dropped.
     */
    private final WeakReference<ZixiFeederEvents> listenerRef;
    // 0-3: Zixi output modes, 4: file transfer, 5: store and forward, 6: RTMP, -1: none
    private int connectionState;
    /**
     * Native session handle, 0 until a connect succeeds and again after handleClose; every native
     * call that takes a handle reads it from here.
     */
    private long nativeHandle;
    private Logger logger;
    /**
     * Created on the first open and reused after that, so all queued commands run one at a time on
     * this thread.
     */
    private HandlerThread workerThread;
    private CommandHandler handler;
    private MainThreadEventRelay dispatcher;
    /**
     * Set by the first frame send that sees -4 and cleared when a reconnect succeeds, so
     * concurrent failing sends request only one reconnect.
     */
    private boolean reconnecting;
    private final Object reconnectLock;
    /**
     * Wait between a failed reconnect attempt and the next one; the first attempt is queued with
     * no delay.
     */
    private int reconnectDelayMs = 1000;

    static {
        Log.d("ZixiFeederOutput-Java", "static initialize - started");
        boolean ok = false;
        String v = "ERROR";
        // Any Throwable, including a link error from loading the library, leaves ok false and v
        // "ERROR"; the class still loads, and create then returns null.
        try {
            System.loadLibrary("jwrapper");
            Log.d("ZixiFeederOutput-Java", "loaded core lib");
            // The native static init runs before the version and array size queries.
            zixiStaticInit();
            v = getVersionString();
            // The sizes are fetched for their side effect only; the returned values are discarded
            // here.
            initStatsArraySizes();
            ok = true;
            Log.d("ZixiFeederOutput-Java", "static initialize - done OK");
        } catch (Throwable e1) {
            Log.e("ZixiFeederOutput-Java", "static initialize - failed to load core lib" + e1.getMessage());
        }
        // Both finals are assigned once, after the try, so each ends up with a value whether
        // loading worked or not.
        coreLoaded = ok;
        coreVersion = v;
        Log.i("ZixiFeederOutput-Java", "Zixi core version " + coreVersion);
    }

    private static void initStatsArraySizes() {
        zixiGetRawStatsArraySize();
        zixiGetFileTransferStatsArraySize();
        zixiGetRtmpStatsArraySize();
        zixiGetRawIpArraySize();
    }

    private static String getVersionString() {
        int[] v = new int[zixiGetVersionArraySize()];
        int res = zixiVersion(v);
        if (res == 0) {
            return String.format("%d.%d.%d.%d", v[0], v[1], v[2], v[3]);
        }
        return "ERROR";
    }

    public static int getRawIpArraySize() { return zixiGetRawIpArraySize(); }
    public static int getRawStatsArraySize() { return zixiGetRawStatsArraySize(); }
    public static int getRtmpStatsArraySize() { return zixiGetRtmpStatsArraySize(); }

    /**
     * Private so instances come only from create, which checks coreLoaded first.
     */
    private ZixiFeederOutput(ZixiFeederEvents listener, Logger logger) {
        this.listenerRef = new WeakReference<>(listener);
        this.logger = logger;
        // new Handler() binds to the looper of the constructing thread, so all listener events run
        // on that thread; building the output on a thread without a looper throws.
        this.dispatcher = new MainThreadEventRelay(new Handler());
        this.connectionState = -1;
        reconnectLock = new Object();
        this.reconnecting = false;
        this.localNics = null;
    }

    /**
     * Returns null when the native library failed to load; callers must check for null before use.
     */
    public static ZixiFeederOutput create(ZixiFeederEvents listener, Logger logger) {
        if (coreLoaded) {
            return new ZixiFeederOutput(listener, logger);
        }
        return null;
    }

    /**
     * Drops the message when no logger was given.
     */
    private void log(int level, String msg) {
        if (this.logger != null) {
            logger.log(level, "ZixiFeederOutput-Java", msg);
        }
    }

    /**
     * Passed to the native connect calls as their listener; only onConnected has an effect,
     * clearing the connecting and reconnecting flags.
     */
    private final ZixiFeederEvents nativeListener = new ZixiFeederEvents() {

        @Override
        public void onReconnecting() {

        }

        @Override
        public void onReconnected() {

        }

        @Override
        public void onConnectFailed(OutputConfig config, int status) {

        }

        @Override
        public void onConnected() {
            log(4, "onConnected");
            connecting = false;
            reconnecting = false;
        }
    };

    /**
     * The unlocked check keeps frame threads off the lock in the common case; the second check
     * under reconnectLock makes sure only one caller queues the reconnect. The listener event is
     * posted after the lock is released.
     */
    private void maybeStartReconnection() {
        if (!reconnecting) {
            boolean doDispatch = false;
            synchronized (reconnectLock) {
                if (!reconnecting) {
                    log(5, "maybeStartReconnection -> reconnecting!");
                    reconnecting = true;
                    doDispatch = true;
                    handler.requestReconnect();
                }
            }
            if (doDispatch) {
                log(3, "maybeStartReconnection -> reconnecting dispatch");
                dispatcher.onReconnecting();
                log(3, "maybeStartReconnection -> reconnecting dispatch done");
            }
        }
    }

    /**
     * Either piece is created only if missing, so repeated opens reuse the same thread and
     * handler.
     */
    private void maybeInitHandler() {
        if (workerThread == null) {
            log(3, "maybeInitHandler -> creating back thread");
            workerThread = new HandlerThread("ZixiFeeder");
            workerThread.start();
        }
        if (handler == null) {
            log(3, "maybeInitHandler -> creating handler");
            handler = new CommandHandler(workerThread.getLooper());
        }
    }

    /**
     * Maps null to length 0, so a missing string reaches native code as (null, 0).
     */
    private static int safeLength(String str) {
        return str != null ? str.length() : 0;
    }

    /**
     * Returns true as soon as the command is queued, before any connect; the result arrives later
     * as onConnected or onConnectFailed. Any other argument type is refused with false.
     */
    @Override
    public boolean open(Object msg) {
        if (msg instanceof OutputConfig) {
            maybeInitHandler();
            handler.open(msg);
            return true;
        }

        return false;
    }

    /**
     * Synchronized with the disconnect in handleClose, so a send never overlaps the teardown of
     * the same handle; a -4 result starts the reconnect loop.
     */
    @Override
    public synchronized void sendAudioFrame(byte[] data, int size, long ts) {
        if (zixiSendAudioFrame(nativeHandle, data, size, ts) == -4) {
            maybeStartReconnection();
        }
    }

    @Override
    public synchronized void sendVideoFrame(byte[] data, int size, long pts, long newBasePts) {
        if (zixiSendVideoFrame(nativeHandle, data, size, pts, newBasePts) == -4) {
            maybeStartReconnection();
        }
    }

    /**
     * Passes each array's length so native code knows how much it may write; both arrays must be
     * non-null.
     */
    @Override
    public synchronized int checkStatus(long[] stats, byte[] rawStats) {
        return zixiCheckStatus(nativeHandle, stats, stats.length, rawStats, rawStats.length);
    }

    /**
     * Returns 0 without calling native code unless a bonded session with a NIC list is open.
     */
    @Override
    public synchronized int checkBondStatus(int rawStatsSize, long[] stats, byte[] rawStats) {
        if (localNics != null && nativeHandle != 0) {
            return zixiCheckBondStatus(nativeHandle, rawStatsSize, stats, stats.length, rawStats);
        }
        return 0;
    }

    /**
     * Queued to the worker and applied by updateLocalNics; always returns 0 whatever the outcome.
     * handler exists only after the first open.
     */
    @Override
    public int setLocalNics(String[] ipList) {
        handler.setLocalNics(ipList);
        return 0;
    }

    /**
     * Length of the list set by the last bonded connect or NIC update, 0 when there is none.
     */
    @Override
    public int getLocalNicCount() { return localNics != null ? localNics.length : 0;
    }

    @Override
    public void close() {
        log(4, "close");
        // Queued behind any pending open. Handling it also drops queued NIC updates and reconnect
        // retries. Before the first open there is no worker and nothing to close.
        if (handler != null) {
            handler.close();
        }
    }

    /**
     * A non-null pps means separate SPS and PPS buffers; with pps null, sps alone is handed over
     * with a zero PPS length. sps must be non-null in both branches.
     */
    @Override
    public synchronized void videoHeadersChanged(byte[] config, byte[] sps, byte[] pps) {
        log(4, "videoHeadersChanged");
        if (pps != null) {
            log(3, "videoHeadersChanged - H264 |sps| = " + sps.length + " |pps| = " + pps.length);
            zixiSetSpsPps(nativeHandle, sps, sps.length, pps, pps.length);
        } else {
            log(3, "videoHeadersChanged - HEVC |v/s/pps| = " + sps.length);
            zixiSetSpsPps(nativeHandle, sps, sps.length, null, 0);
        }
    }

    private void handleOpenFileTransfer(OutputConfig config) {

    }
    private void handleOpenStoreAndForward(OutputConfig config) {

    }

    /**
     * Only live feeder modes 0-3 and direct RTMP mode 6 call the native reconnect; in any other
     * state ret stays -1, so the attempt counts as failed and is queued again.
     */
    private void handleReconnect() {
        log(4, "handleReconnect");
        int ret = -1;
        if (connectionState == 0 ||
                connectionState == 1 ||
                connectionState == 2 ||
                connectionState == 3 ||
                connectionState == 6) {
            ret = zixiReconnect(nativeHandle);
        }

        // Success clears the flag under reconnectLock, so the next -4 from a frame send can start
        // a new loop.
        if (ret == 0) {
            synchronized (reconnectLock) {
                reconnecting = false;
            }
            log(4, "handleReconnect - dispatching reconnected");
            dispatcher.onReconnected();
            log(3, "handleReconnect - dispatching reconnected - done");
        } else {
            log(3, "handleReconnect - failed " + ErrorNames.describeError(ret) + " retry in " + reconnectDelayMs + " ms");
            // Re-queues message 3 on this worker; with the 1000 ms default, three failed attempts
            // in a row mean retries at about 1 s, 2 s and 3 s.
            handler.sendEmptyMessageDelayed(3, reconnectDelayMs);
        }
    }

    /**
     * Runs on the worker after any open queued before it, so it sees the handle that open stored.
     */
    private void handleClose() {
        log(4, "handleClose");
        // File modes 4 and 5 skip the native disconnect and keep their handle and state.
        if (connectionState != 5 && connectionState != 4) {
            log(3, "handleClose - native");
            synchronized (this) {
                zixiDisconnect(nativeHandle);
                // Zeroing the handle turns checkBondStatus and updateLocalNics into no-ops until the
                // next successful open, and the bonded session's NIC list goes with it.
                nativeHandle = 0;
                localNics = null;
            }
            // connectionState is read and written only on the worker thread, so it is reset
            // outside the lock.
            connectionState = -1;
            log(3, "handleClose - native - done");
        }

        log(3, "handleClose - done");
    }

    /**
     * Destination type 0 goes to the feeder path, which splits on fileOutput into a live connect
     * or one of the file modes; any other type goes to direct RTMP.
     */
    private void handleOpen(OutputConfig config) {
        log(4, "handleOpen");
        if (config.destination.type == 0) {
            if (config.feeder.fileOutput == null) {
                log(4, "handleOpen - zixi");
                log(4, "handleOpenZixiOut");
                // forward is 1 when rtmpForward is set. It picks both the output type and the
                // connect arguments.
                int forward = config.feeder.rtmpForward != null ? 1 : 0;
                // Output type comes from bonding and forward: no bonding gives 0 or 1, bonding
                // gives 2 or 3; for example bonding with rtmpForward set gives forward = 1 and
                // type 3.
                int outputType = 0;
                // Cleared first, so a non-bonded connect does not keep a NIC list from an earlier
                // session.
                localNics = null;
                if (config.feeder.bonding) {
                    if (forward != 0) {
                        outputType = 3;
                    }
                    else {
                        outputType = 2;
                    }
                    localNics = config.feeder.localNics;
                } else {
                    outputType = forward;
                }
                log(4, "handleOpenZixiOut - " + getStateName(outputType)
                + " v/a bitrates [" + config.video.bitrate + "/" + config.audio.bitrate + "]");

                // Stored before connecting and kept even when the connect fails, so
                // handleReconnect and handleClose act on this mode.
                connectionState = outputType;

                // One-element array used as an out parameter; the native connect writes the new
                // handle into slot 0.
                long[] nativeHandleRef = new long[1];

                // The resolution selects the width, height and frame rate passed to native code.
                VideoProfile profile = VideoSettings.profileFor(config.video.resolution);

                // Each string goes with its length from safeLength; the NIC list goes only when
                // bonding, the forward URL and key only when forwarding, otherwise (null, 0). The
                // second-to-last argument is true for standAloneThread, and codec 1 selects the
                // HEVC parser.
                int result = zixiConnect(nativeHandleRef,
                        config.feeder.streamId, safeLength(config.feeder.streamId),
                        config.feeder.passphrase, safeLength(config.feeder.passphrase),
                        config.feeder.streamingMode, config.feeder.pktRttMax,
                        config.feeder.targetHost, safeLength(config.feeder.targetHost),
                        config.feeder.cert, safeLength(config.feeder.cert),
                        config.feeder.bonding ? localNics : null, config.feeder.bonding ? localNics.length : 0,
                        forward != 0 ? config.feeder.rtmpForward.url : null, forward != 0 ? safeLength(config.feeder.rtmpForward.url) : 0,
                        forward != 0 ? config.feeder.rtmpForward.streamKey : null, forward != 0 ? safeLength(config.feeder.rtmpForward.streamKey) : 0,
                        config.video.bitrate,
                        profile.width, profile.height, profile.frameRate,
                        config.stream.enabled,
                        config.audio.sampleRate,
                        config.audio.bitrate,
                        config.stream.mode,
                        config.stream.level,
                        nativeListener, true, config.video.codec == 1);

                // The handle is stored only on success; on failure nativeHandle keeps its earlier
                // value, which is 0 after a close.
                if (result == 0) {
                    log(4, "handleOpenZixiOut - connected");
                    nativeHandle = nativeHandleRef[0];
                    if (dispatcher != null) {
                        log(3, "handleOpenZixiOut - dispatching");
                        dispatcher.onConnected();
                        log(3, "handleOpenZixiOut - dispatching - done");
                    }
                } else {
                    log(5, "handleOpenZixiOut - failed to conenct " + ErrorNames.describeConnectError(result));
                    if (dispatcher != null) {
                        log(3, "handleOpenZixiOut - dispatching - done");
                        dispatcher.onConnectFailed(config, result);
                        log(3, "handleOpenZixiOut - dispatching - done");
                    }
                }
                log(4, "handleOpenZixiOut - done");

            } else {
                // The storeAndForward flag picks between the two file modes.
                if (config.feeder.fileOutput.storeAndForward) {
                    log(4, "handleOpen - store and forward");
                    handleOpenStoreAndForward(config);
                } else {
                    log(4, "handleOpen - file transfer");
                    handleOpenFileTransfer(config);
                }
            }
        } else {
            log(4, "handleOpen - rtmp");
            handleOpenRtmpOut(config);
        }
        log(4, "handleOpen - done");
    }

    /**
     * Unlike the feeder path, sets connectionState to 6 only after a successful connect, and
     * leaves localNics unchanged.
     */
    private void handleOpenRtmpOut(OutputConfig config) {
        log(4, "handleOpenRtmpOut");
        long[] nativeHandleRef = new long[1];

        VideoProfile profile = VideoSettings.profileFor(config.video.resolution);

        // Also passes constant bitrate and key frame interval, which the feeder connect does not
        // take; true is passed for keepaliveMpeg.
        int result = zixiConnectRtmp(nativeHandleRef,
                config.rtmp.host, safeLength(config.rtmp.host),
                config.rtmp.streamId, safeLength(config.rtmp.streamId),
                config.rtmp.streamKey, safeLength(config.rtmp.streamKey),
                config.rtmp.bondName, safeLength(config.rtmp.bondName),
                config.video.bitrate,
                profile.width, profile.height, profile.frameRate,
                config.video.constantBitrate,
                config.audio.sampleRate, config.audio.bitrate,
                config.video.keyFrameInterval, config.stream.mode, config.stream.level, true,
                nativeListener, config.video.codec == 1);
        if (result == 0) {
            nativeHandle = nativeHandleRef[0];
            connectionState = 6;
            log(4, "handleOpenRtmpOut - OK");
            if (dispatcher != null) {
                log(3, "handleOpenRtmpOut - dispatching");
                dispatcher.onConnected();
                log(3, "handleOpenRtmpOut - dispatching - done");
            }
        } else {
            log(5, "handleOpenRtmpOut - failed to connect " + ErrorNames.describeError(result) + " [" + result + "]");
            if (dispatcher != null) {
                log(5, "handleOpenRtmpOut - dispatching");
                dispatcher.onConnectFailed(config, result);
                log(5, "handleOpenRtmpOut - dispatching - done");
            }
        }
        log(4, "handleOpenRtmpOut - done");
    }

    /**
     * Used only for log text; 6 and any other value not listed give "Unknown".
     */
    private static String getStateName(int state) {
        switch (state) {
            case 0: return "Zixi";
            case 1: return "Zixi + RTMP fwd";
            case 2: return "Zixi bonded";
            case 3: return "Zixi bonded + RTMP fwd";
            case 4: return "filed transfer";
            case 5: return "store and forward";
            default: return "Unknown";
        }
    }

    /**
     * Ignored while no session is open, so a NIC list handled when nativeHandle is 0, for example
     * before the first connect succeeds, is lost. ipList must be non-null.
     */
    private void updateLocalNics(String[] ipList) {
        if (nativeHandle != 0) {
            localNics = ipList;
            zixiUpdateLocalNics(nativeHandle, ipList, ipList.length);
        }
    }

    /**
     * Every event is posted, and the weak reference is read inside the posted Runnable, so a
     * listener collected between post and run gets nothing.
     */
    private final class MainThreadEventRelay implements ZixiFeederEvents {
        private Handler handler;

        MainThreadEventRelay(Handler h) {
            handler = h;
        }

        @Override
        public void onReconnecting() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onReconnecting();
                    }
                }
            });
        }

        @Override
        public void onReconnected() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onReconnected();
                    }
                }
            });
        }

        @Override
        public void onConnectFailed(final OutputConfig config, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onConnectFailed(config, status);
                    }
                }
            });
        }

        @Override
        public void onConnected() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onConnected();
                    }
                }
            });
        }
    }


    /**
     * Its StreamOutput methods either queue work or do nothing: open, setLocalNics and close
     * enqueue messages 0, 2 and 1, requestReconnect enqueues 3, and the rest return 0 or do
     * nothing.
     */
    private final class CommandHandler extends Handler implements StreamOutput {
        CommandHandler(Looper loop) {
            super(loop);
        }

        /**
         * Runs on the worker looper, one message at a time in queue order, so open, close, NIC
         * updates and reconnects never overlap; unknown codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleOpen((OutputConfig) msg.obj);
                    break;
                case 1:
                    handleClose();
                    // Only NIC and reconnect messages are removed; an open queued after this close
                    // is kept and still runs.
                    this.removeMessages(2);
                    this.removeMessages(3);
                    break;
                case 2:
                    updateLocalNics((String[]) msg.obj);
                    break;
                case 3:
                    handleReconnect();
                    break;
            }
        }


        @Override
        public boolean open(Object msg) {
            // The config travels in msg.obj and is cast back to OutputConfig in handleMessage.
            sendMessage(obtainMessage(0, msg));
            return true;
        }

        @Override
        public void sendAudioFrame(byte[] data, int size, long ts) {

        }

        @Override
        public void sendVideoFrame(byte[] data, int size, long pts, long newBasePts) {

        }

        @Override
        public int checkStatus(long[] stats, byte[] rawStats) {
            return 0;
        }

        @Override
        public int checkBondStatus(int rawStatsSize, long[] stats, byte[] rawStats) {
            return 0;
        }

        @Override
        public int setLocalNics(String[] ipList) {
            sendMessage(obtainMessage(2, ipList));
            return 0;
        }

        @Override
        public int getLocalNicCount() {
            return 0;
        }

        public void requestReconnect() {
            // Queued with no delay; later attempts are re-queued with a delay by handleReconnect
            // itself.
            sendEmptyMessage(3);
        }

        @Override
        public void close() {
            sendEmptyMessage(1);
        }


        @Override
        public void videoHeadersChanged(byte[] config, byte[] sps, byte[] pps) {

        }
    }

    /**
     * Native entry points; strings go with explicit lengths and long[] parameters of length 1
     * receive a new session handle.
     */
    private static native int zixiVersion(int[] version);
    private static native int zixiGetVersionArraySize();
    private static native int zixiGetRawStatsArraySize();
    private static native int zixiGetFileTransferStatsArraySize();
    private static native int zixiGetRtmpStatsArraySize();
    private static native int zixiGetRawIpArraySize();

    private static native void zixiStaticInit();
    private static native int zixiConnect(long[] handle,
                                          String streamId, int sidLen,
                                          String passphrase, int passLen,
                                          int streamingMode, int pktRttMax,
                                          String targetHost, int thLen,
                                          String cert, int certLen,
                                          String[] localIps, int localIpc,
                                          String forwardUrl, int forwardUrlLen,
                                          String forwardStreamKey, int forwardStreamKeyLen,
                                          int bitrate,
                                          int w, int h, int framerate,
                                          boolean streamEnabled,
                                          int audioSampleRate,
                                          int audioBitrate,
                                          int streamMode,
                                          int streamLevel,
                                          ZixiFeederEvents listener,
                                          boolean standAloneThread,
                                          boolean useHevcParser);
    private static native void zixiDisconnect(long handle);
    private static native int zixiReconnect(long handle);
    private static native int zixiConnectRtmp(long[] handle,
                                              String host, int hostLen,
                                              String streamId, int streamIdLen,
                                              String streamKey, int skLen,
                                              String bondName, int bonLen,
                                              int bitrate,
                                              int w, int h, int framerate,
                                              boolean constantBitrate,
                                              int audioSampleRate, int audioBitrate,
                                              int keyFrameInterval, int streamMode,
                                              int streamLevel, boolean keepaliveMpeg,
                                              ZixiFeederEvents listener,
                                              boolean useHevcParser);

    private static native int zixiCheckStatus(long handle, long[] stats, int len, byte[] rawStats, int rawStatsLen);
    private static native int zixiCheckBondStatus(long handle, int rawStatsLen, long[] stats, int len, byte[] rawStats);
    private static native int zixiSendVideoFrame(long handle, byte[] data, int size, long pts, long newBasePts);
    private static native int zixiSendAudioFrame(long handle, byte[] data, int size, long pts);
    private static native int zixiUpdateLocalNics(long handle, String[] ips, int ipc);

    private static native int zixiFileTransfer(long[] h,
                                               String targetDir, int tdLen,
                                               String profile, int profLen,
                                               String namePattern, int npLen,
                                               int bits, int atom_ms,
                                               String proxyHost, int proxyHostLen,
                                               String proxyPort, int proxyPortLen,
                                               FileDescriptor fd,
                                               boolean is_h265,
                                               boolean use_annexb,
                                               boolean use_bsf_hevc_mp4toannexb);
    private static native int zixiFinalizeFile(long h);
    public static native int zixiGetH264ProfileLevel(byte[] sps, int sps_len, int[] profile_level);
    public static native int zixiGetHEVCProfileLevel(byte[] sps, int sps_len, int[] profile_level);
    private static native long nativeGetFileSize(FileDescriptor fd);

    private static native int zixiStoreAndForward(long[] handle,
                                                  String profile, int profLen,
                                                  String localStoragePath, int lspLen,
                                                  String fileName, int fnLen,
                                                  int bits, int atom_ms,
                                                  String proxyHost, int proxyHostLen,
                                                  String proxyPort, int proxyPortLen,
                                                  int bitRate,
                                                  int w, int h, int framerate,
                                                  boolean annex_b,
                                                  boolean use_bsd_hevc_mp4toannexb);

    /**
     * Called from videoHeadersChanged, which passes (null, 0) for the PPS when none is given.
     */
    private static native int zixiSetSpsPps(long h, byte[] sps, int sps_len, byte[] pps, int pps_len);
    private static native int zixiRtmpShouldDropRawFrame(long handle);
    private static native int zixiSetPtsZeroRealTime(long handle, int report_ndi, int report_output, int num_out_types, int id_offset);

}
