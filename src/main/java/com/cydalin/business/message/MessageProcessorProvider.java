package com.cydalin.business.message;

import com.cydalin.business.message.processor.MessageProcessor;
import com.cydalin.main.AppContext;

/**
 * Hands out the one {@link MessageProcessor} of the app, built on first use.
 */
public class MessageProcessorProvider {

	private static MessageProcessor processor;

	public static synchronized MessageProcessor get() {
		if (processor == null) {
			processor = new MessageProcessor(AppContext.getInstance().getApplication());
		}
		return processor;
	}

	public static MessageProcessor getInstance() {
		return get();
	}
}
