/*
 * Custom miniplayer widget that inflates its own layout and turns MiniPlayerPlayerState values
 * into a title, a subtitle, a button icon, a loading spinner or a block image. States enter
 * through setState and go into a LiveData. The observer that initMiniplayer registers renders
 * them, so nothing is drawn and no click is forwarded until initMiniplayer has run. deviceName and
 * actionButtonEnabled are only read when a state is rendered, so changing them has no effect until
 * the next state arrives. Every visibility change made through setVisibility is mirrored into the
 * isVisible LiveData.
 */
package com.melvero.mca.go.send2tv.view.miniplayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.widgets.images.LoadingView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.isCC
import com.melvero.mca.go.utils.StringUtils2
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.ViewUtils

class Send2TVMiniPlayerLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttribute: Int = 0): ConstraintLayout(context, attributeSet, defStyleAttribute) {
    
    private val clButton: ConstraintLayout
    private var clContent: ConstraintLayout
    private val ivButtonIcon: ImageView
    private val loadingView: LoadingView
    private var tvTitle: DecoratorTextView
    private var tvSubtitle: DecoratorTextView
    
    /**
     * Current state, read both by the observer and by the click listeners; it starts with the
     * Loading value posted in init.
     */
    private val mutableState: MutableLiveData<MiniPlayerPlayerState?> = MutableLiveData()
    
    private val isVisibleMutableLivedata: MutableLiveData<Boolean> = MutableLiveData()
    
    val isVisible: LiveData<Boolean> = isVisibleMutableLivedata
    
    /**
     * Only read by setButtonBackground, so it affects the Play and Pause rendering and nothing
     * else; when false the whole button is hidden.
     */
    var actionButtonEnabled = false
    /**
     * Inserted into the sending and reproducing subtitles; it stays empty until setDeviceName is
     * called.
     */
    private var deviceName: String = ""
    
    init {
        
        // The first delivered render is therefore the loading spinner, unless another state is
        // posted before delivery.
        mutableState.postValue(Loading())
        isVisibleMutableLivedata.postValue(visibility == VISIBLE)
        
        // attachToRoot is true, so the returned view is this layout and the lookups below find its
        // inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_send2tv_miniplayer, this, true)
        
        clButton = view.findViewById(R.id.cl_button)
        clContent = view.findViewById(R.id.cl_content)
        ivButtonIcon = view.findViewById(R.id.iv_button)
        loadingView = view.findViewById(R.id.loading)
        tvTitle = view.findViewById(R.id.tv_title)
        tvSubtitle = view.findViewById(R.id.tv_subtitle)
    }
    
    fun initMiniplayer(
            lifecycleOwner: LifecycleOwner,
            onClickButton: (MiniPlayerPlayerState) -> Unit,
            onClickTitle: (MiniPlayerPlayerState) -> Unit
    ) {
        
        // Clicks pass on the current state; while it is null the click does nothing.
        clButton.setOnClickListener {
            mutableState.value?.let { onClickButton(it) }
        }
        
        clContent.setOnClickListener {
            mutableState.value?.let { onClickTitle(it) }
        }
        
        // The observer is bound to the given lifecycle owner, and the title is applied for every
        // non-null state before the state-specific changes.
        mutableState.observe(lifecycleOwner, Observer {
            it?.apply {
                setMiniplayerTitle(miniplayerContent.title)
                // A state that is not one of these four only updates the title.
                when {
                    this is Play -> setPlayState()
                    this is Pause -> setStopState()
                    this is Loading -> setLoadingState()
                    this is PinRequest -> setPinRequestState(this.remoteType)
                }
            }
        })
        
    }
    
    fun setState(state: MiniPlayerPlayerState) {
        // postValue can be called from any thread and the render runs later on the main thread. If
        // several states are posted before delivery, only the last one is shown.
        mutableState.postValue(state)
    }
    
