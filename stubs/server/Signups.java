/*
 * Stand-in backend (see StubServer): sign-ups on both sides, ratings and complaints.
 */
package server;

class Signups {

	static void register(final StubServer s) {
	}
}
