/*
 * Wraps the Play Integrity standard API in a singleton that is used in two steps. warmUp prepares
 * a token provider asynchronously and stores either the provider or the failure in the object's
 * fields. requestToken reads that state, hashes the caller's data and asks the provider for a
 * token bound to that hash. It then passes the token string or the exception to the callbacks. A
 * token can only come after a warmUp has succeeded.
 */
package app.splash

import android.content.Context
import android.util.Base64
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityToken
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenRequest
import java.security.MessageDigest

object IntegrityVerifier {
    /**
     * This stays null until a prepare call succeeds, and requestToken stops early while it is
     * null.
     */
    private var tokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider? = null
    /**
     * This is read only while no provider is stored, so it is ignored once any warmUp has
     * succeeded.
     */
    private var lastError: Exception? = null

    /**
     * It returns at once, and the provider or the error is stored later from the task listeners.
     */
    fun warmUp(context: Context, googleCloudProjectNumber: Long) {
        val integrityManager: StandardIntegrityManager = IntegrityManagerFactory.createStandard(context)
        val request: PrepareIntegrityTokenRequest =
            PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(googleCloudProjectNumber).build()
        integrityManager.prepareIntegrityToken(request)
            .addOnSuccessListener { tokenProvider ->
                this.notifyStandardSuccess({ storeRequester(it) }, tokenProvider)
            }
            .addOnFailureListener { exception: Exception ->
                this.storeError(exception)
            }
    }

    private fun notifyStandardSuccess(
        callback: (StandardIntegrityManager.StandardIntegrityTokenProvider?) -> Unit,
        value: StandardIntegrityManager.StandardIntegrityTokenProvider?
    ) {
        callback.invoke(value)
    }

    private fun storeRequester(tokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider?) {
        this.tokenProvider = tokenProvider
    }

    private fun storeError(exception: Exception) {
        lastError = exception
    }

    fun requestToken(
        data: String,
        onResult: (String) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // A local copy keeps the null check and the request on the same provider, even if a later
        // warmUp replaces the field.
        val tokenProvider = tokenProvider

        if (tokenProvider == null) {
            // If there is no provider and no recorded error, neither callback runs, so the caller
            // gets no answer at all.
            lastError?.let { onError.invoke(it) }
            return
        }

        val requestHash: String = hashRequest(data)

        val tokenRequest: StandardIntegrityTokenRequest =
            StandardIntegrityTokenRequest.builder().setRequestHash(requestHash).build()

        tokenProvider.request(tokenRequest)
            .addOnSuccessListener { response: StandardIntegrityToken ->
                this.deliverToken(onResult, response)
            }
            .addOnFailureListener { exception: Exception ->
                this.deliverFailure(onError, exception)
            }
    }

    private fun deliverToken(
        callback: (String) -> Unit,
        token: StandardIntegrityToken
    ) {
        callback.invoke(token.token())
    }

    private fun deliverFailure(
        callback: (Exception) -> Unit,
        exception: Exception
    ) {
        callback.invoke(exception)
    }

    /**
     * Takes the SHA-256 of the UTF-8 bytes and encodes it as URL-safe Base64 with no padding or
     * line breaks, so 32 bytes become 43 characters.
     */
    private fun hashRequest(requestJson: String): String {
        val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
        val hashBytes: ByteArray = digest.digest(requestJson.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(hashBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }
}
