// Stand-in for Zixi's OnAir SDK camera event (see OnAirSdk).
package zixi.onair.sdk.camera;

public class CameraEvent {
}
