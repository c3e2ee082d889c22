/*
 * Lists bridge transport choices with fixed raw numbers 0 to 4, which the codec writes with getRaw
 * and turns back into constants through Companion.ofRaw.
 */
package labs.pegora.btc_wallet.generated;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Tor bridge transport; sent over the channels as its raw value. */
public enum TorTransport {
  NONE(0),
  OBFS4(1),
  SNOWFLAKE(2),
  MEEK(3),
  MANUAL(4);

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
  public static final Companion Companion = new Companion(null);
  private final int rawValue;

  TorTransport(int raw) {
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
     * Looks at each constant in turn; for example 3 gives MEEK and 5 gives null.
     */
    public final TorTransport ofRaw(int raw) {
      for (TorTransport v : values()) {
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
