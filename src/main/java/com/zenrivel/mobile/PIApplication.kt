/*
 * Builds the app's dependency graph once per process and then prepares notifications and error
 * reporting. In onCreate, Koin is started with a single module: shared instances for user
 * preferences, app settings and the data provider, a per-use JsonConverter, and a definition for
 * each view model. Screens resolve these later, passing any constructor arguments as positional
 * parameters. After Koin, three low-importance notification channels are created on Android 8.0
 * and later, and finally Sentry is initialised and tagged with an environment.
 */
package com.zenrivel.mobile

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import app.dataprovider.JsonConverter
import app.dataprovider.PIDataProvider
import app.data.provider.getTitle as audioTitle
import app.data.provider.id
import app.settings.AppSettings
import app.userprefs.UserPrefs
import com.zenrivel.mobile.ui.viewmodels.AppLaunchViewModel
import com.zenrivel.mobile.ui.viewmodels.AudioGymViewModel
import com.zenrivel.mobile.ui.viewmodels.EmailCheckViewModel
import com.zenrivel.mobile.ui.viewmodels.EmptyViewModel
import com.zenrivel.mobile.ui.viewmodels.HistoryScreen
import com.zenrivel.mobile.ui.viewmodels.MainViewModel
import com.zenrivel.mobile.ui.viewmodels.ModuleComponentViewModel
import com.zenrivel.mobile.ui.viewmodels.ModuleProgressesViewModel
import com.zenrivel.mobile.ui.viewmodels.ModuleStepSummaryViewModel
import com.zenrivel.mobile.ui.viewmodels.ModuleStepViewModel
import com.zenrivel.mobile.ui.viewmodels.ModuleViewModel
import com.zenrivel.mobile.ui.viewmodels.ModulesViewModel
import com.zenrivel.mobile.ui.viewmodels.NewModuleViewModel
import com.zenrivel.mobile.ui.viewmodels.PIAutoCloseViewModel
import com.zenrivel.mobile.ui.viewmodels.SaboteursAssessmentViewModel
import com.zenrivel.mobile.ui.viewmodels.SettingsViewModel
import com.zenrivel.mobile.ui.viewmodels.SignInViewModel
import com.zenrivel.mobile.ui.viewmodels.TermsAcceptanceViewModel
import com.zenrivel.mobile.ui.viewmodels.WelcomeViewModel
import com.zenrivel.mobile.ui.viewmodels.WorksheetPdfViewModel
import com.zenrivel.mobile.ui.social.ClientViewModel
import com.zenrivel.mobile.ui.social.CommunityTabViewModel
import com.zenrivel.mobile.ui.social.DefaultFeedViewModel
import com.zenrivel.mobile.ui.social.ExploreViewModel
import com.zenrivel.mobile.ui.social.FeedViewModel
import com.zenrivel.mobile.ui.social.NewFeedViewModel
import com.zenrivel.mobile.ui.social.FollowingGroupsViewModel as FollowingGroupsFragment
import com.zenrivel.mobile.ui.social.GroupFeedViewModel
import com.zenrivel.mobile.ui.social.GroupsViewModel
import com.zenrivel.mobile.ui.social.NotificationViewModel
import com.zenrivel.mobile.ui.social.PIUserViewModel
import com.zenrivel.mobile.ui.social.PostViewModel
import com.zenrivel.mobile.ui.social.PostsFeedViewModel
import com.zenrivel.mobile.ui.social.SeenNotificationViewModel
import com.zenrivel.mobile.ui.social.SinglePostViewModel
import com.zenrivel.mobile.ui.social.UserFeedViewModel
import com.zenrivel.mobile.ui.social.UserFollowFragment
import com.zenrivel.mobile.viewmodels.AllDaysViewModel
import com.zenrivel.mobile.viewmodels.ChallengeMediaViewModel
import com.zenrivel.mobile.viewmodels.CoachSettingsViewModel
import com.zenrivel.mobile.viewmodels.DayStoreHolder
import com.zenrivel.mobile.viewmodels.DaySelectionViewModel
import com.zenrivel.mobile.viewmodels.DayViewModel
import com.zenrivel.mobile.viewmodels.EndOfWeekDaysViewModel
import com.zenrivel.mobile.viewmodels.FODMediaViewModel
import com.zenrivel.mobile.viewmodels.GoalsViewModel
import com.zenrivel.mobile.viewmodels.GymAudioViewModel
import com.zenrivel.mobile.viewmodels.HighlightedItemsViewModel
import com.zenrivel.mobile.viewmodels.LoginViewModel
import com.zenrivel.mobile.viewmodels.ModuleAudioViewModel
import com.zenrivel.mobile.viewmodels.PQStatusViewModel
import com.zenrivel.mobile.viewmodels.PlotViewModel
import com.zenrivel.mobile.viewmodels.ReflectionsViewModel
import com.zenrivel.mobile.viewmodels.SagesViewModel
import com.zenrivel.mobile.viewmodels.ToolAudioViewModel
import com.zenrivel.mobile.viewmodels.UserSaboteurViewModel
import com.zenrivel.mobile.viewmodels.UserSaboteursViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Android creates this object once per process, before any activity or service. That makes
 * onCreate the place where the graph is built before any screen asks Koin for a view model.
 */
