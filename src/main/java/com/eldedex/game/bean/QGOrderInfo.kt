/*
 * Plain settable fields that pay copies into the /order/create request, each starting empty or at
 * zero.
 */
package com.eldedex.game.bean

/** The game's order for pay. */
class QGOrderInfo {
    var productOrderId: String = ""
    var goodsId: String = ""
    var orderSubject: String = ""
    var amount: Double = 0.0
    var suggestCurrency: String = ""
    var extrasParams: String = ""
}
