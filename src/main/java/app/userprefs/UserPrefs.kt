package app.userprefs

import android.content.Context
import android.content.SharedPreferences
import app.data.provider.canCreatePost
import app.data.provider.dayStream
import app.data.provider.streams
import app.data.provider.challengeStartTime
import app.data.provider.end
import app.data.provider.firstTopSaboteur
import app.data.provider.getAvatarUrl
import app.data.provider.getProfile
import app.data.provider.getSaboteursAssessment
import app.data.provider.getStartDate
import app.data.provider.goals
import app.data.provider.id
import app.data.provider.parseAudioItem
import app.data.provider.reflectionTime
import app.data.provider.secondTopSaboteur
import app.data.provider.subscription
import app.dataprovider.stringValue
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * The signed-in user's session, cached profile and local flags, kept in the "user_prefs"
 * preferences so that every instance reads the same values.
 *
 * The profile setters change the cached profile at once and also collect the change in
 * [profileUpdate]; the data provider sends that to the server and then calls
 * setProfileSynced(true).
 */
class UserPrefs(context: Context) {

    /**
     * Uses applicationContext, so holding this instance keeps no Activity alive. Every instance
     * shares the same preferences file.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    val token: String?
        get() = prefs.getString("access_token", null)

    fun setAccessToken(token: String?) {
        // apply() writes to disk later, but the in-memory value changes at once, so the next read
        // on any instance already sees the new token.
        prefs.edit().putString("access_token", token).apply()
    }

    val refreshToken: String?
        get() = prefs.getString("refresh_token", null)

    fun setRefreshToken(refreshToken: String?) {
        prefs.edit().putString("refresh_token", refreshToken).apply()
    }

    fun hasSession(): Boolean = token != null

    /** The push token of this device; a new one is sent with the next profile update. */
    var firebaseToken: String?
        get() = prefs.getString("firebase_token", null)
        set(value) {
            // The token is kept locally first and then queued as a top-level profile change.
            // Setting null queues a JSON null, which is sent as a change and not skipped.
            prefs.edit().putString("firebase_token", value).apply()
            changeProfile(emptyList(), "firebase_token", value?.let { JsonPrimitive(it) })
        }

    val isDebugUseLocalTime: Boolean
        get() = prefs.getBoolean("debug_use_local_time", false)

    /** Forgets the session and everything cached for the user. */
    fun clear() {
        // Removes every key in the file, including the gym, tool, highlight and power point flags,
        // not only the session.
        prefs.edit().clear().apply()
    }

    val profile: JsonObject?
        get() = readJson("profile")

    fun saveProfile(profile: JsonObject) {
        prefs.edit().putString("profile", profile.toString()).apply()
    }

    /** The profile changes not yet sent; an empty object when there are none. */
    val profileUpdate: JsonObject
        get() = (readJson("profile_update") ?: JsonObject()).also { readUpdate = it.deepCopy() }

    /** true once [profileUpdate] has reached the server, which clears the changes it returned. */
    fun setProfileSynced(synced: Boolean) {
        if (synced) {
            // Only keys whose pending value still equals the value from the last profileUpdate
            // read are dropped. Example: first_name "A" was sent, then set to "B" while the
            // request ran; "B" differs and stays pending. A nested "profile" object is compared
            // whole, so one in-flight change inside it keeps the entire object pending.
            val sent = readUpdate
            val update = readJson("profile_update") ?: JsonObject()
            // With no snapshot taken since the process started, everything pending is dropped.
            if (sent == null) update.entrySet().clear()
            else sent.entrySet().filter { update.get(it.key) == it.value }.forEach { update.remove(it.key) }
            // The key is removed when nothing is left, so profileUpdate returns a fresh empty
            // object.
            if (update.entrySet().isEmpty()) prefs.edit().remove("profile_update").apply()
            else prefs.edit().putString("profile_update", update.toString()).apply()
        }
    }

    fun saveAccount(account: JsonObject) {
        prefs.edit().putString("account", account.toString()).apply()
    }

