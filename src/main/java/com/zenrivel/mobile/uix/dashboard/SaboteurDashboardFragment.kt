/*
 * Dashboard that shows the judge, the top two saboteurs and the saboteur-buster progress, with
 * actions to refresh, view or change the assessment. Views are reached through ViewHolder
 * delegates and may be null, and three view models are injected with Koin. onViewCreated registers
 * observers on viewLifecycleOwner. The three loaders fill the profile cards, the sages map fills
 * the buster view, user profile data chooses which cards and click actions apply, and load state
 * swaps the refresh and refreshing indicators.
 */
package com.zenrivel.mobile.uix.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.zenrivel.mobile.confirmation.showConfirmation
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.saboteur.showSaboteursAssessmentResult
import com.zenrivel.mobile.ui.social.PIUserViewModel
import com.zenrivel.mobile.ui.widget.SaboteurProfileView
import com.zenrivel.mobile.ui.widget.SageView
import com.zenrivel.mobile.uix.saboteur.showSaboteurProfile
import com.zenrivel.mobile.uix.saboteur.startFindMyAssessment
import com.zenrivel.mobile.viewmodels.LoadState
import com.zenrivel.mobile.viewmodels.SagesViewModel
import com.zenrivel.mobile.viewmodels.UserSaboteursViewModel
import com.zenrivel.xmobile.R
import app.dataprovider.AudioItemHelpers
import app.dataprovider.saboteursSelectionDeadline
import app.data.provider.AudioItem
import org.koin.androidx.viewmodel.ext.android.viewModel

class SaboteurDashboardFragment : UIFragment() {

	/**
	 * Each holder is tied to a view id, and the properties below delegate to it; every use goes
	 * through ?. because the lookup can yield null.
	 */
	private val saboteurBusterHolder = ViewHolder<SageView>(R.id.saboteur_buster)
	private val judgeSaboteurHolder = ViewHolder<SaboteurProfileView>(R.id.judge_saboteur)
	private val firstSaboteurHolder = ViewHolder<SaboteurProfileView>(R.id.first_saboteur)
	private val secondSaboteurHolder = ViewHolder<SaboteurProfileView>(R.id.second_saboteur)
	private val showAssessmentHolder = ViewHolder<View>(R.id.show_assessment_result)

	private val refreshResultHolder = ViewHolder<AppCompatTextView>(R.id.refresh_result)
	private val refreshingResultHolder = ViewHolder<View>(R.id.refreshing_result)
	private val selectTopSaboteursHolder = ViewHolder<View>(R.id.select_top_saboteurs)


	private val saboteurBusterView by saboteurBusterHolder
	private val judgeSaboteurView by judgeSaboteurHolder
	private val firstSaboteurView by firstSaboteurHolder
	private val secondSaboteurView by secondSaboteurHolder
	private val showAssessmentView by showAssessmentHolder

	private val refreshResult by refreshResultHolder
	private val refreshingResult by refreshingResultHolder
	private val selectTopSaboteursAction by selectTopSaboteursHolder

	/**
	 * Resolved through Koin's viewModel() and scoped to this fragment.
	 */
	private val dashboardViewModel: UserSaboteursViewModel by viewModel()


	private val saboteurViewModel: SagesViewModel by viewModel()
	private val chargeViewModel: PIUserViewModel by viewModel()


	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_x_interceptor, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// EmptyClickListener ignores taps, so this card has no action of its own.
		saboteurBusterView?.setOnClickListener(EmptyClickListener)


		// Attaches an observer only when the card exists. Tying it to viewLifecycleOwner removes
		// the observer when the view is destroyed, and a new one is added when the view is
		// recreated.
		fun bindSaboteur(discoveryData: ResponseLiveData<AudioItem>, profileView: SaboteurProfileView?) {
			profileView?.also {
				discoveryData.observe(viewLifecycleOwner, SaboteurProfileObserver(it))
			}

		}

		bindSaboteur(dashboardViewModel.judgeLoader, judgeSaboteurView)
		bindSaboteur(dashboardViewModel.firstLoader, firstSaboteurView)
		bindSaboteur(dashboardViewModel.secondLoader, secondSaboteurView)


		saboteurBusterView?.setIconResource(
			R.drawable.ic_saboteur_buster,
			ImageView.ScaleType.FIT_CENTER
		)
		saboteurBusterView?.setVisibility(View.VISIBLE)
		saboteurBusterView?.setTitleWithIcon(R.string.saboteur_buster, false)
		// Only the "saboteur_buster" entry is used. A null result or a missing key leaves the view
		// as it was, and a null progress falls back to 0.
		saboteurViewModel.sages.observe(viewLifecycleOwner, object : Observer<Response<Map<String, AudioItem>>> {
			override fun onChanged(response: Response<Map<String, AudioItem>>) {
				val sages = response.result?.get("saboteur_buster")
				if (sages != null) {
					saboteurBusterView?.setLevelTitle(AudioItemHelpers.getLevelTitle(sages))

					saboteurBusterView?.setProgressAndValue(AudioItemHelpers.progressOf(sages) ?: 0.0f)

				}
			}
		})

		// The judge card always opens the "judge" profile, whatever the user's data.
		judgeSaboteurView?.setOnClickListener(object : OnClickListener {
			override fun onClick(view: View) {
				var context = this@SaboteurDashboardFragment.context
				if (context != null) {
					context.showSaboteurProfile("judge")

				}
			}
		})

