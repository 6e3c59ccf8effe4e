/*
 * Card row holder that uses only BaseGameHolder's view helpers.
 */
package app.home.holders

import android.view.View

open class CardHolder(itemView: View) : BaseGameHolder(itemView)
