package app.mvp.view

/**
 *  展示层 MVP 模式中的 View
 *
 */
interface CommonView : BaseView {

}
