/*
 * Wraps a Retrofit service in blocking calls that return Gson trees, adding account headers to API
 * requests and refreshing the session at most once per call. Each public method builds a
 * JsonObject body where one is needed and runs the service call through executeWithRetry or
 * executeRequest. It then returns either the raw response body or, for list endpoints, an object
 * that pairs the items with paging values read from response headers. HeaderInterceptor reads the
 * token from the shared UserPrefs on every request, and executeWithRetry writes refreshed tokens
 * back into that same UserPrefs before resending. Every call uses Call.execute(), so it blocks the
 * calling thread until the response arrives.
 */
package app.api

import android.net.Uri
import android.os.Build
import app.data.provider.*
import app.userprefs.UserPrefs
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The versionName given here is sent unchanged as the x-app-version header on each request that
 * receives the account headers.
 */
class ApiClient(private val user: UserPrefs, private val versionName: String) {

    /**
     * One service instance is built per ApiClient. HeaderInterceptor is added before the logging
     * interceptor, so OkHttp runs it first and the logger would see the headers it adds.
     */
    private val api: ApiService = Retrofit.Builder().apply {
        baseUrl(ApiHost.url)
        addConverterFactory(GsonConverterFactory.create(gson))
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.addInterceptor(HeaderInterceptor())
        val logging = HttpLoggingInterceptor()
        // At level NONE the logging interceptor passes requests and responses through without
        // writing anything.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE)
        clientBuilder.addInterceptor(logging)
        client(clientBuilder.build())
    }.build().create(ApiService::class.java)

