/*
 * Exposes a camera preview view to React Native and streams it through the OnAir SDK. Each created
 * view gets a new SDK instance, which is configured for capture and wired to callbacks. Props
 * select the camera, mute audio and store stream settings; the "start" and "stop" commands begin
 * or end the stream. SDK state callbacks become JS events through dispatchOn. Three flags shared
 * by the surface callbacks and the SDK-initialized thread make sure the preview surface is
 * attached once both the surface and the SDK are ready, whichever comes first.
 */
package com.gardenex.packages.livestreamerzixi;

import android.util.Log;
import android.view.SurfaceHolder;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import zixi.onair.sdk.ErrorCodes;
import zixi.onair.sdk.OnAirSdk;
import zixi.onair.sdk.StreamStatistics;
import zixi.onair.sdk.callbacks.CameraEventsCallback;
import zixi.onair.sdk.callbacks.EncodedFramesCallback;
import zixi.onair.sdk.callbacks.LogCallback;
import zixi.onair.sdk.callbacks.OnAirCallbacks;
import zixi.onair.sdk.callbacks.RawFramesCallback;
import zixi.onair.sdk.camera.CameraEvent;
import zixi.onair.sdk.options.AudioOptions;
import zixi.onair.sdk.options.StreamOptions;
import zixi.onair.sdk.options.ZixiOutputOptions;

import java.util.Map;

public class LiveStreamerZIXIManager extends SimpleViewManager<CameraSurfaceView> implements LifecycleEventListener {
    public static final String TAG = "LiveStreamerZIXI";

    public static final String REACT_CLASS = "LiveStreamerZIXI";
    public static final String REGISTRATION_NAME = "registrationName";

    public static final String PROP_FLASH = "flash";
    public static final String PROP_MUTED = "muted";
    public static final String PROP_OPTIONS = "options";
    public static final String PROP_CAMERA = "camera";

    /**
     * Event names exported to JS in getExportedCustomDirectEventTypeConstants and passed to
     * dispatchOn.
     */
    public static final String PROP_ON_STATUS = "onStatus";
    public static final String PROP_ON_STREAM_STATUS = "onStreamStatus";
    public static final String PROP_ON_ERROR = "onError";
    public static final String PROP_ON_INTERRUPTION = "onInterruption";

    /**
     * Values placed in the "status" field of onStatus events.
     */
    public static final String STREAM_STATUS_CONNECTION_SUCCESS = "connectionSuccess";
    public static final String STREAM_STATUS_CONNECTION_CLOSED = "connectionClosed";
    public static final String STREAM_STATUS_CONNECTION_FAILED = "connectionFailed";
    public static final String STREAM_STATUS_DID_START = "didStart";

    /**
     * Command ids that getCommandsMap exposes to JS as "start" and "stop".
     */
    private static final int COMMAND_START = 0;
    private static final int COMMAND_STOP = 1;
    // AAC audio bitrate, in bits per second.
    private static final int AUDIO_BITRATE = 128000;

    /**
     * The most recently created view; dispatchOn sends every event to it.
     */
    private CameraSurfaceView mCameraSurface;

    private OnAirSdk mSdk;

    // Zixi Status
    private boolean mUiCreated = false;
    /**
     * True while the SDK holds this view's surface as its preview; stops the surface from being
     * attached twice.
     */
    private boolean mSentUiToSdk = false;
    /**
     * Set once by the SDK-initialized thread; until then surfaceCreated only records mUiCreated.
     */
    private boolean mZixiReady = false;

    private long mEncodedVideo = 0, mEncodedAudio = 0;
    private long mTotalAudio = 0;
    private long mTotalVideo = 0;

    // Parameters
    int bitrate, minBitrate, maxBitrate, frameSizePreset = 37;
    /**
     * Stream settings written by setOptions: bitrate and its bounds stay 0 until then,
     * frameSizePreset starts at 37 and latency at 1000.
     */
    int latency = 1000;

    private LogCallback mLogger = (level, tag, message) -> Log.println(level, tag, message);

    private RawFramesCallback mRawFramesEventsHandler = new RawFramesCallback() {
        // Counts raw frames delivered to this handler, for the log line only.
        private int count = 0;

        @Override
        public void onRawFrame(byte[] argbData) {
            count++;
            Log.i("RawVideo", "Screenshot #" + count);
        }
    };

