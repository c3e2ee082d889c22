/*
 * The start command (see README): runs MainActivity under Robolectric and plays Dart's part for
 * the calls in the file that -Dcalls names, one a line: Api.method followed by a JSON array of
 * arguments. "hex:0aff" is a byte array, {"TorConfigInput":[...]} a Pigeon class with its fields
 * in order (the transport by name). Each reply is printed, and so is each status that the app
 * sends to TorStatusCallbackApi.onStatus. Surefire runs it only when asked with -Dtest.
 */
package labs.pegora.btc_wallet;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import labs.pegora.btc_wallet.generated.TorConfigInput;
import labs.pegora.btc_wallet.generated.TorTransport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallsLauncher {

  @Test
  public void run() throws Exception {
    String file = System.getProperty("calls", "calls.example.txt");
    DartSide dart = new DartSide();
    System.out.println("MainActivity started; biometric enrolled: "
        + Boolean.getBoolean("biometric.enrolled"));
    int seen = 0;
    for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      int space = line.indexOf(' ');
      String apiMethod = space < 0 ? line : line.substring(0, space);
      JSONArray json = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
      List<?> reply = dart.call(apiMethod, ((List<?>) fromJson(json)).toArray());
      System.out.println(apiMethod + " -> " + (reply.size() == 1
          ? show(reply.get(0))
          : "error " + reply.get(0) + ": " + reply.get(1)));
      // Statuses that background threads post arrive on the main looper shortly after.
      dart.settle(300);
      for (; seen < dart.statuses.size(); seen++) {
        System.out.println("  TorStatusCallbackApi.onStatus " + dart.statuses.get(seen));
      }
    }
  }

  private static Object fromJson(Object json) throws Exception {
    if (json instanceof JSONArray) {
      JSONArray array = (JSONArray) json;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i)));
      }
      return list;
    }
    if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      String type = object.keys().next();
      List<Object> fields = (List<Object>) fromJson(object.get(type));
      if (!type.equals("TorConfigInput")) {
        throw new IllegalArgumentException("unknown Pigeon class " + type);
      }
      fields.set(0, TorTransport.valueOf((String) fields.get(0)));
      return TorConfigInput.Companion.fromList(fields);
    }
    if (json == JSONObject.NULL) {
      return null;
    }
    if (json instanceof String && ((String) json).startsWith("hex:")) {
      String hex = ((String) json).substring(4);
      byte[] bytes = new byte[hex.length() / 2];
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      }
      return bytes;
    }
    if (json instanceof Integer) {
      return ((Integer) json).longValue();
    }
    return json;
  }

  /** Byte arrays as hex:, Pigeon classes as {"Class":[fields]}, lists element by element. */
  private static String show(Object value) throws Exception {
    if (value instanceof byte[]) {
      StringBuilder hex = new StringBuilder("hex:");
      for (byte b : (byte[]) value) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    }
    if (value instanceof List) {
      List<String> parts = new ArrayList<>();
      for (Object item : (List<?>) value) {
        parts.add(show(item));
      }
      return parts.toString();
    }
    if (value != null && value.getClass().getPackage().getName().endsWith(".generated")
        && !value.getClass().isEnum()) {
      Method toList = value.getClass().getMethod("toList");
      return "{" + value.getClass().getSimpleName() + ":" + show(toList.invoke(value)) + "}";
    }
    return String.valueOf(value);
  }
}
