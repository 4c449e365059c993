package com.eldedex.game.model

/** The login outcome for the game: state code 1 success, 2 cancel, 3 failure, and a message. */
class QGUserHolder {
    var stateCode: Int = 0
    var msg: String = ""
}
