/*
 * Renders the coach settings screen from CoachSettingsViewModel.settingsLive. Each emitted
 * response switches between the content, loading and error views. Once a coach result has loaded,
 * the fragment fills in the coach's name and the data-sharing switch. The fragment is itself the
 * switch's listener, so user toggles go to setShareDataEnabled. The error view's retry calls
 * refresh, and the toolbar's navigation icon returns to the dashboard through the inherited
 * navigator.
 */
package com.zenrivel.mobile.uix.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.data.provider.fullName
import app.data.provider.isDataShared
import com.zenrivel.mobile.viewmodels.CoachSettingsViewModel
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class CoachSettingsFragment : SettingsBaseFragment(), CompoundButton.OnCheckedChangeListener {

  /**
   * Each view is read with safe calls, so an update below is skipped whenever its view is null.
   */
  private val toolbar by UIFragment.ViewHolder<Toolbar>(R.id.toolbar)
  private val settingsView by UIFragment.ViewHolder<View>(R.id.coach_settings)
  private val errorView by UIFragment.ViewHolder<PIErrorView>(R.id.error_view)
  private val loadingView by UIFragment.ViewHolder<View>(R.id.loading_view)
  private val coachFullNameView by UIFragment.ViewHolder<AppCompatTextView>(R.id.coach_full_name)
  private val shareDataSwitcher by UIFragment.ViewHolder<SwitchCompat>(R.id.share_data)

  private val coachViewModel: CoachSettingsViewModel by viewModel()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_coach_settings, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    toolbar?.setNavigationOnClickListener {
      navigateToDashboardSettings()
    }
    coachViewModel.settingsLive.observe(viewLifecycleOwner, Observer { response ->
      settingsView?.setVisibleIfHasData(response)
      loadingView?.setVisibleIfLoading(response)
      errorView?.bindErrorView(response)
      val coach = response.result
      // Fields are written only when a result exists and no load is running, so during a reload
      // the values already shown stay unchanged.
      if (coach != null && !response.isLoading) {
        coachFullNameView?.text = coach.fullName()
        // Detaching the listener first stops the programmatic isChecked change from reaching
        // onCheckedChanged, which would send the loaded value straight back to
        // setShareDataEnabled.
        shareDataSwitcher?.setOnCheckedChangeListener(null)
        shareDataSwitcher?.isChecked = coach.isDataShared()
        // Skips the thumb animation so the loaded state appears at once.
        shareDataSwitcher?.jumpDrawablesToCurrentState()
        shareDataSwitcher?.setOnCheckedChangeListener(this@CoachSettingsFragment)
      }
      // This runs on every emission, errors included, and disables the switch and dims it to 40%
      // opacity only while loading.
      shareDataSwitcher?.isEnabled = !response.isLoading
      shareDataSwitcher?.alpha = if (response.isLoading) 0.4f else 1f
    })
    errorView?.setOnRetry {
      coachViewModel.refresh()
    }
  }

  /**
   * Only fires while the listener is attached, which happens after the first successful load, so
   * only user toggles arrive here.
   */
  override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
    coachViewModel.setShareDataEnabled(isChecked)
  }

}
