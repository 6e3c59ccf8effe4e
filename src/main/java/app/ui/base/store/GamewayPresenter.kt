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
abstract class GamewayPresenter<V : StoreView>(val gamewayAPI: BackendApi, val analyticsAPI: AnalyticsApi,
                                               val adsAPI: AdCallbacks,
                                               val networkConnectionsAPI: BoolSource) : BasePresenter<V>()
