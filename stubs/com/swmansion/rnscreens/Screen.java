// Stand-in for react-native-screens' Screen (the library can't be built here), with the members the sheet uses: how
// the screen is presented, where its sheet snaps, whether it may be dragged away, and the stack that holds it. q
// takes the size that React lays the screen's content out to.
package com.swmansion.rnscreens;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import sheet.SnapPoint;

public class Screen extends FrameLayout {
  public enum StackPresentation {
    PUSH,
    MODAL,
    TRANSPARENT_MODAL
  }

  private ViewGroup container;
  private StackPresentation stackPresentation = StackPresentation.PUSH;
  private SnapPoint initialSnapPoint = SnapPoint.NoSnap.INSTANCE;
  private boolean allowDragToDismiss = true;
  private int[] contentSize;

  public Screen(Context context) {
    super(context);
  }

  public ViewGroup getContainer() {
    return container;
  }

  void setContainer(ViewGroup container) {
    this.container = container;
  }

  public StackPresentation getStackPresentation() {
    return stackPresentation;
  }

  public void setStackPresentation(StackPresentation stackPresentation) {
    this.stackPresentation = stackPresentation;
  }

  public SnapPoint getInitialSnapPoint() {
    return initialSnapPoint;
  }

  public void setInitialSnapPoint(SnapPoint initialSnapPoint) {
    this.initialSnapPoint = initialSnapPoint;
  }

  public boolean getAllowDragToDismiss() {
    return allowDragToDismiss;
  }

  public void setAllowDragToDismiss(boolean allowDragToDismiss) {
    this.allowDragToDismiss = allowDragToDismiss;
  }

  /** The size React lays the content out to: width by height, less offsetY at the top. */
  public void q(int width, int height, int offsetY) {
    contentSize = new int[] {width, height - offsetY};
  }

  public int[] getContentSize() {
    return contentSize;
  }
}
