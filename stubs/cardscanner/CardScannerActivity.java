// Stand-in for the card scanner (camera and card recognition, not rebuilt): with no camera to scan with, it finishes
// cancelled at once. A scan that succeeds returns RESULT_OK with the card in the extras below.
package cardscanner;

import android.app.Activity;
import android.os.Bundle;

public class CardScannerActivity extends Activity {
  public static final String EXTRA_NUMBER = "number";
  public static final String EXTRA_EXPIRY_MONTH = "expiryMonth";
  public static final String EXTRA_EXPIRY_YEAR = "expiryYear";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
