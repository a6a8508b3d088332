package so.rework.app.desktop;

/** The build's constants, as Android's build would generate them for this application. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean DEV_BUILD = false;
    public static final String PACKAGE_NAME = "so.rework.app.desktop";
    public static final String VERSION_NAME = "1.0.0";

    private BuildConfig() {
    }
}
