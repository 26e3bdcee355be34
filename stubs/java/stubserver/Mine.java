package stubserver;

/**
 * The replacement server's endpoints of the My screens: profile, addresses, rewards and prizes, my challenges, works, posts and groups, messages, settings.
 */
class Mine {

	static void register(final LingdouServer server) {
	}
}
