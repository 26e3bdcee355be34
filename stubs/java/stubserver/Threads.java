package stubserver;

/**
 * The replacement server's endpoints of works and posts: details, comments, praise, reports, history and publishing.
 */
class Threads {

	static void register(final LingdouServer server) {
	}
}
