package labs.pegora.btc_wallet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "labs.pegora.btc_wallet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mainnet";
  public static final int VERSION_CODE = 164;
  public static final String VERSION_NAME = "1.0.0";
  public static final String FLAVOR_NETWORK = "mainnet";
}
