// Stand-in for Zixi's OnAir SDK stream options (see OnAirSdk).
package zixi.onair.sdk.options;

public class StreamOptions {
  public final ProtocolOptions protocol = new ProtocolOptions();
  public final ZixiOutputOptions zixiOutput = new ZixiOutputOptions();
  public final AudioOptions audio = new AudioOptions();
  public final VideoOptions video = new VideoOptions();
  public final EncryptionOptions encryption = new EncryptionOptions();

  public static class ProtocolOptions {
    public int type;
  }

  public static class VideoOptions {
    public int bitrate;
    public int minBitrate;
    public int maxBitrate;
  }

  public static class EncryptionOptions {
    public boolean enabled;
  }
}
