/*
 * Forwards a clicked horizontal item to the presenter's handleClick, passing its ad-on-click flag,
 * link URL and tracking event.
 */
package app.game.details

import app.callback.Callback
import com.belvania.data.model.app.HorizItemModel

class HorizItemClickCallback(presenter: GameDetailsPresenter) : Callback<Any> {

    private val presenter: GameDetailsPresenter = presenter

    override fun accept(value: Any?) {
        val item = value as HorizItemModel
        this.presenter.handleClick(item.showAdOnClick, item.clickLinkUrl, item.trackEvent)
    }

}
