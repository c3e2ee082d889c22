/* Stand-in for Flutter's ViewUtils: the view visitor and the class match that the app calls. */
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
  private ViewUtils() {}

  public interface ViewVisitor {
    boolean run(View view);
  }

  /** True when the view is an instance of one of the classes. */
  public static boolean isInstanceOfAny(Class[] viewTypes, View view) {
    for (Class viewType : viewTypes) {
      if (viewType.isInstance(view)) {
        return true;
      }
    }
    return false;
  }
}
