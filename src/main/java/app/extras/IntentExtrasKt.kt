/*
 * Gives Intent and Bundle named, typed extension properties for passing values between screens.
 * Each property is bound by Kotlin property delegation to a helper object built from one string
 * key constant. Every read or assignment goes through that helper with its key, so callers never
 * handle the raw key strings. Where one value travels in both an Intent and a Bundle, the same key
 * constant is reused so the two sides match. The value types are strings, booleans, ints, longs,
 * string lists and Gson JsonObject values.
 */
package app.extras

import android.content.Intent
import android.os.Bundle
import com.google.gson.JsonObject

	/**
	 * Intent.postId and Bundle.postId further down both use this key, so changing this string
	 * moves the key for both containers at once.
	 */
	const val postIdKey: String = "extra_post_id"

	var Intent.postId: String? by IntentStringExtra(postIdKey)

	const val commentIdKey: String = "extra_comment_id"

	var Bundle.commentId: String? by BundleStringExtra(commentIdKey)

	/**
	 * Both the Intent and the Bundle groupId properties below are keyed by this constant.
	 */
	const val groupIdKey: String = "extra_group_id"

	var Intent.groupId: String? by IntentStringExtra(groupIdKey)

	var Bundle.groupId: String? by BundleStringExtra(groupIdKey)

	const val isLikedKey: String = "extra_is_liked"

	/**
	 * The type is a non-null Boolean, so when the key is absent the delegate has to answer with a
	 * fallback value of its own rather than null.
	 */
	var Bundle.isLiked: Boolean by BundleBooleanExtra(isLikedKey)

	const val communityActionKey: String = "extra_community_action"

	var Bundle.communityAction: String? by BundleStringExtra(communityActionKey)

	const val imageUrlsKey: String = "extra_image_urls"

	var Intent.imageUrls: ArrayList<String>? by IntentStringArrayListExtra(imageUrlsKey)

	const val positionKey: String = "extra_position"


	/**
	 * A nullable Int, unlike the non-null Bundle Boolean and Long properties, so an absent
	 * position can come back as null.
	 */
	var Intent.position: Int? by IntentIntExtra(positionKey)

	const val userIdKey: String = "extra_user_id"


	var Intent.userId: String? by IntentStringExtra(userIdKey)

	var Bundle.userId: String? by BundleStringExtra(userIdKey)

	const val userNameKey: String = "extra_user_name"

	var Intent.userName: String? by IntentStringExtra(userNameKey)

	const val groupNameKey: String = "extra_group_name"

	var Intent.groupName: String? by IntentStringExtra(groupNameKey)

	const val commentKey: String = "extra_comment"

	/**
	 * Carries a whole Gson JsonObject rather than just an id.
	 */
	var Bundle.comment: JsonObject? by BundleJsonObjectExtra(commentKey)

	const val postKey: String = "extra_post"

	var Intent.post: JsonObject? by IntentJsonObjectExtra(postKey)

	/**
	 * Reuses postIdKey, so a Bundle and an Intent carrying a post id both use the identical key
	 * "extra_post_id".
	 */
	var Bundle.postId: String? by BundleStringExtra(postIdKey)

	const val groupKey: String = "extra_group"

	var Intent.group: JsonObject? by IntentJsonObjectExtra(groupKey)

	const val youtubeIdKey: String = "extra_youtube_id"

	var Intent.youtubeId: String? by IntentStringExtra(youtubeIdKey)

	const val dayStringKey: String = "extra_day"

	var Intent.dayString: String? by IntentStringExtra(dayStringKey)

	var Bundle.dayString: String? by BundleStringExtra(dayStringKey)

	const val dayIdKey: String = "extra_day_id"

	var Intent.dayId: String? by IntentStringExtra(dayIdKey)

	var Bundle.dayId: String? by BundleStringExtra(dayIdKey)

	const val challengeIdKey: String = "extra_challenge_id"

	var Intent.challengeId: String? by IntentStringExtra(challengeIdKey)

	var Bundle.challengeId: String? by BundleStringExtra(challengeIdKey)

	const val gymItemIdKey: String = "extra_gym_item_id"

	var Intent.gymItemId: String? by IntentStringExtra(gymItemIdKey)

	const val headerKey: String = "extra_header"

	var Intent.header: String? by IntentStringExtra(headerKey)

	const val powerNameKey: String = "extra_power_name"

	var Intent.powerName: String? by IntentStringExtra(powerNameKey)

	const val toolIdKey: String = "extra_tool_id"

	var Intent.toolId: String? by IntentStringExtra(toolIdKey)

	const val subtitleKey: String = "extra_subtitle"

	var Intent.subtitle: String? by IntentStringExtra(subtitleKey)

	const val caughtUpDayKey: String = "extra_caught_up_day"

	var Intent.caughtUpDay: String? by IntentStringExtra(caughtUpDayKey)

	const val elementIdKey: String = "extra_element_id"

	var Intent.elementId: String? by IntentStringExtra(elementIdKey)

	const val moduleIdKey: String = "extra_module_id"

	var Bundle.moduleId: String? by BundleStringExtra(moduleIdKey)

	const val moduleKey: String = "extra_module"

	var Intent.module: JsonObject? by IntentJsonObjectExtra(moduleKey)

	const val progressIdKey: String = "extra_progress_id"

	var Intent.progressId: String? by IntentStringExtra(progressIdKey)

	const val progressKey: String = "extra_progress"

	/**
	 * progressKey and progressIntentKey below hold the same string "extra_progress", so the Bundle
	 * and Intent progressObject properties share one key; editing only one constant would split
	 * them.
	 */
	var Bundle.progressObject: JsonObject? by BundleJsonObjectExtra(progressKey)

	const val progressIntentKey: String = "extra_progress"

	var Intent.progressObject: JsonObject? by IntentJsonObjectExtra(progressIntentKey)

	const val modulesActionKey: String = "extra_modules_action"

	var Bundle.modulesAction: String? by BundleStringExtra(modulesActionKey)

	const val stepKey: String = "extra_step"

	var Intent.stepObject: JsonObject? by IntentJsonObjectExtra(stepKey)

	const val componentKey: String = "extra_component"

	var Intent.componentObject: JsonObject? by IntentJsonObjectExtra(componentKey)

	const val titleKey: String = "extra_title"

	var Bundle.title: String? by BundleStringExtra(titleKey)

	const val startTimeKey: String = "extra_start_time"

	/**
	 * A non-null Long, so a missing start time takes whatever fallback the delegate supplies.
	 */
	var Bundle.startTime: Long by BundleLongExtra(startTimeKey)

	const val unfinishedDayKey: String = "extra_unfinished_day"

	var Bundle.unfinishedDay: JsonObject? by BundleJsonObjectExtra(unfinishedDayKey)

	const val backgroundIdKey: String = "extra_background_id"

	/**
	 * Nullable Int, the same shape as Intent.position.
	 */
	var Intent.backgroundId: Int? by IntentIntExtra(backgroundIdKey)

	const val descriptionKey: String = "extra_description"

	var Bundle.description: String? by BundleStringExtra(descriptionKey)

	const val urlKey: String = "extra_url"

	var Bundle.url: String? by BundleStringExtra(urlKey)

	/**
	 * Both constants hold the same string "extra_saboteur_name", so either one names the same
	 * extra.
	 */
	const val saboteurNameIntentKey: String = "extra_saboteur_name"
	const val saboteurNameKey: String = "extra_saboteur_name"

	const val focusCompletedKey: String = "extra_focus_completed"

	var Bundle.isFocusCompleted: Boolean by BundleBooleanExtra(focusCompletedKey)

	var Intent.saboteurName: String? by IntentStringExtra(saboteurNameIntentKey)

	/**
	 * This key and the ones below are plain val rather than const val and have no "extra_" prefix,
	 * so they are matched as the bare strings shown.
	 */
	val backgroundUriKey: String = "background_uri"


	var Intent.backgroundUri: String? by IntentStringExtra(backgroundUriKey)

	val tagKey: String = "tag"


	var Bundle.tag: String? by BundleStringExtra(tagKey)

	val positiveBtnTextKey: String = "positive_btn_text"


	var Bundle.positiveBtnText: String? by BundleStringExtra(positiveBtnTextKey)

	val negativeBtnTextKey: String = "negative_btn_text"


	var Bundle.negativeBtnText: String? by BundleStringExtra(negativeBtnTextKey)
