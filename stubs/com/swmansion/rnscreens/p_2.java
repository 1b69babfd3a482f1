// Stand-in for react-native-screens' screen fragment, under the name the sheet uses: c() is its screen, which its
// view shows.
package com.swmansion.rnscreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class p_2 extends Fragment {
  private final Screen screen;

  public p_2(Screen screen) {
    this.screen = screen;
  }

  public Screen c() {
    return screen;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (screen.getParent() instanceof ViewGroup) {
      ((ViewGroup) screen.getParent()).removeView(screen);
    }
    return screen;
  }
}
