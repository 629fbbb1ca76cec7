package app.billing;

import app.background.Logger;

/**
 * Logs that the value-pack list could not be retrieved. Posted to the UI thread when the
 * downloaded SKU list is empty.
 */
public final class ValuePackWarning implements Runnable {

	@Override
	public final void run() {
		Logger.logError("InApp Purchase",
				 "We could not retrieve purchase information of the Value Packs. Maybe internet is currently not available. Please enable your internet connection and fully restart the Touch Portal application.");
	}

}