    fun saveAnnouncements(announcements: JsonArray) {
        prefs.edit().putString("announcements", announcements.toString()).apply()
    }

    /** The subscription of the account, or of the profile when no account was loaded. */
    val subscription: JsonObject?
        get() = readJson("account").subscription ?: profile.subscription

    /** The last day of the subscription, "yyyy-MM-dd". */
    val subscriptionEnd: String?
        get() = subscription.end

    fun hasSubscriptionEnd(): Boolean = subscriptionEnd != null

    val userId: String?
        get() = profile.id

    /** The first day of the user's program, "yyyy-MM-dd". */
    val startDate: String?
        get() = profile.getStartDate()

    /** The first day of the user's group program, "yyyy-MM-dd". */
    val groupProgramStartDay: String?
        get() = profile?.stringValue("group_program_start_day")

    /** "HH:mm" */
    val challengeTime: String
        get() = profile.getProfile().challengeStartTime ?: "09:00"

    fun setChallengeReminderTime(time: String) {
        // Both the profile field and the cached day stream change, so the schedule shows the new
        // time before the next sync.
        changeProfile(listOf("profile"), "challenge_start_time", JsonPrimitive(time))
        changeDayStream("challenge_start_time", time)
    }

    /** "HH:mm" */
    val reflectionTime: String
        get() = profile.getProfile().reflectionTime ?: "21:00"

    fun setReflectionReminderTime(time: String) {
        changeProfile(listOf("profile"), "reflection_time", JsonPrimitive(time))
        changeDayStream("reflection_time", time)
    }

    fun setFocusRemindersEnabled(enabled: Boolean) {
        // Written under settings.push_notifications in both the profile and the update, e.g.
        // {"settings":{"push_notifications":{"audio":true}}}.
        changeProfile(pushNotifications, "audio", JsonPrimitive(enabled))
    }

    /** "HH:mm" */
    fun setFocusReminderTime(time: String) {
        changeProfile(pushNotifications, "audio_reminder_time", JsonPrimitive(time))
    }

    fun setChallengeRemindersEnabled(enabled: Boolean) {
        changeProfile(pushNotifications, "challenge", JsonPrimitive(enabled))
    }

    fun setReflectionRemindersEnabled(enabled: Boolean) {
        changeProfile(pushNotifications, "reflections", JsonPrimitive(enabled))
    }

    fun setPqRemindersEnabled(enabled: Boolean) {
        changeProfile(pushNotifications, "expiration", JsonPrimitive(enabled))
    }

    fun setCommunityRemindersEnabled(enabled: Boolean) {
        changeProfile(pushNotifications, "community", JsonPrimitive(enabled))
    }

    fun setFirstName(name: String?) {
        // A null name queues a JSON null, which is sent as a change.
        changeProfile(emptyList(), "first_name", name?.let { JsonPrimitive(it) })
    }

    fun setLastName(name: String?) {
        changeProfile(emptyList(), "last_name", name?.let { JsonPrimitive(it) })
    }

    fun setChatName(name: String?) {
        changeProfile(emptyList(), "chat_name", name?.let { JsonPrimitive(it) })
    }

    fun setTimezone(timezone: String?) {
        changeProfile(emptyList(), "timezone", timezone?.let { JsonPrimitive(it) })
    }

    fun setAvatarUrl(url: String?) {
        changeProfile(emptyList(), "avatar_url", url?.let { JsonPrimitive(it) })
    }

    fun setBio(bio: String?) {
        // Nested under "profile", e.g. {"profile":{"bio":"..."}}, unlike the names, which sit at
        // the top level.
        changeProfile(listOf("profile"), "bio", bio?.let { JsonPrimitive(it) })
    }

    fun setWebsite(website: String?) {
        changeProfile(listOf("profile"), "website", website?.let { JsonPrimitive(it) })
    }

    fun setProfilePrivate(isPrivate: Boolean) {
        changeProfile(listOf("profile"), "private", JsonPrimitive(isPrivate))
    }

