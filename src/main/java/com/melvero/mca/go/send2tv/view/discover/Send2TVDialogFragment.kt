/*
 * Shows a dialog that lists discovered Chromecast and set-top-box devices in two sections and
 * reports the pairing and playback state of the chosen device. onCreateView inflates the layout
 * and builds one section adapter per RemoteType. It also wires the back button, the disconnect
 * button and a swipe gesture so each one closes the dialog. onViewCreated then attaches one
 * observer per view to the view model's stateDevices LiveData, and each observer sets visibility,
 * text or an icon from the PairingStatus subtype. Picking a device or disconnecting is passed to
 * the view model before the dialog closes.
 */
package com.melvero.mca.go.send2tv.view.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.dialog.BaseDialogFragment
import com.melvero.mca.go.common.widgets.scrolls.GestureNestedScrollView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.send2tv.setDeviceIcon
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.view.pairer.Send2TVDisplayDevice
import com.melvero.mca.go.utils.StringUtils2
import com.melvero.mca.go.utils.ViewUtils
import org.koin.androidx.scope.currentScope
import org.koin.androidx.viewmodel.ext.android.getViewModel

class Send2TVDialogFragment : BaseDialogFragment() {

	companion object {
		fun newInstance() : Send2TVDialogFragment {
			return Send2TVDialogFragment()
		}

        internal val TAG = Send2TVDialogFragment::class.java.simpleName
    }

    // Koin scope taken at construction; the view model itself is resolved lazily from it
    private val scope = currentScope

    private val viewModel: Send2TVDialogViewModel by lazy {
        scope.getViewModel(this, Send2TVDialogViewModel::class, null, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_s2tv_discover, container, false)

		// One detector, whose callback closes the dialog, is used by both the root view's touch
		// listener and the scroll view below, so a gesture handled by either view reaches the same
		// callback.
		val gestureDetector = getGestureDetector { dismiss() }

		// Both sections filter the same discoveredDevices list by type: CHROMECAST devices go to
		// the chromecast section and STB devices to the graphene section.
		initializeSectionAdapter(view, R.id.s2tv_discover_chromecast, R.string.s2tv_discover_chromecast_section_title, RemoteType.CHROMECAST)
		initializeSectionAdapter(view, R.id.s2tv_discover_graphene, R.string.s2tv_discover_graphene_section_title, RemoteType.STB)

		view.findViewById<View>(R.id.fl_back).setOnClickListener { dismiss() }

		// The view model is told about the disconnect before the dialog closes. This may be the
		// first access to viewModel, which resolves it from the scope.
		view.findViewById<View>(R.id.tv_discover_disconnect).setOnClickListener {
            viewModel.onDisconnect()
			dismiss()
		}

		// The detector's result is returned as the listener's result, so the touch counts as
		// consumed only when the detector says it was.
		view.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

		view.findViewById<com.melvero.mca.go.common.widgets.scrolls.GestureNestedScrollView>(R.id.s2tv_discover_scroll).gestureDetector = gestureDetector

		return view
	}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

		// All observers below share this one LiveData and the fragment as lifecycle owner.
		// requireView() is safe here because onCreateView has already returned the view.
		val liveData = viewModel.stateDevices
		val lifecycleOwner = this

		val scrollView = this@Send2TVDialogFragment.requireView().findViewById<GestureNestedScrollView>(AppResources.ViewIds.s2tv_discover_scroll)
		liveData.observe(lifecycleOwner, ScrollVisibilityObserver(scrollView))

