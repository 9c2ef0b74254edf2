package com.ibm.jac;

import java.text.MessageFormat;

/**
 * An error with a message key and a default message whose placeholders are filled with the
 * parameters. The catalog names where the key's translations live; none is read here.
 */
public class LocalizedException extends JACException {
	private String messageKey;
	private String defaultMessage;
	private Object[] messageParameters;

	public LocalizedException(String key, String catalog, String defaultMessage, Object[] params) {
		super(params == null ? defaultMessage : MessageFormat.format(defaultMessage, params));
		this.messageKey = key;
		this.defaultMessage = defaultMessage;
		this.messageParameters = params;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}

	public Object[] getMessageParameters() {
		return messageParameters;
	}
}