    fun setGoals(goals: JsonArray) {
        // The whole array replaces the stored goals; nothing is merged.
        changeProfile(emptyList(), "goals", goals)
    }

    val chatUsername: String?
        get() = profile?.stringValue("chat_name")

    /** A local picture shown as the avatar until its upload is done. */
    fun setPendingAvatar(path: String?) {
        prefs.edit().putString("pending_avatar", path).apply()
    }

    val avatar: String?
        get() = prefs.getString("pending_avatar", null) ?: profile.getAvatarUrl()

    val isProfilePostingAvailable: Boolean
        get() = profile.canCreatePost()

    fun setFirstSaboteur(saboteur: String) {
        changeProfile(emptyList(), "first_saboteur", JsonPrimitive(saboteur))
    }

    fun setSecondSaboteur(saboteur: String) {
        changeProfile(emptyList(), "second_saboteur", JsonPrimitive(saboteur))
    }

    fun setSaboteursPending(pending: Boolean) {
        changeProfile(emptyList(), "saboteurs_pending", JsonPrimitive(pending))
    }

    var saboteursAssessment: JsonObject?
        get() = profile.getSaboteursAssessment()
        set(value) = changeProfile(emptyList(), "saboteurs_assessment", value)

    val firstTopSaboteur: String?
        get() = profile.firstTopSaboteur()

    val secondTopSaboteur: String?
        get() = profile.secondTopSaboteur()

    /** The user's goals; the welcome module is offered while there are none. */
    fun loadItems(): JsonArray? = profile.goals

    fun setGymEnabled(enabled: Boolean) {
        changeProfile(emptyList(), "gym", JsonPrimitive(enabled))
    }

    fun setOnboardingShown(shown: Boolean) {
        prefs.edit().putBoolean("onboarding_shown", shown).apply()
    }

    /** Whether the dialog that explains bonus points was shown. */
    fun isBonusScoreKnown(): Boolean = prefs.getBoolean("bonus_score_known", false)

    fun setBonusScoreKnown(known: Boolean) {
        prefs.edit().putBoolean("bonus_score_known", known).apply()
    }

    /** Challenges completed so far. */
    val challengeCount: Int
        get() = prefs.getInt("challenge_count", 0)

    fun incrementChallengeCount() {
        prefs.edit().putInt("challenge_count", challengeCount + 1).apply()
    }

    /**
     * Returns true only when the gym item was locked before. With [markNew] (the gym list being
     * shown) the unlock is recorded and the item marked new until it is opened; without it (a
     * sync) the item is only reported, so the list still shows it as new.
     */
    fun unlockGymItem(id: String?, markNew: Boolean): Boolean {
        // Once a call with markNew has stored the flag, later calls return false. Calls without
        // markNew store nothing, so each sync keeps returning true. A null id uses the key
        // "gym_unlocked_null", which every null id shares.
        if (prefs.getBoolean("gym_unlocked_$id", false)) {
            return false
        }
        if (markNew) prefs.edit().putBoolean("gym_unlocked_$id", true).putBoolean("gym_new_$id", true).apply()
        return true
    }

    fun isNewItem(id: String?): Boolean = prefs.getBoolean("gym_new_$id", false)

    val selectedGymItems: Set<String>?
        get() = prefs.getStringSet("selected_gym_items", null)

    /** Sets the gym item's "new" state, which [isNewItem] reads. */
    fun setGymItemState(id: String?, isNew: Boolean) {
        prefs.edit().putBoolean("gym_new_$id", isNew).apply()
    }

    /** Null when no lock state was ever stored for the tool. */
    fun isToolLocked(id: String?): Boolean? =
        if (prefs.contains("tool_locked_$id")) prefs.getBoolean("tool_locked_$id", false) else null

    fun setToolLocked(id: String?, locked: Boolean) {
        prefs.edit().putBoolean("tool_locked_$id", locked).apply()
    }

