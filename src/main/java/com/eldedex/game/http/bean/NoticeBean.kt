package com.eldedex.game.http.bean

/** A notice of the account server. */
class NoticeBean