    /**
     * It is an inner class because it reads the outer user and versionName on every request, so a
     * changed token applies to the next request without rebuilding the client.
     */
    private inner class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            val url = chain.request().url
            val host = url.host
            // Requests matching the first five patterns go out without the auth headers
            val match = ApiUriMatcher.matcher.match(Uri.parse(url.toString()))
            if (match != 1 && match != 2 && match != 3 && match != 4 && match != 5) {
                // Headers are added only when the request host equals the host of ApiHost.url, so
                // a request to any other host passes through unchanged.
                if (Uri.parse(ApiHost.url).host == host) {
                    // A missing token aborts the request before it is sent, and the
                    // RuntimeException reaches whoever called execute().
                    val token = user.token ?: throw RuntimeException()
                    builder.addHeader("x-access-token", token)
                    if (user.isDebugUseLocalTime) {
                        // A new formatter is created for each request, so no SimpleDateFormat
                        // instance, which keeps mutable state, is shared between concurrent
                        // requests.
                        builder.addHeader("x-debug-date", DebugDateFormatter().format(Date()))
                    }
                    builder.addHeader("x-app-version", versionName)
                    builder.addHeader("x-os-version", Build.VERSION.SDK_INT.toString())
                    builder.addHeader("x-model-version", Build.MODEL)
                }
            }
            return chain.proceed(builder.build())
        }
    }

    /**
     * Headers are kept beside the body because paged endpoints read their cursor and total from
     * headers, not from the JSON.
     */
    private data class ServerResult<T>(val headers: Headers, val body: T)

    /**
     * The call is executed synchronously. On a 2xx response the headers and body are returned as
     * they are. On any other status the error body is read and turned into an exception, and this
     * method never returns normally for a failed response.
     */
    private fun <T> executeRequest(call: () -> Call<T>): ServerResult<T> {
        val response = call().execute()
        if (response.isSuccessful) {
            val headers = response.headers()
            // An empty or Void body comes back as null, and the unchecked cast lets that null pass
            // through to the caller.
            val body = response.body() as T
            return ServerResult(headers, body)
        } else {
            val errorBody = response.errorBody()
            // string() consumes the error body, so it can be read only once. A response without an
            // error body leaves rawText null and ends in the plain RuntimeException below.
            val rawText = errorBody?.string()
            val jo: JsonObject? = rawText?.parseAudioItem()
            if (jo != null) {
                val type: String? = jo.getType()
                if (type != null) {
                    val message: String? = jo.messageText
                    val details: JsonObject? = jo.errorDetails()
                    // ApiException is thrown only when the error JSON parses and carries a type.
                    // Its statusCode is what executeWithRetry checks for 401.
                    throw ApiException(response.code(), type, message, details)
                }
            }
            // This is reached for an unparsable or empty error body, or for JSON that has no type.
            throw RuntimeException()
        }
    }

    // On 401 the session is refreshed once and the request is sent again
    private fun <T> executeWithRetry(call: () -> Call<T>): ServerResult<T> {
        // The lambda is invoked again for the resend, which creates a new Call, because a Retrofit
        // Call can be executed only once.
        return try {
            executeRequest { call() }
        } catch (e: ApiException) {
            if (e.statusCode == 401) {
                // If the refresh request itself fails, its exception propagates in place of the
                // original 401. A null refresh body rethrows the original 401.
                val refreshed = refreshSession()
                if (refreshed != null) {
                    // The tokens are stored before the resend, because the new request passes
                    // through HeaderInterceptor again and takes its header from user.
                    user.setAccessToken(refreshed.accessToken)
                    user.setRefreshToken(refreshed.refreshToken)
                    // This resend is not wrapped, so a second 401 or any other failure propagates
                    // and no further refresh is attempted.
                    executeRequest { call() }
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * The refresh uses executeRequest rather than executeWithRetry, so a 401 on the refresh cannot
     * start another refresh.
     */
    private fun refreshSession(): JsonObject? {
        val ar: JsonObject = JsonObject().apply { refreshToken = user.refreshToken }
        return executeRequest { api.createToken(ar) }.body
    }

    /**
     * Given headers X-Next-Page "abc" and X-Total "42", the result holds the array as items and
     * paging with nextCursor "abc" and total 42. If a header is absent, the matching field is
     * null.
     */
    private fun ServerResult<JsonArray>.toPagedResult(): JsonObject {
        val item = JsonObject()
        item.setItems(body)
        val hdrs = headers
        val pageSetup = JsonObject().apply {
            val nextHeader = hdrs["X-Next-Page"]
            nextCursor = nextHeader
            val totalHeader = hdrs["X-Total"]
            // toInt() throws NumberFormatException when X-Total is present but not numeric.
            total = totalHeader?.toInt()
        }
        item.paging = pageSetup
        return item
    }

    fun createPost(text: String, attachments: JsonArray?): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setText(text)
            setAttachments(attachments)
        }
        // attachments may be null and is passed to setAttachments as it is.
        return executeWithRetry { api.createPost(ar) }.body
    }

    fun getTypeList(type: String): JsonObject? =
        executeWithRetry { api.getSchedule(type) }.toPagedResult()

    fun deletePost(postId: String): JsonObject? =
        executeWithRetry { api.deletePost(postId) }.body

    /**
     * A null author becomes the empty string, so exploreCommunity always receives a non-null first
     * argument. getSearchResults below uses the same endpoint with the same rule.
     */
    fun returnGroupFeed(page: String?, author: String?): JsonObject =
        executeWithRetry { api.exploreCommunity(author.orEmpty(), page) }.toPagedResult()

    fun returnChoices(): JsonArray? =
        executeWithRetry { api.getSchedule() }.body

    /**
     * Publishing is a PATCH whose body only sets read to true.
     */
    fun publishPost(postId: String): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setRead(true)
        }
        return executeWithRetry { api.patchPost(postId, ar) }.body
    }

    fun createGroupPost(groupId: String, text: String, attachments: JsonArray?): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setText(text)
            setAttachments(attachments)
        }
        return executeWithRetry { api.createGroupPost(groupId, ar) }.body
    }

    fun getCommunityFollowingPosts(page: String?): JsonObject =
        executeWithRetry { api.getCommunityFollowingPosts(page) }.toPagedResult()

    /**
     * This goes through executeRequest, so a 401 here reaches the caller as an ApiException with
     * no refresh.
     */
    fun getConfig(): JsonObject? =
        executeRequest { api.getAppSettings() }.body

    fun getSubscription(): JsonObject? =
        executeWithRetry { api.getWelcomeModule() }.body

    fun getCurrentUser(): JsonObject? =
        executeWithRetry { api.getNotificationsSeen() }.body

    fun getNotifications(): JsonObject? =
        executeWithRetry { api.getAssessment() }.body

    /**
     * liked picks the endpoint: true calls likePost and false calls unlikePost. Both return the
     * body.
     */
    fun likePost(postId: String, liked: Boolean): JsonObject? {
        return if (liked) {
            executeWithRetry { api.likePost(postId) }.body
        } else {
            executeWithRetry { api.unlikePost(postId) }.body
        }
    }

    /**
     * A null email is left out of the body, while password and code are always sent. There is no
     * refresh on 401.
     */
    fun resetPassword(email: String?, password: String, code: String): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            if (email != null) {
                setEmail(email)
            }
            setPassword(password)
            setCode(code)
        }
        return executeRequest { api.updatePassword(ar) }.body
    }

    fun deleteComment(postId: String, commentId: String): JsonObject? =
        executeWithRetry { api.deleteComment(postId, commentId) }.body

    fun likeComment(postId: String, commentId: String, liked: Boolean): JsonObject? {
        return if (liked) {
            executeWithRetry { api.likeComment(postId, commentId) }.body
        } else {
            executeWithRetry { api.unlikeComment(postId, commentId) }.body
        }
    }

    fun editPost(postId: String, text: String, attachments: JsonArray?): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setText(text)
            setAttachments(attachments)
        }
        return executeWithRetry { api.updatePost(postId, ar) }.body
    }

    /**
     * parentId is passed to setParentId even when null. The call uses executeRequest, so it is not
     * retried after a 401.
     */
    fun createComment(postId: String, text: String, parentId: String?): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setText(text)
            setParentId(parentId)
        }
        return executeRequest { api.createComment(postId, ar) }.body
    }

    fun getGroups(page: String?): JsonObject =
        executeWithRetry { api.getCommunityGroups(page) }.toPagedResult()

    fun getGroupPosts(groupId: String, page: String?): JsonObject =
        executeWithRetry { api.getCommunityGroupPosts(groupId, page) }.toPagedResult()

    fun getTrending(page: String?): JsonObject =
        executeWithRetry { api.getCommunityTrendingPosts(page) }.toPagedResult()

    fun unfollowGroup(groupId: String): JsonObject? =
        executeWithRetry { api.unfollowGroup(groupId) }.body

    fun getNotifications(page: String?): JsonObject =
        executeWithRetry { api.getCommunityNotifications(page) }.toPagedResult()

    fun getGroup(groupId: String): JsonObject? =
        executeWithRetry { api.getGroup(groupId) }.body

    fun enableGroupNotifications(groupId: String): JsonObject? =
        executeWithRetry { api.unmuteGroup(groupId) }.body

    fun disableGroupNotifications(groupId: String): JsonObject? =
        executeWithRetry { api.muteGroup(groupId) }.body

    fun getComments(postId: String, page: String?): JsonObject =
        executeWithRetry { api.getCommunityPostComments(postId, page) }.toPagedResult()

    fun getGroupLogs(page: String?): JsonObject =
        executeWithRetry { api.getModules(page) }.toPagedResult()

    fun followGroup(groupId: String): JsonObject? =
        executeWithRetry { api.followGroup(groupId) }.body

    fun getUserPhotos(page: String?): JsonObject =
        executeWithRetry { api.getCommunityNewPosts(page) }.toPagedResult()

    fun getDay(day: String): JsonObject? =
        executeWithRetry { api.getDay(day) }.body

    /**
     * The given token goes into the body of invalidateFcmToken. The stored access token still
     * authenticates this request through the interceptor.
     */
    fun logout(token: String): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setToken(token)
        }
        return executeWithRetry { api.invalidateFcmToken(ar) }.body
    }

    fun getPost(postId: String): JsonObject? =
        executeWithRetry { api.getPost(postId) }.body

    fun disableUserNotifications(userId: String): JsonObject? =
        executeWithRetry { api.muteUser(userId) }.body

    fun getCoach(): JsonObject? =
        executeWithRetry { api.getCoach() }.body

    fun updateCoach(coach: JsonObject): JsonObject? =
        executeWithRetry { api.updateCoach(coach) }.body

    fun getMyGroups(): JsonObject =
        executeWithRetry { api.getFollowingGroups() }.toPagedResult()

    fun getUser(userId: String): JsonObject? =
        executeWithRetry { api.getUser(userId) }.body

    fun updateProfile(profile: JsonObject): JsonObject? =
        executeWithRetry { api.updateUser(profile) }.body

    fun getAudios(): JsonArray? =
        executeWithRetry { api.getSaboteurs() }.body

    fun getPqLogs(): JsonArray? =
        executeWithRetry { api.getPqAtrophy() }.body

    fun getMonthSummary(userId: String): JsonObject? =
        executeWithRetry { api.approveFollower(userId) }.body

    fun getCommentVotes(page: String?): JsonObject =
        executeWithRetry { api.getUserPendingFollowing(page) }.toPagedResult()

    fun getFollowers(page: String?): JsonObject =
        executeWithRetry { api.getUserFollowers(page) }.toPagedResult()

    fun getTools(): JsonObject? =
        executeWithRetry { api.getPowers() }.body

    fun getAnnouncements(): JsonObject? =
        executeWithRetry { api.getMetrics() }.body

    fun getRewards(): JsonObject? =
        executeWithRetry { api.markNotificationsSeen() }.body

    fun getSchedule(month: String): JsonObject? =
        executeWithRetry { api.getMonthlySchedule(month) }.body

    fun enableUserNotifications(userId: String): JsonObject? =
        executeWithRetry { api.unmuteUser(userId) }.body

    fun getSearchResults(query: String?, page: String?): JsonObject =
        executeWithRetry { api.exploreCommunity(query.orEmpty(), page) }.toPagedResult()

    fun unfollowUser(userId: String): JsonObject? =
        executeWithRetry { api.unfollowUser(userId) }.body

    fun getFollowing(page: String?): JsonObject =
        executeWithRetry { api.getUserFollowing(page) }.toPagedResult()

    fun getModule(moduleId: String, muserId: String?): JsonObject? =
        executeWithRetry { api.getModule(moduleId, muserId) }.body

    fun getModuleStep(moduleId: String, grPolicyListId: String?): JsonObject? =
        executeWithRetry { api.getWorksheet(moduleId, grPolicyListId) }.body

    /**
     * This uses executeRequest, so a 401 is not followed by a token refresh.
     */
    fun getTodayFocus(day: String): JsonObject? =
        executeRequest { api.postTodayDay(day) }.body

    /**
     * Each pair becomes an object with key and value, and list order is kept. An empty elements
     * list still sends an empty array. A null secondaryElements leaves that field out, while an
     * empty list sends an empty array.
     */
    fun uploadReflection(day: String, completedAt: Long?, elements: List<Pair<String, JsonElement>>, secondaryElements: List<Pair<String, JsonElement>>?): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            // completedAt is left out when null.
            if (completedAt != null) {
                setCompletedAt(completedAt)
            }
            val elementsArray: JsonArray = JsonArray().apply {
                for ((key, value) in elements) {
                    add(JsonObject().apply {
                        setKey(key)
                        setValue(value)
                    })
                }
            }
            setElements(elementsArray)
            if (secondaryElements != null) {
                val secondaryArray: JsonArray = JsonArray().apply {
                    for ((key, value) in secondaryElements) {
                        add(JsonObject().apply {
                            setKey(key)
                            setValue(value)
                        })
                    }
                }
                setSecondaryElements(secondaryArray)
            }
        }
        return executeWithRetry { api.postReflectionProgress(day, ar) }.body
    }

    /**
     * Only positive timestamps are sent, so zero or a negative value omits that field. For
     * example, startedAt 0 and completedAt 5000 produce a body with only completedAt, and 0 for
     * both sends an empty object.
     */
    fun uploadChallenge(day: String, challengeId: String, startedAt: Long, completedAt: Long): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            if (startedAt > 0) {
                setStartedAt(startedAt)
            }
            if (completedAt > 0) {
                setCompletedAt(completedAt)
            }
        }
        return executeWithRetry { api.postChallengeProgress(day, challengeId, ar) }.body
    }

    /**
     * The same positive-only rule as uploadChallenge applies to both timestamps.
     */
    fun uploadFocus(day: String, startedAt: Long, completedAt: Long): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            if (startedAt > 0) {
                setStartedAt(startedAt)
            }
            if (completedAt > 0) {
                setCompletedAt(completedAt)
            }
        }
        return executeWithRetry { api.postFocusProgress(day, ar) }.body
    }

    fun getDayEvents(page: String?): JsonObject =
        executeWithRetry { api.getDays(page = page) }.toPagedResult()

    fun getUserPosts(userId: String, page: String?): JsonObject =
        executeWithRetry { api.getCommunityUserPosts(userId, page) }.toPagedResult()

    fun getDaySummary(page: String?): JsonObject =
        executeWithRetry { api.getEndOfWeeksDays(page = page) }.toPagedResult()

    /**
     * executeRequest is used, so there is no refresh on 401.
     */
    fun checkEmail(email: String): JsonObject? =
        executeRequest { api.getUserStatus(email) }.body

    fun findUserByEmail(userEmail: String): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setEmail(userEmail)
        }
        return executeWithRetry { api.postAssessmentEmails(ar) }.body
    }

    fun getGym(): JsonArray? =
        executeWithRetry { api.getGym() }.body

    fun getAppInfo(): JsonObject? =
        executeWithRetry { api.launch() }.body

    /** Asks for an upload URL and an avatar id for a new avatar picture of the given media type. */
    fun requestAvatarUpload(type: String): JsonObject? =
        executeWithRetry { api.createNewAvatar(type) }.body

    /** The terms page, a WordPress page whose content holds the rendered HTML. */
    fun getTermsPage(): JsonObject? =
        executeWithRetry { api.getPage() }.body

    /**
     * Email and password go to the same createToken endpoint that refreshSession calls, through
     * executeRequest, and nothing is stored in user here.
     */
    fun login(email: String, password: String): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setEmail(email)
            setPassword(password)
        }
        return executeRequest { api.createToken(ar) }.body
    }

    fun signUp(email: String, chatName: String, password: String): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            setEmail(email)
            setPassword(password)
            setChatName(chatName)
        }
        return executeRequest { api.createUser(ar) }.body
    }

    /**
     * The body is Void, so a successful call returns null, and a failure throws from
     * executeRequest. The platform field is always "android".
     */
    fun forgotPassword(email: String): Void? {
        val ar: JsonObject = JsonObject().apply {
            setEmail(email)
            setPlatform("android")
        }
        return executeRequest { api.requestPasswordReset(ar) }.body
    }

    fun followUser(userId: String): JsonObject? =
        executeWithRetry { api.followUser(userId) }.body

    /**
     * The result is Void, so success yields null. date goes in the path, and timestamp and target
     * go in the body.
     */
    fun uploadCatchUp(date: String, timestamp: Long, target: String): Void? {
        val ar: JsonObject = JsonObject().apply {
            setTimestamp(timestamp)
            setTarget(target)
        }
        return executeWithRetry { api.markCaughtUp(date, ar) }.body
    }

    fun updateModuleProgress(moduleId: String, componentId: String, progressId: String, progress: JsonObject): JsonObject? =
        executeWithRetry { api.postComponentProgress(moduleId, componentId, progressId, progress) }.body

    /**
     * With a null evidence the request body is an empty JSON object.
     */
    fun startModule(moduleId: String, evidence: String?): JsonObject? {
        val ar: JsonObject = JsonObject().apply {
            if (evidence != null) {
                setEvidence(evidence)
            }
        }
        return executeWithRetry { api.createModuleProgress(moduleId, ar) }.body
    }

    fun getComponent(moduleId: String, stepId: String, componentId: String, typeId: String?): JsonObject? =
        executeWithRetry { api.getStepComponent(moduleId, stepId, componentId, typeId) }.body

    /**
     * This builds the same items-plus-paging shape as toPagedResult, with the same header names
     * and the same NumberFormatException on a non-numeric X-Total.
     */
    fun getPqLogsPage(numPages: String?, numPages2: String?): JsonObject {
        val shareAvailability = JsonObject()
        val result = executeWithRetry { api.getPQLog(numPages, numPages2) }
        shareAvailability.setItems(result.body)
        val hdrs = result.headers
        val pageSetup = JsonObject().apply {
            val nextHeader = hdrs["X-Next-Page"]
            nextCursor = nextHeader
            val totalHeader = hdrs["X-Total"]
            total = totalHeader?.toInt()
        }
        shareAvailability.paging = pageSetup
        return shareAvailability
    }

    fun getStep(moduleId: String, stepId: String, itemId: String?): JsonObject? =
        executeWithRetry { api.getStep(moduleId, stepId, itemId) }.body

    fun getStepProgress(moduleId: String, stepId: String, itemId: String?): JsonObject? =
        executeWithRetry { api.getStepSummary(moduleId, stepId, itemId) }.body

    fun getModuleSteps(moduleId: String): JsonArray? =
        executeWithRetry { api.getModuleProgresses(moduleId) }.body

    fun uploadPqLogs(log: JsonArray): JsonArray? =
        executeWithRetry { api.postPqLogs(log) }.body

    fun uploadPowerPoints(log: JsonArray): JsonArray? =
        executeWithRetry { api.postPowerPointsLogs(log) }.body

    /**
     * An unparsable type gives a null media type, and the file is then sent with no content type.
     * The interceptor adds account headers only if this url's host equals the API host.
     */
    fun uploadFile(url: String, file: File, type: String): Void? {
        val body = file.asRequestBody(type.toMediaTypeOrNull())
        return executeWithRetry { api.putPayload(url, body) }.body
    }

    /**
     * The 'Z' is a literal, and the formatter is pinned to UTC so that the suffix matches the zone
     * the time is written in. The output has the form yyyy-MM-ddTHH:mm:ssZ.
     */
    private class DebugDateFormatter : SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US) {
        init {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

}
