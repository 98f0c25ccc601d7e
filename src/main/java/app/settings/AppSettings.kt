/*
 * Persists server settings in the private app_settings SharedPreferences file and reads them back
 * as typed properties. saveSettings flattens a settings JSON object into scalar keys, indexed
 * pq_level_N keys with a count, and two challenge-level arrays kept as JSON strings, then stamps
 * the sync time that isSyncStale checks. Each reader falls back to the same default saveSettings
 * writes for a missing field, and levelForValue and levelEnd walk the indexed muscle thresholds.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import app.data.provider.*
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale

class AppSettings private constructor(context: Context) {

    companion object {
        private var instance: AppSettings? = null

        fun getInstance(context: Context): AppSettings {
            synchronized(AppSettings::class) {
                return instance ?: AppSettings(context.applicationContext)
            }
        }
    }
    private val prefs: SharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /**
     * apply writes asynchronously; clearing also drops last_sync_timestamp, so isSyncStale is true
     * afterwards.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
    }

    private val lastSyncTimestamp :Long
        get() = prefs.getLong("last_sync_timestamp",0)

    /**
     * Before any save the timestamp reads 0, so this stays true until saveSettings runs.
     */
    val isSyncStale : Boolean
        get() {
            // 1000*60*60*6 is 21,600,000 ms, six hours; a sync older than that counts as stale.
            val oneDayMillisec = 1000 * 60 * 60 * 6
            val currentTimestamp = System.currentTimeMillis()
            val lastTimestamp = lastSyncTimestamp
            return currentTimestamp - lastTimestamp >  oneDayMillisec
        }

    fun saveSettings(settingsObject: JsonObject) {
        // All keys go through one editor and a single apply at the end, so they are committed as
        // one set.
        prefs.edit().apply {
            val settings = settingsObject.getSettings()
            putFloat("charge_drain_per_m", settings.chargeDrainRate() ?: 0.2083f)
            putFloat("charge_per_rep", settings.repCharge() ?: 2.777f)
            putInt("max_reps_per_d", settings.maxReps() ?: 50)
            putInt("target_reps_per_d", settings.targetReps() ?: 36)
            putString("muscle_formula",settings.formula() ?: "8.7237 * (pq_reps ^ 0.5)")
            putInt("atrophy_delay_d", settings.atrophy().delayDays() ?: 3)
            putInt("atrophy_pq_reps_per_d", settings.atrophy().repsPerDay() ?: 8)
            putInt("challenge_ttl_m", settings.challenge().ttlMinutes() ?: 180)

            val epsLevels = settings.levels()
            // If the new list is shorter, older higher-index keys remain, but levelForValue and
            // levelEnd never read past this count.
            putInt("pq_levels_count", epsLevels?.size() ?: 0)
            epsLevels?.forEachIndexed { index, member ->
                val epsLevel = member?.asJsonObject
                putString(String.format("pq_level_%d_title", index, Locale.US),
                    epsLevel.getTitle())
                putString(String.format("pq_level_%d_id", index, Locale.US),
                    epsLevel.id)
                putInt(String.format("pq_level_%d_muscle", index, Locale.US),
                    epsLevel.muscle() ?: 0)
            }

            val challenges = settingsObject.challenges()
            val saboteurBusterChallengeLevels = challenges.saboteurBuster.levels()
            val sagePowersChallengeLevels = challenges.sagePowers.levels()
            // A missing array yields null, and putString with null removes the key, so the
            // matching getter then returns null.
            putString("saboteur_buster_levels", saboteurBusterChallengeLevels?.toString())
            putString("sage_powers_levels", sagePowersChallengeLevels?.toString())

            putInt("self_command_challenges_count", settingsObject.selfCommand().challengesCount() ?: 9)
            putLong("last_sync_timestamp",System.currentTimeMillis())

            apply()
        }
    }

    val challengeTtlMinutes: Int
        get() = prefs.getInt("challenge_ttl_m", 180)

    val chargeDrainPerMinute: Float
        get() = prefs.getFloat("charge_drain_per_m", 0.2083f)

    val chargePerRep: Float
        get() = prefs.getFloat("charge_per_rep", 2.777f)

    val dailyMax: Int
        get() = prefs.getInt("max_reps_per_d", 50)

    /**
     * getString is typed nullable, so the default is repeated to keep the result non-null.
     */
    val muscleFormula: String
        get() = prefs.getString("muscle_formula", "8.7237 * (pq_reps ^ 0.5)") ?: "8.7237 * (pq_reps ^ 0.5)"

    val dailyTarget: Int
        get() = prefs.getInt("target_reps_per_d", 36)

    private val pqLevelsCount: Int
        get() = prefs.getInt("pq_levels_count", 0)

    fun getLevelMuscle(levelIndex: Int): Int {
        return prefs.getInt(String.format("pq_level_%d_muscle",levelIndex), 0)
    }

    /**
     * Scans from the top index down for the highest level whose muscle threshold is at most value;
     * thresholds 0, 10, 25 and value 12 give 1, while no match or no levels give 0.
     */
    fun levelForValue(value: Int): Int {
        val levelCount = pqLevelsCount
        return if (levelCount > 0) {
            (levelCount-1 downTo 0).firstOrNull { index ->
                getLevelMuscle(index) <= value
            } ?: 0
        } else 0
    }

    /**
     * Returns the next level's threshold, or the top level's own; with thresholds 0, 10, 25, value
     * 5 gives 10 and value 30 gives 25, and no match falls back to level 0's threshold, 0 when
     * nothing is stored.
     */
    fun levelEnd(value: Int): Int {
        val levelCount = pqLevelsCount
        return (
            if (levelCount>0)
                (levelCount-1 downTo 0).firstOrNull { index ->
                    getLevelMuscle(index) <= value
                }?.let{ index ->
                    if (index+1 == levelCount) {
                        getLevelMuscle(index)
                    } else {
                        getLevelMuscle(index+1)
                    }
                }
            else null) ?: getLevelMuscle(0)
    }

    val saboteurLevels : JsonArray?
        get() {
            val jsonString = prefs.getString("saboteur_buster_levels", null)
            return jsonString?.let{ gson.fromJson(it, JsonArray::class.java)}
        }

    val powerLevels : JsonArray?
        get() {
            val jsonString = prefs.getString("sage_powers_levels", null)
            return jsonString?.let{ gson.fromJson(it, JsonArray::class.java)}
        }

    val requiredChallenges: Int
        get() = prefs.getInt("self_command_challenges_count", 9)

}
