package mobi.lorsaza.camaleao;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
