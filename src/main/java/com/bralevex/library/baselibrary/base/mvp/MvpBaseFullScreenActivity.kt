package com.bralevex.library.baselibrary.base.mvp

import android.os.Bundle
import com.bralevex.arch.mvp.BasePresenter
import com.bralevex.arch.mvp.CreatePresenter
import com.bralevex.arch.mvp.MvpView
import com.bralevex.library.baselibrary.base.BaseFullScreenActivity

/**
 * MVP screen: the presenter named by the class's [CreatePresenter] is created and attached to
 * this screen (which implements V) before initData runs, and detached when the screen is destroyed.
 */
abstract class MvpBaseFullScreenActivity<V : MvpView, P : BasePresenter<V>> : BaseFullScreenActivity() {

    /** Null when the class carries no @CreatePresenter. */
    var presenter: P? = null
        private set

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so the presenter is attached when initData and initView
        // run. The annotated class needs a no-argument constructor, or newInstance throws.
        presenter = javaClass.getAnnotation(CreatePresenter::class.java)?.let {
            (it.presenter.java.getDeclaredConstructor().newInstance() as P).apply { attachView(this@MvpBaseFullScreenActivity as V) }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Detached before destruction so late callbacks see a null view.
        presenter?.detachView()
        super.onDestroy()
    }
}