		val layoutItemSelected = this@Send2TVDialogFragment.requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.tv_discover_item_selected)
		liveData.observe(lifecycleOwner, ItemSelectedVisibilityObserver(layoutItemSelected))

		val icon = this@Send2TVDialogFragment.requireView().findViewById<ImageView>(AppResources.ViewIds.tv_device_icon)
		liveData.observe(lifecycleOwner, IconObserver(icon))

		val name = this@Send2TVDialogFragment.requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.tv_device_name)
		liveData.observe(lifecycleOwner, NameObserver(name))

		val check = this@Send2TVDialogFragment.requireView().findViewById<ImageView>(AppResources.ViewIds.tv_device_check)
		liveData.observe(lifecycleOwner, CheckVisibilityObserver(check))

		val disconnect = this@Send2TVDialogFragment.requireView().findViewById<Button>(AppResources.ViewIds.tv_discover_disconnect)
		liveData.observe(lifecycleOwner, DisconnectButtonVisibilityObserver(disconnect))

		val title = this@Send2TVDialogFragment.requireView().findViewById<DecoratorTextView>(AppResources.ViewIds.tv_discover_title)
		val titleObserver = TitleObserver(title)
		liveData.observe(lifecycleOwner, titleObserver)
		// The title also depends on whether the discovered list is empty, so any change to that
		// list re-runs the title observer with the current state value. That value may be null
		// before any state has been posted.
		viewModel.discoveredDevices.observe(lifecycleOwner, Observer { titleObserver.onChanged(liveData.value) })

	}

	/**
	 * If the layout has no view with this id, no adapter is set. The adapter gets the fragment
	 * lifecycle, the shared device list, a type filter, a callback that hides or shows the
	 * section, and a click action.
	 */
	private fun initializeSectionAdapter(view: View, @IdRes viewId: Int, @StringRes sectionTitle: Int, type: RemoteType) {

		val sectionLayout = view.findViewById<Send2TVDiscoverSectionLayout>(viewId)

		if (sectionLayout != null) {

			val lifecycle = lifecycle

			val discoveredDevices = viewModel.discoveredDevices

			// Captures the section's type, so the STB section, for example, accepts only devices
			// whose type is STB.
			val isDeviceTypeFun: (Send2TVDisplayDevice) -> Boolean = { it.type == type }

			// When the flag is true the whole section is hidden, so a section with no devices of
			// its type does not appear.
			val isEmptySectionFun: (Boolean) -> Unit = {

				if (it) {
					ViewUtils.hide(sectionLayout)
				} else {
					ViewUtils.show(sectionLayout)
				}
			}

			val doFun: (Send2TVDisplayDevice) -> Unit = {
                viewModel.onDeviceClicked(it)
				dismiss()
			}

			sectionLayout.setAdapter(Send2TVDiscoverAdapter(lifecycle, discoveredDevices, isDeviceTypeFun, isEmptySectionFun, doFun))

			sectionLayout.setSectionTitle(sectionTitle)

		}

	}

	/**
	 * Inner class because its fallback branch reads the fragment's viewModel and getString.
	 * Waiting, null and any unlisted state fall to that branch. The "no device" title appears only
	 * when the list is non-null and empty; a null list gives the generic discover title.
	 */
	internal inner class TitleObserver(val view: TextView) : Observer<PairingStatus> {

		override fun onChanged(pairingStatus: PairingStatus?) {

			view.text = when (pairingStatus) {
				is PairingView -> view.context.getString(R.string.s2tv_pairing_title)
				is Playing -> StringUtils2.format(view.context.getString(R.string.s2tv_paired_and_sending_title), pairingStatus.title)
				is PlayingUpdate -> StringUtils2.format(view.context.getString(R.string.s2tv_paired_and_sending_title), pairingStatus.title)
				is NotPlaying, is NotPlayingUpdate -> view.context.getString(R.string.s2tv_paired_title)
				else -> if (viewModel.discoveredDevices.value?.isEmpty() == true) getString(R.string.s2tv_discover_no_device_title) else getString(R.string.s2tv_discover_title)
			}

		}

	}

	/**
	 * Shown for the four playing and not-playing states; hidden for PairingView, Waiting and null.
	 */
	internal class DisconnectButtonVisibilityObserver(val view: View) : Observer<PairingStatus> {

		override fun onChanged(pairingStatus: PairingStatus?) {

			when (pairingStatus) {
				is Playing, is PlayingUpdate, is NotPlaying, is NotPlayingUpdate -> ViewUtils.show(view)
				else -> ViewUtils.hide(view)
			}

		}

	}

	/**
	 * Unlike the disconnect button, the check mark is shown only for Playing and NotPlaying, not
	 * for their Update variants.
	 */
	internal class CheckVisibilityObserver(val view: View) : Observer<PairingStatus> {

		override fun onChanged(pairingStatus: PairingStatus?) {

			when (pairingStatus) {
				is Playing, is NotPlaying -> ViewUtils.show(view)
				else -> ViewUtils.hide(view)
			}

		}

	}

	/**
	 * For Update states and all others the previous name stays in place, because that branch does
	 * nothing.
	 */
	internal class NameObserver(val view: TextView) : Observer<PairingStatus> {

		override fun onChanged(pairingStatus: PairingStatus?) {

			when (pairingStatus) {
				is PairingView -> view.text = pairingStatus.device.name
				is Playing -> view.text = pairingStatus.device.name
				is NotPlaying -> view.text = pairingStatus.device.name
				else -> {}
			}

		}

	}

	/**
	 * As with the name, the Update states keep whatever icon was set last.
	 */
	internal class IconObserver(val view: ImageView) : Observer<PairingStatus> {

		override fun onChanged(pairingStatus: PairingStatus?) {

			when (pairingStatus) {
				is PairingView -> view.setDeviceIcon(pairingStatus.device.type)
				is Playing -> view.setDeviceIcon(pairingStatus.device.type)
				is NotPlaying -> view.setDeviceIcon(pairingStatus.device.type)
				else -> {}
			}

		}

	}

	/**
	 * Shown for PairingView and every playing or not-playing state, and hidden otherwise.
	 */
	internal class ItemSelectedVisibilityObserver(val view: View) : Observer<PairingStatus> {

		override fun onChanged(pairingStatus: PairingStatus?) {

			when (pairingStatus) {
				is PairingView, is Playing, is NotPlaying, is PlayingUpdate, is NotPlayingUpdate -> ViewUtils.show(view)
				else -> ViewUtils.hide(view)
			}

		}

	}

	/**
	 * Only Waiting shows the device list. In every state where the selected-item panel is shown,
	 * the list is hidden, so the two panels never appear together in those states.
	 */
	internal class ScrollVisibilityObserver(val view: View) : Observer<PairingStatus> {

		override fun onChanged(pairingStatus: PairingStatus?) {

			when (pairingStatus) {
				is Waiting -> ViewUtils.show(view)
				else -> ViewUtils.hide(view)
			}

		}

	}
}
