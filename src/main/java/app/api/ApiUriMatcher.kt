package app.api

import android.content.UriMatcher
import android.net.Uri

/**
 * This is a single shared matcher that classifies request URIs against API paths. Callers compare
 * the match result with the integer codes registered below.
 */
object ApiUriMatcher {

    /**
     * match() returns NO_MATCH (-1) for any URI whose host or path pattern is not registered.
     */
    val matcher get() = UriMatcher(UriMatcher.NO_MATCH).apply {
        // The API's own authority (host and port), from the one address setting.
        val authority = Uri.parse(ApiHost.url).authority
        // "*" matches exactly one path segment, so "v1.4/users/a@b/status" yields 1.
        // "v1.4/users/me/powers" does not match this pattern.
        addURI(authority, "v1.4/users/*/status", 1)
        // Only the bare collection path matches here, so "v1.4/users/me" does not yield 2.
        addURI(authority, "v1.4/users", 2)
        addURI(authority, "v1.4/auth/password_reset_codes", 3)
        addURI(authority, "v1.4/auth/password", 4)
        addURI(authority, "v1.4/auth/tokens", 5)
    }
}
