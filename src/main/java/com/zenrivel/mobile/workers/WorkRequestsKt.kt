/*
 * Builds and enqueues the WorkManager requests for this package's workers, and every request gets
 * the "PI" tag. One-time requests cover file downloads, log entries, avatar uploads and one-shot
 * user data or profile syncs. Periodic requests run the user data sync and media caching every
 * three hours by default. Unique names with REPLACE keep one live instance per name, and the
 * ensure functions check by tag for unfinished work before they enqueue again. Every request
 * except the log request requires a connected network.
 */
package com.zenrivel.mobile.workers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zenrivel.mobile.util.AppLog
import java.util.concurrent.TimeUnit

/**
 * The request is enqueued before the lookup by id, so the returned LiveData follows this one
 * request; it emits null while WorkManager has no info for that id.
 */
fun enqueueDownloadFile(
    context: Context,
    url: String,
    name: String
): LiveData<WorkInfo?> {
    val workManager = WorkManager.getInstance(context)
    return OneTimeWorkRequest.Builder(ModuleDownloadFileWorker::class.java)
        .addTag("PI")
        .setInputData(createDownloadData(url, name))
        .setConstraints(
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        )
        .build()
        .also { workManager.enqueue(it) }
        .run { workManager.getWorkInfoByIdLiveData(id) }
}

/**
 * Log requests have no network constraint, so they may run offline; the "PI" tag comes from
 * createOneTimeRequest.
 */
fun enqueuePQLogWorker(
    context: Context,
    count: Int,
    type: String,
    from: String?,
    date: String
) {
    val request = createOneTimeRequest(PQLogWorker::class.java)
        .setInputData(
            createPqLogData(
                count = count,
                type = type,
                from = from,
                date = date
            )
        )
        .build()
    WorkManager.getInstance(context).enqueue(request)
}

/**
 * This is not unique work, so each call adds another upload and earlier ones keep going.
 */
fun enqueueUploadAvatarWorker(context: Context, path: String, type: String) {
    val request = createOneTimeRequest(UploadAvatarWorker::class.java)
        .setInputData(createUploadData(path = path, type = type))
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()
    WorkManager.getInstance(context).enqueue(request)
}

/**
 * REPLACE cancels any existing "sync_user_data_periodic" work and starts a fresh three-hour
 * schedule, so a direct call resets the period; ensurePeriodicSyncUserDataWork calls this only
 * when no unfinished work is found.
 */
fun enqueuePeriodicSyncUserDataWork(context: Context): Operation {
    AppLog.verbose("PIWorkManager", "enqueuePeriodicSyncUserDataWork")
    val policy = ExistingPeriodicWorkPolicy.REPLACE

    return WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        "sync_user_data_periodic",
        policy,
        createPeriodicRequest(SyncUserDataWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .addTag("startup_sync")
            .addTag("sync_user_data_periodic")
            .build()
    )
}

/**
 * get() blocks the calling thread until WorkManager answers. The first unfinished info for the tag
 * is returned; periodic work goes back to ENQUEUED after each run, so it counts as unfinished
 * until it is cancelled. Only when none is found does this enqueue the work and return null.
 */
fun ensurePeriodicSyncUserDataWork(context: Context): WorkInfo? {
    AppLog.verbose("PIWorkManager", "ensurePeriodicSyncUserDataWork")
    return WorkManager.getInstance(context).getWorkInfosByTag("sync_user_data_periodic")
        .get()
        ?.firstOrNull { !it.state.isFinished }
        ?.also {
            AppLog.verbose("PIWorkManager", it.toString())
        }
        ?: run {
            enqueuePeriodicSyncUserDataWork(context)
            null
        }
}

/**
 * Same scheme as the user data sync, but under its own unique name and tag, so REPLACE here never
 * touches the sync work.
 */
fun enqueuePeriodicMediaContentCachingWork(context: Context): Operation {
    AppLog.verbose("PIWorkManager", "enqueuePeriodicMediaContentCachingWork")
    val policy = ExistingPeriodicWorkPolicy.REPLACE

    return WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        "media_content_caching_periodic",
        policy,
        createPeriodicRequest(OfflineMediaContentWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .addTag("sync_offline_content")
            .addTag("media_content_caching_periodic")
            .build()
    )
}

/**
 * Mirrors ensurePeriodicSyncUserDataWork for the caching work and blocks the caller the same way.
 */
fun ensurePeriodicMediaContentCachingWork(context: Context): WorkInfo? {
    AppLog.verbose("PIWorkManager", "ensurePeriodicMediaContentCachingWork")
    return WorkManager.getInstance(context).getWorkInfosByTag("media_content_caching_periodic")
        .get()
        ?.firstOrNull { !it.state.isFinished }
        ?.also { AppLog.verbose("PIWorkManager", it.toString()) }
        ?: run {
            enqueuePeriodicMediaContentCachingWork(context)
            null
        }
}

/**
 * Waits on the operation's result, so the call blocks until the cancel is recorded; if the
 * operation fails, get() throws instead of returning.
 */
fun cancelAllWorks(context: Context): Operation.State.SUCCESS {
    AppLog.verbose("PIWorkManager", "cancelAllWorks")
    return WorkManager.getInstance(context).cancelAllWork().result.get()
}

/**
 * Uses the same worker as the periodic sync under a separate unique name, so the two do not
 * replace each other and may both run. REPLACE cancels a pending or running one-shot sync.
 */
fun enqueueOneShotSyncUserDataWork(context: Context): Operation {
    val policy = ExistingWorkPolicy.REPLACE

    return WorkManager.getInstance(context).enqueueUniqueWork(
        "sync_user_data_one_shot",
        policy,
        createOneTimeRequest(SyncUserDataWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .addTag("sync_user_data_one_shot")
            .build()
    )
}

/**
 * REPLACE drops an earlier unfinished profile sync, so repeated calls collapse to the latest one.
 */
fun enqueueOneShotSyncUserProfileWork(context: Context): Operation {
    AppLog.verbose("PIWorkManager", "enqueueOneShotSyncUserProfileWork")
    val policy = ExistingWorkPolicy.REPLACE

    return WorkManager.getInstance(context).enqueueUniqueWork(
        "sync_user_profile_one_shot",
        policy,
        createOneTimeRequest(UserWorker::class.java)
            .addTag("sync_user_profile_one_shot")
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
    )
}

/**
 * Callers add their own constraints, input and extra tags on top of the shared "PI" tag.
 */
private fun  createOneTimeRequest(clazz: Class<out PIWorker>): OneTimeWorkRequest.Builder {
    return OneTimeWorkRequest.Builder(clazz)
        .addTag("PI")
}

/**
 * Defaults to a three-hour interval. WorkManager raises any interval below fifteen minutes to that
 * minimum.
 */
private fun createPeriodicRequest(
    clazz: Class<out PIWorker>,
    interval: Long = 3L,
    timeUnit: TimeUnit = TimeUnit.HOURS
): PeriodicWorkRequest.Builder {
    val request = PeriodicWorkRequest.Builder(clazz, interval, timeUnit)
        .addTag("PI")

    return request
}
