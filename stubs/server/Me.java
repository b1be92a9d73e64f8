/*
 * Stand-in backend (see StubServer): the personal centre, profile, verification, subscriptions, settings and feedback.
 */
package server;

class Me {

	static void register(final StubServer s) {
	}
}
