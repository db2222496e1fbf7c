package geode.android.FlightTalk_FREE2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
