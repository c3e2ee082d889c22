/*
 * Extends the Flutter standard codec with seven one-byte tags, 129 through 135, for the two enums
 * and five data classes. On write, each known object gets its tag byte and then a nested value
 * written by this same writeValue, so lists from toList can hold further tagged objects. On read,
 * the tag picks how the nested value is rebuilt. Tags must stay paired between the two methods,
 * and every other value or tag goes to the standard codec.
 */
package labs.pegora.btc_wallet.generated;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/** Message codec that adds the app's enums and data classes to the standard message types. */
public class NativeApisPigeonCodec extends StandardMessageCodec {
  public NativeApisPigeonCodec() {
    super();
  }

  @Override
  public Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      // Java bytes are signed, so the cast makes 129 match the byte -127 that arrives for this
      // tag.
      case (byte) 129:
        {
          // A null raw value stays null; any other goes through ofRaw, which also yields null when
          // no constant has that number.
          Number rawValueNumber = (Long) readValue(buffer);
          return rawValueNumber == null
              ? null
              : SecurityLevel.Companion.ofRaw((int) rawValueNumber.longValue());
        }
      case (byte) 130:
        {
          // Same path as tag 129: for example raw 2 gives SNOWFLAKE and raw 9 gives null.
          Number rawValueNumber = (Long) readValue(buffer);
          return rawValueNumber == null
              ? null
              : TorTransport.Companion.ofRaw((int) rawValueNumber.longValue());
        }
      case (byte) 131:
        {
          Object valueObj__1 = readValue(buffer);
          // A payload that is not a List decodes to null instead of reaching fromList.
          List<Object> valueObj = valueObj__1 instanceof List<?> ? (List<Object>) valueObj__1 : null;
          return valueObj == null
              ? null
              : AuthCapabilityResult.Companion.fromList(valueObj);
        }
      case (byte) 132:
        {
          Object valueObj__1 = readValue(buffer);
          List<Object> valueObj = valueObj__1 instanceof List<?> ? (List<Object>) valueObj__1 : null;
          return valueObj == null
              ? null
              : SeedMaterialResult.Companion.fromList(valueObj);
        }
      case (byte) 133:
        {
          Object valueObj__1 = readValue(buffer);
          List<Object> valueObj = valueObj__1 instanceof List<?> ? (List<Object>) valueObj__1 : null;
          return valueObj == null
              ? null
              : LogPublicKeyInfo.Companion.fromList(valueObj);
        }
      case (byte) 134:
        {
          Object valueObj__1 = readValue(buffer);
          List<Object> valueObj = valueObj__1 instanceof List<?> ? (List<Object>) valueObj__1 : null;
          return valueObj == null
              ? null
              : TorConfigInput.Companion.fromList(valueObj);
        }
      case (byte) 135:
        {
          Object valueObj__1 = readValue(buffer);
          List<Object> valueObj = valueObj__1 instanceof List<?> ? (List<Object>) valueObj__1 : null;
          return valueObj == null
              ? null
              : SocksEndpointResult.Companion.fromList(valueObj);
        }
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  public void writeValue(ByteArrayOutputStream stream, Object value) {
    // The checks run in this order and the first match wins; the tag byte is written before the
    // payload so readValueOfType sees it first.
    if (value instanceof SecurityLevel) {
      stream.write(129);
      writeValue(stream, ((SecurityLevel) value).getRaw());
    } else if (value instanceof TorTransport) {
      stream.write(130);
      writeValue(stream, ((TorTransport) value).getRaw());
    } else if (value instanceof AuthCapabilityResult) {
      stream.write(131);
      writeValue(stream, ((AuthCapabilityResult) value).toList());
    } else if (value instanceof SeedMaterialResult) {
      stream.write(132);
      writeValue(stream, ((SeedMaterialResult) value).toList());
    } else if (value instanceof LogPublicKeyInfo) {
      stream.write(133);
      writeValue(stream, ((LogPublicKeyInfo) value).toList());
    } else if (value instanceof TorConfigInput) {
      stream.write(134);
      writeValue(stream, ((TorConfigInput) value).toList());
    } else if (value instanceof SocksEndpointResult) {
      stream.write(135);
      writeValue(stream, ((SocksEndpointResult) value).toList());
    } else {
      // Lists and maps written by the standard codec call writeValue again for each element, so
      // custom objects nested inside them still get their tags.
      super.writeValue(stream, value);
    }
  }
}
