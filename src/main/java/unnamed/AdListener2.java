package unnamed;

/**
 * Told by AdManager when its ad list has been refreshed from the server, or why it could not be.
 */
public interface AdListener2 {
	void onAdLoaded();

	void onAdError(String srcEvent);
}
