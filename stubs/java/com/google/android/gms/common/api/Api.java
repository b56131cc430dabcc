// Stand-in for the Google Play services base library (Api), written for this project.
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with; nothing more. */
public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
