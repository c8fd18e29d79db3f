/*
 * Groups the state enums for the receive parser and the command state machines: Receive drives
 * ResponseDispatcher and GenericStartEnd drives Reset.
 */
package de.solmevex.remoteconf.tcp;

abstract class States {

	enum Receive {
		S_BEGIN, S_ID1, S_ID2, S_IDCOMPLETE, S_BODY, S_CR, S_BYPASSUNTILCRLF1, S_BYPASSUNTILCRLF2
	}

	enum Upload {
		S_START, S_GET, S_ACK, S_ACK1, S_COMPLETE
	}

	enum Download {
		S_START, S_PUT, S_COMPLETE, S_END, S_STATUS, S_STATUS_DATA
	}

	enum Auth {
		S_START, S_BEFORE_LOGIN, S_LOGIN, S_S1
	}

	enum GenericStartEnd {
		S_START, S_END
	}

}