    fun setToolHighlighted(id: String?, highlighted: Boolean) {
        prefs.edit().putBoolean("tool_highlighted_$id", highlighted).apply()
    }

    /** Every highlight flag, by key ("gym", "dashboard", "sage", "saboteurs"...). */
    val highlights: Map<String, Boolean>
        get() = prefs.all.filterKeys { it.startsWith("highlight_") }
            .mapNotNull { (key, value) -> (value as? Boolean)?.let { key.removePrefix("highlight_") to it } }
            .toMap()

    /**
     * Uses the same "highlight_" prefix that highlights strips, so a key set here shows up there.
     */
    fun isHighlighted(key: String): Boolean = prefs.getBoolean("highlight_$key", false)

    fun setHighlighted(key: String, highlighted: Boolean) {
        prefs.edit().putBoolean("highlight_$key", highlighted).apply()
    }

    /** The user's points by power ("explore", "activate"..., "saboteur_buster"). */
    val powerPoints: Map<String, Number>
        get() = readJson("power_points")?.entrySet()
            ?.filter { it.value.isJsonPrimitive }
            ?.associate { it.key to it.value.asNumber }
            ?: emptyMap()

    /** Takes the per-power totals of a synced power points record. */
    fun applyPowerPoints(totals: JsonObject) {
        // Stored values are replaced power by power. Powers missing from totals keep their points,
        // and non-number values are skipped. Example: stored {explore:5, activate:3} and totals
        // {explore:8, note:"x"} give {explore:8, activate:3}.
        val points = readJson("power_points") ?: JsonObject()
        totals.entrySet().filter { it.value.isJsonPrimitive && it.value.asJsonPrimitive.isNumber }
            .forEach { points.add(it.key, it.value) }
        prefs.edit().putString("power_points", points.toString()).apply()
    }

    /** When points were last given for [from], in ms; 0 when never. */
    fun lastPowerPointTime(from: String): Long = prefs.getLong("last_pp_$from", 0L)

    fun setLastPowerPointTime(from: String, time: Long) {
        prefs.edit().putLong("last_pp_$from", time).apply()
    }

    /**
     * The path of the reminder switches inside the profile: settings, then push_notifications.
     */
    private val pushNotifications = listOf("settings", "push_notifications")

    private companion object {
        /** The pending update as last returned by [profileUpdate]. */
        @Volatile
        var readUpdate: JsonObject? = null
    }

    /**
     * A missing key gives null. The stored text goes through the same parser as the items.
     */
    private fun readJson(key: String): JsonObject? = prefs.getString(key, null)?.parseAudioItem()

    /**
     * Sets [key] to [value] in the object at [path] of both the cached profile and the pending
     * update, creating the objects on the way.
     */
    /** The schedule screen shows the day stream's times: the cached one follows a change at once. */
    private fun changeDayStream(key: String, time: String) {
        val cached = profile ?: return
        // addProperty returns Unit, so a null day stream ends here and the profile is rewritten
        // only when a stream changed.
        dayStream(cached.streams)?.addProperty(key, time) ?: return
        prefs.edit().putString("profile", cached.toString()).apply()
    }

    private fun changeProfile(path: List<String>, key: String, value: JsonElement?) {
        // With no cached profile, a new one is started that holds only this change.
        val cached = profile ?: JsonObject()
        val update = readJson("profile_update") ?: JsonObject()
        // The same path is built in both objects. A non-object value found on the way is replaced
        // by an empty object, and a null value is stored as a JSON null.
        listOf(cached, update).forEach { root ->
            path.fold(root) { parent, name ->
                parent.get(name)?.takeIf { it.isJsonObject }?.asJsonObject
                    ?: JsonObject().also { parent.add(name, it) }
            }.add(key, value)
        }
        // One edit writes both keys, so the profile and the pending update are applied together.
        prefs.edit()
            .putString("profile", cached.toString())
            .putString("profile_update", update.toString())
            .apply()
    }
}
