// Stand-in for react-native-screens' ScreenStack (the library can't be built here): push adds a screen's fragment
// on top, as the stack does when JS adds a screen; the first screen is the root; E dismisses a fragment.
package com.swmansion.rnscreens;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenStack extends FrameLayout {
  private final List<p_2> fragments = new ArrayList<>();

  public ScreenStack(Context context) {
    super(context);
  }

  public Screen getRootScreen() {
    return fragments.isEmpty() ? null : fragments.get(0).c();
  }

  public void push(p_2 fragment) {
    fragment.c().setContainer(this);
    fragments.add(fragment);
    fragmentManager().beginTransaction().add(getId(), fragment).commitNowAllowingStateLoss();
  }

  public void E(p_2 fragment) {
    if (fragments.remove(fragment)) {
      fragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
  }

  private FragmentManager fragmentManager() {
    Context context = getContext();
    while (!(context instanceof FragmentActivity)) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    return ((FragmentActivity) context).getSupportFragmentManager();
  }
}
