/*
 * Declares the v1.4 API as a Retrofit interface, grouped by area: users, modules, program days and
 * schedule, community, notifications, coach, metrics, auth, settings, pages, assessment and PQ
 * logs. Each method only builds a Call, and nothing is sent until the caller runs execute or
 * enqueue on it. The response body is parsed as a JsonObject or JsonArray, or dropped when the
 * type is Void. Relative paths resolve against the base URL of the Retrofit instance that creates
 * the service. Kotlin fills default arguments before Retrofit sees the call, and Retrofit leaves
 * out any query whose value is null.
 */
package app.api

import app.dataprovider.BuildConfig
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit service interface for all API calls.
 */
interface ApiService {

    //================================================================================
    // Users
    //================================================================================

    @POST("v1.4/users")
    fun createUser(@Body body: JsonElement): Call<JsonObject>

    /**
     * "me" is a fixed path segment, not a parameter, so no user id is sent; the same holds for
     * every users/me route below.
     */
    @GET("v1.4/users/me/powers")
    fun getPowers(): Call<JsonObject>

    /**
     * This is sent as a POST despite the "get" name, and the response is read as an JsonArray rather than
     * an JsonObject.
     */
    @POST("v1.4/users/me/pq/atrophy")
    fun getPqAtrophy(): Call<JsonArray>

    /**
     * The email becomes one path segment, and Retrofit percent-encodes characters such as '/' or
     * '?' in it, so they cannot change the route.
     */
    @GET("v1.4/users/{email}/status")
    fun getUserStatus(@Path("email") email: String): Call<JsonObject>

    //================================================================================
    // Gym
    //================================================================================

    @GET("v1.4/gym")
    fun getGym(): Call<JsonArray>

    //================================================================================
    // Saboteurs
    //================================================================================

    @GET("v1.4/users/me/saboteurs")
    fun getSaboteurs(): Call<JsonArray>

    //================================================================================
    // Modules
    //================================================================================

    @GET("v1.4/modules")
    fun getModules(@Query("page") page: String?): Call<JsonArray>

    /**
     * The fixed segment gives the same URL as getModule("welcome", null), which shares this path
     * pattern and sends no query.
     */
    @GET("v1.4/modules/welcome")
    fun getWelcomeModule(): Call<JsonObject>

    /**
     * The locale argument is sent under the query key progress, and null drops it, so
     * getModule("m1", null) requests v1.4/modules/m1.
     */
    @GET("v1.4/modules/{module_id}")
    fun getModule(
            @Path("module_id") moduleId: String,
            @Query("progress") locale: String?
    ): Call<JsonObject>

    @GET("v1.4/modules/{module_id}/progresses")
    fun getModuleProgresses(@Path("module_id") moduleId: String): Call<JsonArray>

    /**
     * Same path as getModuleProgresses; only the POST verb and the JSON body select creation.
     */
    @POST("v1.4/modules/{module_id}/progresses")
    fun createModuleProgress(@Path("module_id") moduleId: String, @Body body: JsonObject): Call<JsonObject>

    /**
     * Paths are bound by name, not position, and the parameter order differs from the URL:
     * postComponentProgress("m1", "c2", "p3", body) posts to
     * v1.4/modules/m1/progresses/p3/components/c2, so swapping the last two ids targets another
     * component.
     */
    @POST("v1.4/modules/{module_id}/progresses/{progress_id}/components/{component_id}")
    fun postComponentProgress(
            @Path("module_id") moduleId: String,
            @Path("component_id") componentId: String,
            @Path("progress_id") progressId: String,
            @Body body: JsonObject
    ): Call<JsonObject>

    /**
     * A null progress leaves the query off; any other value is appended as ?progress=value.
     */
    @GET("v1.4/modules/{module_id}/steps/{step_id}")
    fun getStep(
        @Path("module_id") moduleId: String,
        @Path("step_id") stepId: String,
        @Query("progress") progress: String?
    ): Call<JsonObject>

    @GET("v1.4/modules/{module_id}/steps/{step_id}/summary")
    fun getStepSummary(
            @Path("module_id") moduleId: String,
            @Path("step_id") stepId: String,
            @Query("progress") progress: String?
    ): Call<JsonObject>

    /**
     * For example, getStepComponent("m1", "s2", "c3", "p4") requests
     * v1.4/modules/m1/steps/s2/components/c3?progress=p4.
     */
    @GET("v1.4/modules/{module_id}/steps/{step_id}/components/{component_id}")
    fun getStepComponent(
        @Path("module_id") moduleId: String,
        @Path("step_id") stepId: String,
        @Path("component_id") componentId: String,
        @Query("progress") progress: String?
    ): Call<JsonObject>