    /**
     * Without animation, the setVisibility override below also updates isVisible.
     */
    fun enable(showAnimation: Boolean = false) {
        if (showAnimation) {ViewAnimationUtils2.run { slideUpFadeIn(action = {}) }}
        else visibility = VISIBLE
    }
    
    fun disable() {
        ViewAnimationUtils2.fadeOutAndHide(this)
    }
    
    /**
     * This override keeps isVisible in step with every visibility change made through
     * setVisibility, whoever makes it.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        isVisibleMutableLivedata.postValue(visibility == VISIBLE)
    }
    
    fun setMiniplayerTitle(title: String) {
        tvTitle.text = title
    }
    
    /**
     * The button is shown without a background, with the spinner in place of the icon and the
     * block image. The subtitle is the sending text formatted with deviceName, in the disabled
     * colour.
     */
    private fun setLoadingState() {
        clButton.background = null
        ViewUtils.show(clButton)
        ViewUtils.hide(ivButtonIcon)
        ViewUtils.show(loadingView)
        ViewUtils.hide(findViewById<ImageView>(AppResources.ViewIds.iv_block))
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.s2tvDiscoverDisabledColor))
        val text = StringUtils2.format(ViewUtils.resourceString(this, R.string.s2tv_miniplayer_sending), deviceName)
        setSubtitle(text)
    }
    
    private fun setPlayState() {
        setIconAndSubtitle(R.drawable.ic_s2tv_play)
    }
    
    private fun setStopState() {
        setIconAndSubtitle(R.drawable.ic_s2tv_pause)
    }
    
    /**
     * The block image replaces the icon and the spinner, and the subtitle asks for the parental
     * PIN. It uses the accent colour only when the remote type isCC, otherwise the disabled
     * colour.
     */
    private fun setPinRequestState(remoteType: RemoteType) {
        ViewUtils.hide(ivButtonIcon)
        ViewUtils.show(findViewById<ImageView>(AppResources.ViewIds.iv_block))
        ViewUtils.show(clButton)
        clButton.background = null
        setSubtitle(ViewUtils.resourceString(this, R.string.s2tv_miniplayer_parental_pin))
        if(remoteType.isCC()){
            tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.accent))
        } else {
            tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.s2tvDiscoverDisabledColor))
        }
        ViewUtils.hide(loadingView)
    }
    
    /**
     * Play and Pause differ only in the drawable passed here; both show the reproducing text with
     * deviceName in the disabled colour.
     */
    private fun setIconAndSubtitle(@DrawableRes iconDrawable: Int) {
        setButtonBackground(iconDrawable)
        val textSubtitle = StringUtils2.format(ViewUtils.resourceString(this, R.string.s2tv_miniplayer_reproducing), deviceName)
        setSubtitle(textSubtitle)
        tvSubtitle.setTextColor(ContextCompat.getColor( context ,R.color.s2tvDiscoverDisabledColor))
    }
    
    /**
     * When the button is disabled, clButton is hidden as a whole and its icon and spinner are left
     * as they were.
     */
    private fun setButtonBackground(@DrawableRes drawableIcResource: Int) {
        ViewUtils.hide(findViewById<ImageView>(AppResources.ViewIds.iv_block))
        if (actionButtonEnabled) {
            clButton.background = clButton.resources.getDrawable(R.drawable.primary_button_shape_off_rounded, null)
            ViewUtils.show(clButton)
            ivButtonIcon.setImageDrawable(ivButtonIcon.resources.getDrawable(drawableIcResource, null))
            ViewUtils.show(ivButtonIcon)
            ViewUtils.hide(loadingView)
        } else ViewUtils.hide(clButton)
    }
    
    private fun setSubtitle(text: String) { tvSubtitle.text = text }
    
    /**
     * This only stores the name; the subtitle picks it up on the next rendered state.
     */
    fun setDeviceName(deviceName: String) {
        this.deviceName = deviceName
    }
}
