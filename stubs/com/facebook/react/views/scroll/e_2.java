// Stand-in for React Native's scroll view (ReactScrollView), under the name its callers use.
package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.ScrollView;

public class e_2 extends ScrollView {
  public e_2(Context context) {
    super(context);
  }
}
