package com.eldedex.game.bean

/** A store product, as GoogleSkuListener hands it to the game. */
class GoogleSku
