// Stand-in for react-native-screens' stack fragment, under the name the sheet uses: U() tells whether its screen can
// navigate back.
package com.swmansion.rnscreens;

public class t_2 extends p_2 {
  public t_2(Screen screen) {
    super(screen);
  }

  public boolean U() {
    ScreenStack stack = (ScreenStack) c().getContainer();
    if (stack.getRootScreen() != c()) {
      return true;
    }
    return getParentFragment() instanceof t_2 && ((t_2) getParentFragment()).U();
  }
}
