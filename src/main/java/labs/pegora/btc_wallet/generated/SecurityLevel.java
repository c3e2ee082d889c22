/*
 * Gives key-storage levels fixed integers 0 to 4 for the channel; the codec writes getRaw and
 * reads back through Companion.ofRaw.
 */
package labs.pegora.btc_wallet.generated;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Security level of key storage; sent over the channels as its raw value. */
public enum SecurityLevel {
  STRONG_BOX(0),
  TEE(1),
  SOFTWARE(2),
  UNAVAILABLE(3),
  SECURE_ENCLAVE(4);

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
  public static final Companion Companion = new Companion(null);
  private final int rawValue;

  SecurityLevel(int raw) {
    this.rawValue = raw;
  }

  public final int getRaw() {
    return rawValue;
  }

  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Linear search over all constants; a number with no constant, such as 7, returns null rather
     * than throwing.
     */
    public final SecurityLevel ofRaw(int raw) {
      for (SecurityLevel v : values()) {
        if (v.getRaw() == raw) {
          return v;
        }
      }
      return null;
    }
  }

  public static EnumEntries getEntries() {
    return entries;
  }
}
