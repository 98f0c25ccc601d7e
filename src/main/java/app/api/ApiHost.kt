package app.api

/**
 * The backend's address, by default the code's own. A test or a start command points it at
 * another server (e.g. "http://127.0.0.1:8080"), in code or with the system property "api.url",
 * before ApiClient is built; ApiClient's base, its auth-header host check, ApiUriMatcher and the
 * terms page then all use that server.
 */
object ApiHost {
    private const val OWN_URL = "https://api.service.example"

    /**
     * The system property is read only once, when ApiHost is first used; a later switch must
     * assign url directly.
     */
    var url: String = System.getProperty("api.url") ?: OWN_URL

    // The terms page lives on the web site while the address is the code's own.
    val termsPage: String
        get() = (if (url == OWN_URL) "https://www.app-site.example" else url) + "/wp-json/wp/v2/pages/2928"
}
