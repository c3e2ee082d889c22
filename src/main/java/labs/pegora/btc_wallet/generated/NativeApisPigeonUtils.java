/*
 * Builds the values that cross the channel on failure and success: a connection error named after
 * the channel, a three-element error list from any Throwable, and the success list. deepEquals
 * compares nested channel data by content. It holds no state and is reached through INSTANCE.
 */
package labs.pegora.btc_wallet.generated;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/** Helpers shared by the channel classes: errors, results and deep equality. */
final class NativeApisPigeonUtils {
  public static final NativeApisPigeonUtils INSTANCE = new NativeApisPigeonUtils();

  private NativeApisPigeonUtils() {}

  /**
   * The details are an empty string, not null.
   */
  public static FlutterError createConnectionError(String channelName) {
    return new FlutterError(
        "channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
  }

  /**
   * Arrays of the same primitive type compare element by element; Object arrays, lists and maps
   * recurse, so a list holding byte[]{1} equals another list holding a separate byte[]{1}. Mixed
   * kinds, such as a List against an Object[], fall through to the null-safe equality at the end.
   */
  public static boolean deepEquals(Object a, Object b) {
    if (a instanceof byte[] && b instanceof byte[]) {
      return Arrays.equals((byte[]) a, (byte[]) b);
    } else if (a instanceof int[] && b instanceof int[]) {
      return Arrays.equals((int[]) a, (int[]) b);
    } else if (a instanceof long[] && b instanceof long[]) {
      return Arrays.equals((long[]) a, (long[]) b);
    } else if (a instanceof double[] && b instanceof double[]) {
      return Arrays.equals((double[]) a, (double[]) b);
    } else if (a instanceof Object[] && b instanceof Object[]) {
      Object[] aArray = (Object[]) a;
      Object[] bArray = (Object[]) b;
      if (aArray.length != bArray.length) {
        return false;
      }
      for (int i = 0; i < aArray.length; i++) {
        if (!deepEquals(aArray[i], bArray[i])) {
          return false;
        }
      }
      return true;
    } else if (a instanceof List && b instanceof List) {
      List<Object> listA = (List<Object>) a;
      List<Object> listB = (List<Object>) b;
      // Checking sizes first lets the loop index both lists without running past either end.
      if (listA.size() != listB.size()) {
        return false;
      }
      for (int i = 0; i < listA.size(); i++) {
        if (!deepEquals(listA.get(i), listB.get(i))) {
          return false;
        }
      }
      return true;
    } else if (a instanceof Map && b instanceof Map) {
      Map<Object, Object> mapA = (Map<Object, Object>) a;
      Map<Object, Object> mapB = (Map<Object, Object>) b;
      if (mapA.size() != mapB.size()) {
        return false;
      }
      // Equal sizes plus every key of mapA present in mapB make the key sets equal; containsKey is
      // checked because get alone returns null for both a missing key and a null value.
      for (Map.Entry<Object, Object> entryA : mapA.entrySet()) {
        Object key = entryA.getKey();
        if (!mapB.containsKey(key)) {
          return false;
        }
        if (!deepEquals(entryA.getValue(), mapB.get(key))) {
          return false;
        }
      }
      return true;
    }
    return Intrinsics.areEqual(a, b);
  }

  public static List<Object> wrapError(Throwable exception) {
    // A FlutterError keeps its own code, message and details in that order.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      return Arrays.asList(new Object[] {error.getCode(), error.getMessage(), error.getDetails()});
    } else {
      // Any other Throwable becomes its simple class name, its toString text, and one string with
      // its cause and full stack trace.
      return Arrays.asList(
          new String[] {
            exception.getClass().getSimpleName(),
            exception.toString(),
            "Cause: "
                + exception.getCause()
                + ", Stacktrace: "
                + Log.getStackTraceString(exception)
          });
    }
  }

  /**
   * The list comes from singletonList given only the result; onStatus sends its argument through the
   * same call.
   */
  public static List<Object> wrapResult(Object result) {
    return Collections.singletonList(result);
  }
}
