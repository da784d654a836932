/*
 * Marks which kind of outside API each configured Api entry is.
 */
package com.quavaren.wallaby.api;

public enum ApiType {
	APTIVADA,
	AUTH0,
	NIELSEN,
	QUANTCAST,
	SPLUNK_MINT,
	URBAN_AIRSHIP
}
