// Stand-in for Google Play services (play-services-base) Api: the type of an API a GoogleApiClient
// is built with.
package com.google.android.gms.common.api;

/**
 * API.
 */
public final class Api {
}