    /**
     * The worksheet is addressed per module, not per step, and the progress query follows the same
     * null rule as getStep.
     */
    @GET("v1.4/modules/{module_id}/worksheet")
    fun getWorksheet(
            @Path("module_id") moduleId: String,
            @Query("progress") progress: String?
    ): Call<JsonObject>

    // Daily focus
    //================================================================================
    @GET("v1.4/programs/days")
    fun getEndOfWeeksDays(
        @Query("type") type: String = "end_of_week",
        @Query("sort_direction") sort: String = "asc",
        @Query("page") page: String? = null,
        @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * Uses the same endpoint as getEndOfWeeksDays but defaults to daily_focus in descending order,
     * so getDays() sends sort_direction=desc, type=daily_focus and per_page, with page omitted
     * while null.
     */
    @GET("v1.4/programs/days")
    fun getDays(
        @Query("sort_direction") sort: String = "desc",
        @Query("type") type: String = "daily_focus",
        @Query("page") page: String? = null,
        @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * The day value becomes the last path segment as given, and no formatting is applied here.
     */
    @GET("v1.4/programs/days/{day}")
    fun getDay(@Path("day") day: String): Call<JsonObject>

    @POST("v1.4/programs/days/today/{day}")
    fun postTodayDay(@Path("day") day: String): Call<JsonObject>


    /**
     * The day and the challenge id together address the record, and the JSON body carries the
     * progress itself.
     */
    @POST("v1.4/programs/days/{day}/challenges/{challenge_id}/progress")
    fun postChallengeProgress(
        @Path("day") day: String,
        @Path("challenge_id") challengeId: String,
        @Body body: JsonObject
    ): Call<JsonObject>

    @POST("v1.4/programs/days/{day}/reflection/progress")
    fun postReflectionProgress(
        @Path("day") day: String,
        @Body body: JsonObject
    ): Call<JsonObject>

    /**
     * Addressed by the day alone, with no item id, unlike postChallengeProgress.
     */
    @POST("v1.4/programs/days/{day}/focus/progress")
    fun postFocusProgress(
        @Path("day") day: String,
        @Body body: JsonObject
    ): Call<JsonObject>

    /**
     * Call<Void> discards any response body, so only the HTTP status shows success. The
     * placeholder is named date but fills the same position under programs/days.
     */
    @POST("v1.4/programs/days/{date}/progress/caught_ups")
    fun markCaughtUp(
        @Path("date") date: String,
        @Body progress: JsonElement
    ): Call<Void>


    //================================================================================
    // Schedule
    //================================================================================

    @GET("v1.4/programs/days/schedule")
    fun getSchedule(
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * The date argument fills the {month} placeholder, and the response is one object, while
     * getSchedule returns a paged array.
     */
    @GET("v1.4/programs/days/schedule/{month}")
    fun getMonthlySchedule(@Path("month") date: String): Call<JsonObject>

    //================================================================================
    // Community
    //================================================================================

    @GET("v1.4/community/groups/{group_id}")
    fun getGroup(
            @Path("group_id") id: String
    ): Call<JsonObject>

    /**
     * Pages are chosen by a string page and a numeric per_page that defaults to DEFAULT_PER_PAGE,
     * and the same pair recurs on most community lists.
     */
    @GET("v1.4/community/groups")
    fun getCommunityGroups(
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * Takes no page or per_page, so no paging query is sent.
     */
    @GET("v1.4/community/groups/following")
    fun getFollowingGroups(): Call<JsonArray>

    /**
     * Following a group uses one resource: POST here adds it, and unfollowGroup sends DELETE to
     * the same path.
     */
    @POST("v1.4/community/groups/following/{group_id}")
    fun followGroup(
            @Path("group_id") id: String
    ): Call<JsonObject>

    @DELETE("v1.4/community/groups/following/{group_id}")
    fun unfollowGroup(
            @Path("group_id") groupId: String
    ): Call<JsonObject>

    /**
     * Muting works the same way as following: POST to the muted path here, and DELETE in
     * unmuteGroup.
     */
    @POST("v1.4/community/groups/muted/{group_id}")
    fun muteGroup(
            @Path("group_id") groupId: String
    ): Call<JsonObject>

    @DELETE("v1.4/community/groups/muted/{group_id}")
    fun unmuteGroup(
            @Path("group_id") groupId: String
    ): Call<JsonObject>

    @GET("v1.4/community/groups/{group_id}/posts")
    fun getCommunityGroupPosts(
        @Path("group_id") groupId: String,
        @Query("page") page: String? = null,
        @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * Posts into one group named in the path, whereas createPost carries no group id.
     */
    @POST("v1.4/community/groups/{group_id}/posts")
    fun createGroupPost(
            @Path("group_id") groupId: String,
            @Body body: JsonElement
    ): Call<JsonObject>

    /**
     * The query has no default and is non-null, so it is always sent, while paging stays optional.
     */
    @GET("v1.4/community/explore")
    fun exploreCommunity(
            @Query("query") query: String,
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * The new, trending and following feeds share one signature and differ only in the last path
     * segment.
     */
    @GET("v1.4/community/posts/new")
    fun getCommunityNewPosts(
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    @GET("v1.4/community/posts/trending")
    fun getCommunityTrendingPosts(
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    @GET("v1.4/community/posts/following")
    fun getCommunityFollowingPosts(
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * No group id is in the path, so the body alone describes the post.
     */
    @POST("v1.4/community/posts")
    fun createPost(@Body body: JsonElement): Call<JsonObject>

    @GET("v1.4/community/posts/{post_id}")
    fun getPost(
            @Path("post_id") postId: String
    ): Call<JsonObject>

    /**
     * This sends the whole body JsonElement to the post's own path with POST, not PUT or PATCH.
     */
    @POST("v1.4/community/posts/{post_id}")
    fun updatePost(
            @Path("post_id") postId: String,
            @Body body: JsonElement
    ): Call<JsonObject>

    /**
     * Builds exactly the same request as updatePost: a POST of the full body to the post's path.
     */
    @POST("v1.4/community/posts/{post_id}")
    fun patchPost(
        @Path("post_id") postId: String,
        @Body body: JsonElement
    ): Call<JsonObject>

    @DELETE("v1.4/community/posts/{post_id}")
    fun deletePost(
            @Path("post_id") postId: String
    ): Call<JsonObject>

    /**
     * Like and unlike share the likes path, and the verb, POST or DELETE, chooses between them.
     */
    @POST("v1.4/community/posts/{post_id}/likes")
    fun likePost(
            @Path("post_id") postId: String
    ): Call<JsonObject>

    @DELETE("v1.4/community/posts/{post_id}/likes")
    fun unlikePost(
            @Path("post_id") postId: String
    ): Call<JsonObject>

    @GET("v1.4/community/posts/{post_id}/comments")
    fun getCommunityPostComments(
            @Path("post_id") postId: String,
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    @POST("v1.4/community/posts/{post_id}/comments")
    fun createComment(
            @Path("post_id") postId: String,
            @Body body: JsonElement
    ): Call<JsonObject>

    @DELETE("v1.4/community/posts/{post_id}/comments/{comment_id}")
    fun deleteComment(
            @Path("post_id") postId: String,
            @Path("comment_id") commentId: String
    ): Call<JsonObject>

    /**
     * Comment likes follow the post-like pattern one level deeper, under the comment id.
     */
    @POST("v1.4/community/posts/{post_id}/comments/{comment_id}/likes")
    fun likeComment(
            @Path("post_id") postId: String,
            @Path("comment_id") commentId: String
    ): Call<JsonObject>

    @DELETE("v1.4/community/posts/{post_id}/comments/{comment_id}/likes")
    fun unlikeComment(
            @Path("post_id") postId: String,
            @Path("comment_id") commentId: String
    ): Call<JsonObject>

    /**
     * Looks up a community profile by id, not by email as getUserStatus does.
     */
    @GET("v1.4/community/users/{user_id}")
    fun getUser(
            @Path("user_id") userId: String
    ): Call<JsonObject>

    @GET("v1.4/community/users/{user_id}/posts")
    fun getCommunityUserPosts(
            @Path("user_id") userId: String,
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE

    ): Call<JsonArray>

    /**
     * No user id appears here, and the two lists after it name no account in the path either.
     */
    @GET("v1.4/community/users/followers/pending")
    fun getUserPendingFollowing(
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    @GET("v1.4/community/users/followers")
    fun getUserFollowers(
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    @GET("v1.4/community/users/following")
    fun getUserFollowing(
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * Following a user is a POST to following/{id}, and unfollowUser sends DELETE to that same
     * path.
     */
    @POST("v1.4/community/users/following/{user_id}")
    fun followUser(
            @Path("user_id") userId: String
    ): Call<JsonObject>

    /**
     * Uses the followers collection rather than following, with the same bodyless POST.
     */
    @POST("v1.4/community/users/followers/{user_id}")
    fun approveFollower(
            @Path("user_id") userId: String
    ): Call<JsonObject>

    @DELETE("v1.4/community/users/following/{user_id}")
    fun unfollowUser(
            @Path("user_id") userId: String
    ): Call<JsonObject>

    /**
     * Muting users works like muting groups: POST here, and DELETE in unmuteUser on the same path.
     */
    @POST("v1.4/community/users/muted/{user_id}")
    fun muteUser(
            @Path("user_id") userId: String
    ): Call<JsonObject>

    @DELETE("v1.4/community/users/muted/{user_id}")
    fun unmuteUser(
            @Path("user_id") userId: String
    ): Call<JsonObject>

    //================================================================================
    // Notifications
    //================================================================================

    @GET("v1.4/community/notifications")
    fun getCommunityNotifications(@Query("page") page: String? = null,
                         @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * POST and GET share the seen path; this call has no body, so Retrofit sends an empty one.
     */
    @POST("v1.4/community/notifications/seen")
    fun markNotificationsSeen(): Call<JsonObject>

    @GET("v1.4/community/notifications/seen")
    fun getNotificationsSeen(): Call<JsonObject>

    //================================================================================
    // Coach
    //================================================================================

    @GET("v1.4/users/me/coach")
    fun getCoach(): Call<JsonObject>

    /**
     * Writes to the same path that getCoach reads, using POST with a JSON body.
     */
    @POST("v1.4/users/me/coach")
    fun updateCoach(@Body body: JsonElement): Call<JsonObject>

    //================================================================================
    // Metrics
    //================================================================================

    @GET("v1.4/users/me/metrics")
    fun getMetrics(): Call<JsonObject>

    //================================================================================
    // Sign-in & Auth
    //================================================================================

    @POST("v1.4/app/launch")
    fun launch(): Call<JsonObject>

    @POST("v1.4/auth/password")
    fun updatePassword(@Body body: JsonElement): Call<JsonObject>

    /**
     * Takes a JsonObject rather than a JsonElement and posts to the bare users/me path that the
     * other me routes extend.
     */
    @POST("v1.4/users/me")
    fun updateUser(@Body body: JsonObject): Call<JsonObject>

    /**
     * The result comes back as a plain JsonObject, since this interface parses no typed model.
     */
    @POST("v1.4/auth/tokens")
    fun createToken(@Body body: JsonElement): Call<JsonObject>

    /**
     * Call<Void> means only the status code tells the caller whether the request succeeded.
     */
    @POST("v1.4/auth/password_reset_codes")
    fun requestPasswordReset(@Body body: JsonElement): Call<Void>

    @POST("v1.4/users/me/fcm_reg_tokens/invalidated")
    fun invalidateFcmToken(@Body recipient: JsonElement): Call<JsonObject>

    @POST("v1.4/users/me/avatar")
    fun createNewAvatar(
            @Query("type") type: String,
            @Query("update_url") updateUrl: String = "0"
    ): Call<JsonObject>

    @PUT
    fun putPayload(
            @Url url: String,
            @Body body: RequestBody
    ): Call<Void>

    //================================================================================
    // Settings
    //================================================================================

    @GET("v1.4/app/settings")
    fun getAppSettings(): Call<JsonObject>

    //================================================================================
    // Pages
    //================================================================================

    @GET
    fun getPage(@Url url: String = ApiHost.termsPage): Call<JsonObject>

    //================================================================================
    // Assessment
    //================================================================================

    @GET("v1.4/users/me/assessment")
    fun getAssessment(): Call<JsonObject>

    /**
     * The body is an JsonObject, while most other POST bodies in this interface are JsonElement.
     */
    @POST("v1.4/users/me/assessment/emails")
    fun postAssessmentEmails(@Body body: JsonObject): Call<JsonObject>

    //================================================================================
    // PQ
    //================================================================================

    @POST("v1.4/users/me/pq/logs")
    fun postPqLogs(@Body body: JsonArray): Call<JsonArray>

    /**
     * The date key is camelCase fromDate, unlike the snake_case paging keys, and getPQLog() with
     * all defaults leaves out fromDate and page.
     */
    @GET("v1.4/users/me/pq/logs")
    fun getPQLog(
            @Query("fromDate") fromDate: String? = null,
            @Query("page") page: String? = null,
            @Query("per_page") perPage: Int? = BuildConfig.DEFAULT_PER_PAGE
    ): Call<JsonArray>

    /**
     * The body and response are both JsonArray, matching postPqLogs.
     */
    @POST("v1.4/users/me/power_points/logs")
    fun postPowerPointsLogs(@Body body: JsonArray): Call<JsonArray>
}
