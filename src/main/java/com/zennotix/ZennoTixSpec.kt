package com.zennotix

import com.facebook.react.bridge.ReactApplicationContext

/**
 * Adds nothing to NativeZennoTixSpec; ZennoTixModule extends this class rather than that one.
 */
abstract class ZennoTixSpec(context: ReactApplicationContext) :
  NativeZennoTixSpec(context) {
}