		// Each emission resets visibility and listeners, so the click lambdas capture the latest
		// user. If both saboteur keys are present, the cards and full actions are shown. If they
		// are not and there is no assessment key, the action starts the assessment. Otherwise the
		// action opens the results.
		chargeViewModel.profileData.observe(viewLifecycleOwner, object : Observer<AudioItem> {
			override fun onChanged(user: AudioItem) {
				if (AudioItemHelpers.firstSaboteurKeyOf(user) != null
					&& AudioItemHelpers.secondSaboteurKeyOf(user) != null
				) {
					firstSaboteurView?.setVisibility(View.VISIBLE)
					secondSaboteurView?.setVisibility(View.VISIBLE)
					showAssessmentView?.setVisibility(View.VISIBLE)

					firstSaboteurView?.setOnClickListener(object : OnClickListener {
						override fun onClick(view: View) {
							// The key is read again from the captured user at click time and
							// null-checked before the profile is opened.
							val saboteurKey = AudioItemHelpers.firstSaboteurKeyOf(user)
							if (saboteurKey != null) {
								var context = this@SaboteurDashboardFragment.context
								if (context != null) {
									context.showSaboteurProfile(saboteurKey)
								}

							}
						}
					})
					secondSaboteurView?.setOnClickListener(object : OnClickListener {
						override fun onClick(view: View) {
							val saboteurKey = AudioItemHelpers.secondSaboteurKeyOf(user)
							if (saboteurKey != null) {
								var context = this@SaboteurDashboardFragment.context
								if (context != null) {
									context.showSaboteurProfile(saboteurKey)
								}

							}
						}
					})
					showAssessmentView?.setOnClickListener(object : OnClickListener {
						override fun onClick(view: View) {
							val activity = this@SaboteurDashboardFragment.activity
							if (activity != null) {
								// The flag pairs differ by path: (true, false) here, (false, true)
								// for a change before the deadline, and (true, true) when only an
								// assessment exists.
								activity.showSaboteursAssessmentResult(
									true, false
								)

							}
						}
					})
					refreshResult?.setOnClickListener(object : OnClickListener {
						override fun onClick(view: View) {
							// A reload drives stateData, whose observer below swaps the refresh
							// button for the refreshing indicator while the state is LOADING.
							dashboardViewModel.reload()
						}
					})
					selectTopSaboteursAction?.setOnClickListener(object : OnClickListener {
						override fun onClick(view: View) {
							val now = System.currentTimeMillis()

							// past the change time, ask for confirmation before changing the saboteurs
							if (now > user.saboteursSelectionDeadline()) {
								// The comparison is strict, so when now equals the deadline the
								// else branch opens the results directly without confirmation.
								parentFragmentManager.showConfirmation(
									"change_saboteur",
									getString(R.string.change_saboteurs_title),
									getString(R.string.change_saboteurs_description),
									getString(R.string.change_saboteurs_positive),
									getString(R.string.change_saboteurs_negative)
								)
							} else {
								var activity = this@SaboteurDashboardFragment.activity
								if (activity != null) {
									activity.showSaboteursAssessmentResult(false, true)
								}
							}

						}
					})


				} else {


					// No top-two keys and no assessment key: the cards and refresh are hidden, and
					// the action starts the assessment flow. The stateData observer also sets
					// refreshResult's visibility, so whichever of the two runs last decides it.
					if (AudioItemHelpers.assessmentKeyOf(user) == null) {
						firstSaboteurView?.setVisibility(View.GONE)
						secondSaboteurView?.setVisibility(View.GONE)
						showAssessmentView?.setVisibility(View.GONE)
						refreshResult?.setVisibility(View.GONE)
						selectTopSaboteursAction?.setOnClickListener(object : OnClickListener {
							override fun onClick(view: View) {
								val activity = this@SaboteurDashboardFragment.activity
								if (activity != null) {
									activity?.startFindMyAssessment(43567)
								}

							}
						})
					} else {
						// An assessment exists but the top two are missing: the same views are
						// hidden, and the action opens the results screen.
						firstSaboteurView?.setVisibility(View.GONE)
						secondSaboteurView?.setVisibility(View.GONE)
						showAssessmentView?.setVisibility(View.GONE)
						refreshResult?.setVisibility(View.GONE)
						selectTopSaboteursAction?.setOnClickListener(object : OnClickListener {
							override fun onClick(view: View) {
								val activity = this@SaboteurDashboardFragment.activity
								if (activity != null) {
									activity.showSaboteursAssessmentResult(true, true)
								}

							}
						})

					}
				}
			}

		});
		dashboardViewModel.stateData.observe(viewLifecycleOwner, object : Observer<LoadState?> {
			override fun onChanged(it: LoadState?) {
				// LOADING hides refresh and shows refreshing; any other state, including null,
				// does the reverse. INVISIBLE keeps the space so the layout does not shift.
				refreshResult?.setVisibility(
					if (it == LoadState.LOADING) View.INVISIBLE else View.VISIBLE
				)
				refreshingResult?.setVisibility(
					if (it != null && it == LoadState.LOADING) View.VISIBLE else View.INVISIBLE
				)
			}
		});


	}

	/**
	 * Binds one card. A non-null result fills the card and shows it, and a null result hides it
	 * with GONE.
	 */
	private class SaboteurProfileObserver(private val view: SaboteurProfileView) : Observer<Response<AudioItem>> {
		override fun onChanged(it: Response<AudioItem>) {
			var result = it.result
			if (result != null) {
				view.setSaboteur(result)
			}
			view.setVisibility(if (it.result != null) View.VISIBLE else View.GONE)
		}
	}

	/**
	 * A single shared no-op listener for taps that should do nothing.
	 */
	private object EmptyClickListener : View.OnClickListener {
		override fun onClick(view: View?) {
		}
	}
}