class PIApplication : Application() {

    override fun onCreate() {
        // super.onCreate must run first so the Application is fully initialised before it is
        // handed to Koin as the Android context.
        super.onCreate()

        // Koin keeps one global application, so this block must run only once per process.
        // Definitions are registered here but not instantiated until something resolves them.
        startKoin{
            // Registering the Application here lets definitions call androidContext(), as the
            // PIDataProvider definition does, instead of capturing the application instance.
            androidContext(this@PIApplication)
            modules(module {
                // single creates the instance lazily on first resolution, then returns that same
                // object to every caller for the life of the process.
                single { UserPrefs(this@PIApplication) }

                // AppSettings has its own getInstance accessor. Koin only caches whatever that
                // call returns the first time it is resolved.
                single { AppSettings.getInstance(this@PIApplication) }

                // Resolvable without parameters; the version name is sent with every request.
                single { PIDataProvider(androidContext(), "and-2.4.2.189") }

                // factory builds a new JsonConverter on every resolution. The callback has no
                // default, so callers must supply it through parametersOf; resolving without it
                // fails while the parameters are destructured.
                factory { (itemSelectCallback: (Any?) -> Unit) -> JsonConverter(this@PIApplication, itemSelectCallback) }

                // this@PIApplication gives these view models an application-scoped context.
                viewModel { WelcomeViewModel(this@PIApplication) }
                // Definitions with no parameter list take no arguments. Each view model's lifetime
                // follows the owner that requests it, not the Koin module.
                viewModel { MainViewModel() }
                viewModel { AudioGymViewModel() }
                viewModel { PostViewModel(this@PIApplication) }
                viewModel { ExploreViewModel() }
                viewModel { FollowingGroupsFragment() }
                viewModel { SeenNotificationViewModel() }
                // Destructured parameters are matched by position and cast to the declared types,
                // so parametersOf must supply exactly one String here.
                viewModel { (user_ref: String) -> UserFeedViewModel(user_ref) }
                viewModel { NotificationViewModel() }
                viewModel { GroupsViewModel() }
                viewModel { NewFeedViewModel() }
                viewModel { DefaultFeedViewModel() }
                viewModel { UserFollowFragment() }
                viewModel { CommunityTabViewModel() }
                // The second parameter is String? and may be passed as null. The first must be a
                // non-null module reference.
                viewModel { (moduleRef: String, userRef: String?) -> ModuleViewModel(moduleRef, userRef) }
                // A progresses list passed in is shown at once, before the progresses are loaded.
                viewModel { (moduleId: String, progresses: JsonArray?) -> ModuleProgressesViewModel(moduleId, progresses) }
                viewModel { NewModuleViewModel() }
                viewModel { EmptyViewModel() }
                viewModel { WorksheetPdfViewModel() }

                viewModel { SettingsViewModel(this@PIApplication) }

                viewModel { SaboteursAssessmentViewModel() }

                viewModel { SignInViewModel() }
                viewModel { EmailCheckViewModel() }

                viewModel { ModuleComponentViewModel() }
                viewModel { ModuleStepSummaryViewModel() }
                // The three strings are positional. Swapping moduleId, stepId or contextId at the
                // call site would not be caught by the type check.
                viewModel { (moduleId: String, stepId: String, contextId: String?) -> ModuleStepViewModel(moduleId, stepId, contextId) }
                viewModel { ModulesViewModel() }

                viewModel { HistoryScreen() }

                viewModel { PostsFeedViewModel() }
                viewModel { ClientViewModel() }
                viewModel { FeedViewModel() }
                viewModel { PIUserViewModel() }
                // it[0] reads the first parameter without naming it, and its type is taken from
                // the constructor. Resolving with no parameters fails here rather than creating a
                // post view model with no post.
                viewModel { SinglePostViewModel(it[0]) }
                viewModel { GroupFeedViewModel(it[0]) }

                // Each media view model receives the Application, the launching Intent and the
                // strings, in this order. The Intent comes from the caller because Koin has no
                // access to the activity.
                viewModel { (original_url:String, course_name:String, intent: Intent) ->
                    FODMediaViewModel(this@PIApplication, original_url, course_name, intent)
                }
                // Four positional parameters. Only session_id may be null, and the Intent must be
                // the fourth value passed.
                viewModel {
                    (power_name: String, tool_id: String, session_id: String?, intent: Intent) ->
                    ToolAudioViewModel(this@PIApplication, power_name, tool_id, session_id, intent)
                }
                // Same ordering rule as the media view models above: the item id, then the header,
                // then the Intent.
                viewModel { (gym_item_id:String, header:String, intent: Intent) ->
                    GymAudioViewModel(this@PIApplication, gym_item_id, header, intent)
                }
                // A step object without an id throws here, so resolving this view model fails instead of
                // fetching a component of no step. The step's audio title is passed through as returned,
                // even when it is absent.
                viewModel { (module_id:String, step: JsonObject, component_id:String, progress_id: String?, intent: Intent) ->
                    ModuleAudioViewModel(this@PIApplication, module_id, step.id ?: throw RuntimeException(), component_id, progress_id, step.audioTitle(), intent)
                }

                viewModel { PIAutoCloseViewModel() }

                viewModel { PQStatusViewModel() }
                viewModel { DaySelectionViewModel() }
                viewModel { DayViewModel() }
                // Both URL strings have the same type, so passing them in the wrong order still
                // resolves but gives the view model swapped URLs.
                viewModel { (original_url:String, module_assets_url:String, intent: Intent) ->
                    ChallengeMediaViewModel(this@PIApplication, original_url, module_assets_url, intent)
                }

                // The module title comes first and the version title second. Both are non-null
                // Strings, so their order is not checked.
                viewModel { (module_title:String, version_title: String) -> ReflectionsViewModel(module_title, version_title) }
                viewModel { DayStoreHolder() }
                viewModel { AllDaysViewModel() }
                viewModel { EndOfWeekDaysViewModel() }
                viewModel { PlotViewModel() }

                viewModel { UserSaboteursViewModel()}
                viewModel { SagesViewModel()}
                viewModel { HighlightedItemsViewModel()}
                viewModel { GoalsViewModel()}
                // The single name argument is required. Resolving without parametersOf(name)
                // fails.
                viewModel { (name: String) -> UserSaboteurViewModel(name)}
                viewModel { CoachSettingsViewModel()}

                viewModel { LoginViewModel()}
                viewModel { TermsAcceptanceViewModel() }

                viewModel { AppLaunchViewModel() }
            })
        }

        // Notification channels exist only on API 26 and later. Below that, this block is skipped
        // and notifications are posted without a channel.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // getSystemService returns Any, so the first use below casts it. After that cast,
            // Kotlin smart-casts the later calls to NotificationManager.
            val notificationService = getSystemService(Context.NOTIFICATION_SERVICE)
            // IMPORTANCE_LOW shows notifications without sound. Notifications are routed by the
            // channel id string, which must match the first argument here exactly.
            val channel1 = NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_LOW)
            (notificationService as NotificationManager).createNotificationChannel(channel1)
            // Creating a channel whose id already exists on each launch does not reset it. The
            // system keeps the user's settings, including importance, for that id.
            val channel2 = NotificationChannel("daily_focus", "Daily Focus", NotificationManager.IMPORTANCE_LOW)
            notificationService.createNotificationChannel(channel2)
            val channel3 = NotificationChannel("community", "Community", NotificationManager.IMPORTANCE_LOW)
            notificationService.createNotificationChannel(channel3)
        }
        // Sentry starts only after Koin and the channels are set up, so a failure earlier in
        // onCreate is not reported through this client.
        Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.example/2",
            AndroidSentryClientFactory(this))
        // getStoredClient returns the client created by init just above. The environment tag
        // applies to events sent after this assignment.
        val sentryClient = Sentry.getStoredClient()
        sentryClient.environment = "prod"
    }


}
