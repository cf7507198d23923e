/*
 * Passes an exception's text to the remote-config load callback's onError; a null callback makes
 * this do nothing.
 */
package app.dralatec.dralatec.xvpn_core

import selvefen.ApiConfigFirebaseRemoteConfigLoadCallback

internal suspend fun RemoteConfigLoadErrorContinuation(e: Exception, callback: ApiConfigFirebaseRemoteConfigLoadCallback?) {
    callback?.onError(e.toString());
}
