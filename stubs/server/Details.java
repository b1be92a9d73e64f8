/*
 * Stand-in backend (see StubServer): theme details, comments, collections, reports and signing up.
 */
package server;

class Details {

	static void register(final StubServer s) {
	}
}
