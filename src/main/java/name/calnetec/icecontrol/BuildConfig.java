package name.calnetec.icecontrol;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
