/*
 * Stand-in backend (see StubServer): gold balance and history, withdrawals, withdrawal accounts and recharges.
 */
package server;

class Gold {

	static void register(final StubServer s) {
	}
}
