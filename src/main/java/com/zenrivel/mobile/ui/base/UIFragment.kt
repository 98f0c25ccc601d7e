package com.zenrivel.mobile.ui.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent
import kotlin.reflect.KProperty

open class UIFragment: Fragment() {

    /**
     * A separate LifecycleOwner driven by this fragment's callbacks: ON_CREATE is sent from
     * onViewCreated, while ON_DESTROY is sent from onDestroyView and onDestroy.
     */
    protected val lifecycleDispatcher = LifecycleDispatcher()

    override fun onPause() {
        super.onPause()
        lifecycleDispatcher.dispatchPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleDispatcher.dispatchResume()
    }

    override fun onStart() {
        super.onStart()
        lifecycleDispatcher.dispatchStart()
    }

    override fun onStop() {
        super.onStop()
        lifecycleDispatcher.dispatchStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ON_CREATE is sent here, after the view exists, rather than from onCreate.
        lifecycleDispatcher.dispatchCreate()
    }

    override fun onDestroyView() {
        lifecycleDispatcher.dispatchDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleDispatcher.dispatchDestroy()
    }

    /**
     * Property delegate that caches a findViewById result. It returns null while the fragment has
     * no view or the id is absent, and because only non-null results are kept, it looks the view
     * up again on the next read.
     */
    class ViewHolder<T : View>(
        private val viewId: Int
    ) : LifecycleObserver {

        private var cachedView: T? = null

        operator fun getValue(thisRef: UIFragment, property: KProperty<*>): T? {
            if (cachedView == null) {
                // Registering ties the holder to the fragment's dispatcher, so ON_DESTROY clears
                // it; a holder already registered is not added again.
                thisRef.lifecycleDispatcher.lifecycle.addObserver(this)
                cachedView = thisRef.view?.findViewById(viewId)
            }
            return cachedView
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun reset(owner: LifecycleOwner) {
            // The next read then looks the view up again instead of returning a view from the old
            // layout, and registers the holder again.
            cachedView = null
            owner.lifecycle.removeObserver(this)
        }

    }

    
    class LifecycleDispatcher: LifecycleOwner {

        private val registry = LifecycleRegistry(this)
        
        override fun getLifecycle(): LifecycleRegistry = registry

        fun dispatchDestroy() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }

        fun dispatchPause() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }

        fun dispatchResume() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
        
        fun dispatchStart() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        fun dispatchStop() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

        fun dispatchCreate() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }
        
    }
    
}
