/*
 * Specializes the base presenter for CommonView and adds a commonService field.
 */
package app.mvp

import app.api.RepositoryHolder
import app.mvp.view.CommonView
import com.trello.rxlifecycle.LifecycleProvider

/**
 *  展示层 MVP 模式中持有 commonService 的 Presenter
 */
class ServicePresenter(lifecycleProvider: LifecycleProvider<*>) :
    BasePresenter<CommonView>(lifecycleProvider = lifecycleProvider) {
    /**
     * This is assigned after construction, and reading it earlier throws.
     */
    lateinit var commonService: RepositoryHolder

}