    private LogCallback mLogCallback = (level, tag, message) -> Log.println(level, tag, message);

    /**
     * This object provides state updates about the streamer
     */
    private OnAirCallbacks mOnAirCallbacks = new OnAirCallbacks() {
        @Override
        public void zixiOnAirFailedToStart(int error) {
            // A failed start sends two events in order: onError with the SDK's error description,
            // then onStatus with connectionFailed.
            Log.d(TAG, "zixiOnAirFailedToStart " + error + " - " + ErrorCodes.describe(error));
            WritableMap map = Arguments.createMap();
            map.putString("error", "ConnectionFailedRtmp: " + ErrorCodes.describe(error));
            dispatchOn(PROP_ON_ERROR, map);

            WritableMap map2 = Arguments.createMap();
            map2.putString("status", STREAM_STATUS_CONNECTION_FAILED);
            dispatchOn(PROP_ON_STATUS, map2);
        }

        @Override
        public void zixiOnAirDidFinish(int reason) {
            Log.d(TAG, "zixiOnAirDidFinish");
            WritableMap map = Arguments.createMap();
            map.putString("status", STREAM_STATUS_CONNECTION_CLOSED);
            dispatchOn(PROP_ON_STATUS, map);
        }

        @Override
        public void zixiOnAirCaptureInfo(int width, int height, float currentCaptureFps) {
            Log.e(TAG, "zixiOnAirCaptureInfo [" + width + "x" + height + "]@" + String.format("%.02f", currentCaptureFps));
        }

        @Override
        public void zixiOnAirWillStart() {
            // JS sees connectionSuccess both here and on reconnection, so it cannot tell a first
            // start from a recovery.
            Log.d(TAG, "zixiOnAirWillStart");
            WritableMap map = Arguments.createMap();
            map.putString("status", STREAM_STATUS_CONNECTION_SUCCESS);
            dispatchOn(PROP_ON_STATUS, map);
        }

        @Override
        public void zixiOnAirDidStart() {
            Log.d(TAG, "zixiOnAirDidStart");
            WritableMap map = Arguments.createMap();
            map.putString("status", STREAM_STATUS_DID_START);
            dispatchOn(PROP_ON_STATUS, map);
        }

        @Override
        public void zixiOnAirReconnected() {
            Log.d(TAG, "zixiOnAirReconnected");
            WritableMap map = Arguments.createMap();
            map.putString("status", STREAM_STATUS_CONNECTION_SUCCESS);
            dispatchOn(PROP_ON_STATUS, map);
        }

        @Override
        public void zixiOnAirConnectivityLost() {
            // Lost connectivity is reported as connectionClosed, the same status a normal finish
            // sends.
            Log.d(TAG, "zixiOnAirConnectivityLost");
            WritableMap map = Arguments.createMap();
            map.putString("status", STREAM_STATUS_CONNECTION_CLOSED);
            dispatchOn(PROP_ON_STATUS, map);
        }

        @Override
        public void zixiOnAirStatistics(Object statistics) {
            // Only StreamStatistics objects are logged; any other type is ignored.
            if (statistics instanceof StreamStatistics) {
                Log.e(TAG, "zixiOnAirStatistics" + " zixi" + ((StreamStatistics) statistics).zixiStats);
            }
        }

        @Override
        public void zixiOnAidSdkInitialized() {
            Log.d(TAG, "zixiOnAidSdkInitialized");
            // A Thread object can be started only once, so each SDK-initialized callback runs the
            // start steps on a new thread.
            new Thread(mStartZixiThread).start();
        }
    };

    private CameraEventsCallback mOnAirCameraEvents = new CameraEventsCallback() {
        @Override
        public void zixiOnCameraInfo(CameraEvent cameraEvent) {

        }

        @Override
        public void zixiOnCameraFocused(boolean focused) {
            if (focused) {
                Log.e(TAG, "Manual Focus -> ok ? YES");
            } else {
                Log.e(TAG, "Manual Focus -> ok ? NO");
            }
        }

        @Override
        public void zixiOnCameraNewZoomValue(CameraEvent cameraEvent) {

        }
    };

    /**
     * Handler for encoded A/V frames; nothing is done with them here.
     */
    private EncodedFramesCallback mEncodedFramesCallbacks = new EncodedFramesCallback() {
    };

    /**
     * Used only as the Runnable of a new Thread; this Thread object itself is never started.
     */
    private Thread mStartZixiThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // setup state callbacks
            mSdk.setOnAirCallbacks(mOnAirCallbacks);

