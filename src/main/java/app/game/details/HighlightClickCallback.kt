package app.game.details

import app.callback.Callback
import com.belvania.data.model.app.HighlightViewModel

/**
 * The model argument is a HighlightViewModel that supplies the tracking event for every click.
 */
class HighlightClickCallback(presenter: GameDetailsPresenter, model: HighlightViewModel) : Callback<Any> {

    private var presenter: GameDetailsPresenter
    private var model: HighlightViewModel

    init {
        this.presenter = presenter
        this.model = model
    }

    override fun accept(data: Any?) {
        val position = (data as Number).toInt()
        // The item at the position must be a non-null HighlightViewModel, or the cast or !!
        // throws. The ad flag and link come from that item, while trackEvent comes from the
        // constructor model.
        val viewModel = presenter.getItem(position) as HighlightViewModel?
        presenter.handleClick(viewModel?.showAdOnClick!!, viewModel.clickLinkUrl, model.trackEvent)
    }

}
