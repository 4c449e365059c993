package com.eldedex.game.bean

/** The game's role, as submitted with role data and pay. */
class QGRoleInfo {
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    var serverId: String = ""
    var serverName: String = ""
    var vipLevel: String = ""
}
