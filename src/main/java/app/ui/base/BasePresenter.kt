package app.ui.base

/**
 * Presenter that has a view
 *
 * @param V view type
 * @see BaseView
 */
abstract class BasePresenter<V> {
    /**
     * Null while the view is not started, so callers must check it before use.
     */
    @JvmField var view: V? = null

}
