package ir.lorrotia.zopo;

public final class BuildConfig {

  public static final String APPLICATION_ID = "ir.example.zopo";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 104;

  public static final String VERSION_NAME = "1.0.4";
}
