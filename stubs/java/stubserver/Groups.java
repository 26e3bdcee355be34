package stubserver;

/**
 * The replacement server's endpoints of groups: the groups tab, joining and leaving, categories, search, a group's page and its threads.
 */
class Groups {

	static void register(final LingdouServer server) {
	}
}
