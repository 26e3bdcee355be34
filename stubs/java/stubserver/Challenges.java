package stubserver;

/**
 * The replacement server's endpoints of the challenge tab, categories, a challenge's details, following, entries and winners.
 */
class Challenges {

	static void register(final LingdouServer server) {
	}
}
