package app.ui.base.store

import app.api.AdCallbacks
import app.api.AnalyticsApi
import app.api.BackendApi
import app.api.BoolSource
import app.ui.base.BasePresenter

/**
 * Base Presenter that uses the APIs
 *
 * @param gamewayAPI request backend APIs
 * @param analyticsAPI send analytics
 * @param adsAPI ads callback
 */
abstract class GamewayPresenter<V : StoreView>(protected val gamewayAPI: BackendApi, protected val analyticsAPI: AnalyticsApi,
                                               protected val adsAPI: AdCallbacks,
                                               protected val networkConnectionsAPI: BoolSource) : BasePresenter<V>()
