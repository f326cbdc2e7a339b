package app.mvp.view

/**
 *  展示层 MVP 模式中的 View
 *
 */
interface BaseView {
    /**
     * @param detail 异常的详细信息
     */
    fun onError(msg: String = "", detail: String = "", code: Long = 0)

    /**
     * @param e     异常对象
     */
    fun onError(msg: String = "", e: Throwable?)

    /**
     * Called with no argument, it shows the indicator.
     */
    fun showLoading(show: Boolean = true)

    fun hideLoading()

}
