/*
 * Connects a JS promise to the card scanner activity. The caller must call setPromise before
 * adding the fragment, because onCreate starts the scan at once. onActivityResult then settles
 * that promise once and detaches the fragment, so each scan needs a new fragment and a new
 * promise.
 */
package cardscan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import cardscanner.CardScannerActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise

/**
 * A fragment with no view: it runs the card scanner, settles the promise with the scanned card or rejects it when
 * the scan is cancelled, then removes itself.
 */
class CardScanFragment : Fragment() {
    /**
     * This is cleared after settling, so a late or repeated result cannot settle the promise a
     * second time.
     */
    private var promise: Promise? = null

    fun setPromise(promise: Promise) {
        this.promise = promise
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivityForResult(Intent(requireContext(), CardScannerActivity::class.java), REQUEST_SCAN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for another request code is not this scan's, so the promise stays pending.
        if (requestCode != REQUEST_SCAN) return
        // RESULT_OK with no data is treated as a cancel too.
        if (resultCode == Activity.RESULT_OK && data != null) {
            promise?.resolve(Arguments.createMap().apply {
                putString("number", data.getStringExtra(CardScannerActivity.EXTRA_NUMBER))
                putString("expiryMonth", data.getStringExtra(CardScannerActivity.EXTRA_EXPIRY_MONTH))
                putString("expiryYear", data.getStringExtra(CardScannerActivity.EXTRA_EXPIRY_YEAR))
            })
        } else {
            promise?.reject("Cancelled", "The card scan was cancelled")
        }
        promise = null
        requireFragmentManager().beginTransaction().remove(this).commit()
    }

    companion object {
        private const val REQUEST_SCAN = 51
    }
}
