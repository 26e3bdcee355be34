package stubserver;

/**
 * The replacement server's endpoints of taking part in a challenge, uploads and publishing a challenge.
 */
class Entries {

	static void register(final LingdouServer server) {
	}
}
