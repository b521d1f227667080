package com.ue.oa.http;

/**
 * The server answered that the request's token is not (or no longer) valid.
 */
public class UnauthorizedRequestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedRequestException() {
		super("unauthorized request");
	}

	public UnauthorizedRequestException(String message) {
		super(message);
	}
}
