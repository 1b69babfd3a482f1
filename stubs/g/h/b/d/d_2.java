// Stand-in for the RTMP camera streaming library's connection listener, under the name LiveStreamerManager uses.
package g.h.b.d;

public interface d_2 {
  void onAuthErrorRtmp();

  void onAuthSuccessRtmp();

  void onConnectionFailedRtmp(String reason);

  void onConnectionStartedRtmp(String rtmpUrl);

  void onConnectionSuccessRtmp();

  void onDisconnectRtmp();

  void onNewBitrateRtmp(long bitrate);
}
