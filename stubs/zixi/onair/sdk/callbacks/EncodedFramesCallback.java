// Stand-in for Zixi's OnAir SDK encoded frames handler (see OnAirSdk); its handlers are optional.
package zixi.onair.sdk.callbacks;

public interface EncodedFramesCallback {
}