            // setup encoded frames events handler
            mSdk.setEncodedFramesCallback(mEncodedFramesCallbacks);

            // Set before the surface check so that a surfaceCreated arriving afterwards attaches
            // the surface itself; the surface callbacks' lock keeps the two from interleaving.
            synchronized (mSurfaceCallbacks) {
                mZixiReady = true;
                if (mUiCreated) {
                    mSdk.setPreviewSurface(mCameraSurface.getHolder());
                    mSentUiToSdk = true;
                }
            }
        }
    });

    private SurfaceHolder.Callback mSurfaceCallbacks = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Only logs; size and orientation changes are not forwarded to the SDK.
            if (mZixiReady) {
                Log.e(TAG, "surfaceChanged [" + width + "x" + height + "] " + mCameraSurface.getResources().getConfiguration().orientation);
            }
        }

        @Override
        public synchronized void surfaceCreated(SurfaceHolder holder) {
            // If the SDK is ready, the surface is attached at most once; otherwise mUiCreated
            // records it so the start thread can attach it later.
            if (mZixiReady) {
                if (!mSentUiToSdk) {
                    mSdk.setPreviewSurface(mCameraSurface.getHolder());
                    mSentUiToSdk = true;
                    Log.e(TAG, "surfaceCreated");
                }
            } else {
                mUiCreated = true;
            }
        }

        @Override
        public synchronized void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared first so a later SDK-ready event does not attach a destroyed surface. The
            // SDK's preview is detached only if it was attached.
            mUiCreated = false;
            if (mZixiReady && mSentUiToSdk) {
                Log.e(TAG, "surfaceDestroyed");
                // here we handle any video clean up
                mSdk.setPreviewSurface((SurfaceHolder) null);
                mSentUiToSdk = false;
            }
        }
    };



    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected CameraSurfaceView createViewInstance(ThemedReactContext reactContext) {
        // Each new view replaces the surface and SDK held by this manager, so commands, props and
        // events always act on the most recently created view. The previous SDK is released first.
        if (mSdk != null) {
            mSdk.release();
        }
        mCameraSurface = new CameraSurfaceView(reactContext);

        // object init
        mSdk = new OnAirSdk(reactContext);

        mSdk.setLogCallback(mLogger);


        // register handle for manual focus.
        mSdk.setCameraEventsCallback(mOnAirCameraEvents);

        // setup state callbacks
        mSdk.setOnAirCallbacks(mOnAirCallbacks);


        // frameSizePreset is read only here, so a later setOptions change applies only to views
        // created afterwards.
        mSdk.configureCapture(0, 1, frameSizePreset);

        mSdk.setRawFramesCallback(mRawFramesEventsHandler);

        mCameraSurface.getHolder().addCallback(mSurfaceCallbacks);
        // Registered on every view creation, so host resume and destroy events reach this manager.
        reactContext.addLifecycleEventListener(this);
        return mCameraSurface;
    }

    @Override
    public void onHostResume() {
        Log.d(TAG, "onHostResume: ");
        WritableMap map = Arguments.createMap();
        // Only resume sends an onInterruption event; onHostPause sends none.
        map.putBoolean("isInterrupted", false);
        dispatchOn(PROP_ON_INTERRUPTION, map);
    }

    @Override
    public void onHostPause() {
        Log.d(TAG, "onHostPause: ");
    }

    @Override
    public void onHostDestroy() {
        Log.e("Activity", "onDestroy");
        // Earlier views' SDKs were released when the next view was created.
        mSdk.release();
    }

    @ReactProp(name = PROP_CAMERA)
    public void setCamera(CameraSurfaceView cameraSurfaceView, String camera) {
        // Index 0 names the back camera and 1 the front one, so getCameraIndex must return 0 or 1.
        // Example: current index 1 ("front") and prop "back" differ, so switchCamera runs; any
        // value other than the current camera's name causes a switch.
        final String[] cameras = {"back", "front"};
        int cameraIndex = mSdk.getCameraInfo().getCameraIndex();
        Log.d(TAG, "setCamera: " + camera + " " + mSdk.getCameraInfo().getCameraIndex());
        if (!cameras[cameraIndex].equals(camera)) {
            mSdk.switchCamera();
        }
    }

    /**
     * The flash value is only logged; nothing is passed to the SDK.
     */
    @ReactProp(name = PROP_FLASH, defaultBoolean = false)
    public void setFlash(CameraSurfaceView cameraSurfaceView, boolean flash) {
        Log.d(TAG, "setFlash: " + flash);
    }

    @ReactProp(name = PROP_MUTED, defaultBoolean = false)
    public void setMuted(CameraSurfaceView cameraSurfaceView, boolean muted) {
        Log.d(TAG, "setMuted: " + muted);
        mSdk.setMuted(muted);
    }

    @ReactProp(name = PROP_OPTIONS)
    public void setOptions(CameraSurfaceView cameraSurfaceView, ReadableMap options) {
        Log.d(TAG, "setOptions: " + options);
        // All five keys are read as integers and stored; they take effect at the next startStream,
        // apart from frameSizePreset, which applies at the next view creation.
        bitrate = options.getInt("bitrate");
        minBitrate = options.getInt("minBitrate");
        maxBitrate = options.getInt("maxBitrate");
        latency = options.getInt("latency");
        frameSizePreset = options.getInt("frameSizePreset");
    }

    public void startStream(ReadableArray args) {
        // The command is ignored with no event if args is null or the SDK has not finished
        // initializing.
        if (args != null && mSdk.isInitialized()) {
            Log.d(TAG, "startStream: 1");
            // The destination comes from the first command argument: a map with port, streamId and
            // ip.
            ReadableMap zixiOnAirOptions = args.getMap(0);
            if (zixiOnAirOptions == null) return;
            int port = zixiOnAirOptions.getInt("port");
            String streamId = zixiOnAirOptions.getString("streamId");
            String ip = zixiOnAirOptions.getString("ip");
            StreamOptions options = new StreamOptions();
            options.protocol.type = 0;
            // Setup stream destination details
            ZixiOutputOptions udp = options.zixiOutput;
            udp.enabled = true;
            udp.streamId = streamId;
            udp.password = null;
            udp.port = port;
            udp.host = ip;
            // Latency comes from the last setOptions call, or 1000 if none was made.
            udp.latency = latency;

            // Audio settings
            AudioOptions aac = options.audio;
            aac.enabled = true;
            aac.mode = 0;
            aac.bitrate = AUDIO_BITRATE;
            // Video bitrates come from setOptions and are 0 if it was never called.
            options.video.bitrate = bitrate;
            options.video.minBitrate = minBitrate;
            options.video.maxBitrate = maxBitrate;
            // Encryption is on while the password above is left null.
            options.encryption.enabled = true;
            // After setting the options, start the stream
            mSdk.startStream(options);
            Log.d(TAG, "startStream: 2");
        }
    }

    public void stopStream() {
        mSdk.stopStream();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "start",
                COMMAND_START,
                "stop",
                COMMAND_STOP
         );
    }

    @Override
    public void receiveCommand(CameraSurfaceView view, int commandType, ReadableArray args) {
        // The base handler runs first; then only the two known ids act, and any other id is
        // ignored.
        super.receiveCommand(view, commandType, args);
        switch (commandType) {
            case COMMAND_START: {
                Log.d(TAG, "receiveCommand: START");
                startStream(args);
                break;
            }
            case COMMAND_STOP: {
                Log.d(TAG, "receiveCommand: STOP");
                stopStream();
                break;
            }
        }
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event maps to a registrationName equal to its own name, so JS receives it through
        // the view prop of that name, such as onStatus.
        return MapBuilder.of(
                PROP_ON_STATUS,
                MapBuilder.of(REGISTRATION_NAME, PROP_ON_STATUS),
                PROP_ON_STREAM_STATUS,
                MapBuilder.of(REGISTRATION_NAME, PROP_ON_STREAM_STATUS),
                PROP_ON_ERROR,
                MapBuilder.of(REGISTRATION_NAME, PROP_ON_ERROR),
                PROP_ON_INTERRUPTION,
                MapBuilder.of(REGISTRATION_NAME, PROP_ON_INTERRUPTION)
        );
    }

    private void dispatchOn(String propName, WritableMap params) {
        // The view was created with a ThemedReactContext, so its context can be cast to
        // ReactContext to reach the JS event emitter; events are addressed by the view's id.
        ReactContext reactContext = (ReactContext) mCameraSurface.getContext();
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        mCameraSurface.getId(),
                        propName,
                        params
                );
    }


}
