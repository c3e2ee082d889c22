package labs.pegora.btc_wallet;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f06003a;
  }

  public static final class drawable {
    private drawable() {}

    public static int black_background = 0x7f080056;

    public static int launch_background = 0x7f080067;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int app_label = 0x7f0e001c;
  }

  public static final class style {
    private style() {}

    public static int LaunchTheme = 0x7f0f00a1;

    public static int NormalTheme = 0x7f0f00a2;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 0x7f110000;
  }
}
