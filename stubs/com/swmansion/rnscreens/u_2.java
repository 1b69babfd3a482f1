// Stand-in for react-native-screens' screen fragment wrapper interface, under the name the sheet uses: B0() tells
// whether the screen can navigate back, dismiss() takes it off its stack.
package com.swmansion.rnscreens;

public interface u_2 {
  boolean B0();

  void dismiss();
}
