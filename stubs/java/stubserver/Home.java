package stubserver;

/**
 * The replacement server's endpoints of the home tab (banners, hot groups and challenges, unread count), other users' pages and invitations.
 */
class Home {

	static void register(final LingdouServer server) {
	}
}
