/*
 * Holds one login session's state in a process-wide singleton, filled from JSON strings with Gson
 * and read back through builder methods. parseLoginData must run first: it sets the token and user
 * data, and parseBindData later writes its result into that same user object. The build methods
 * turn the stored user data into QGUserData and QGUserBindInfo objects for callers. clear resets
 * the per-user fields. authToken, agreement, initData, notices and the flags other than the
 * real-name ones keep their values.
 */
package com.eldedex.game.login2

import android.util.Log
import com.eldedex.game.GameConfig
import com.eldedex.game.bean.QGRoleInfo
import com.eldedex.game.bean.QGUserBindInfo
import com.eldedex.game.bean.QGUserData
import com.eldedex.game.http.bean.Agreement
import com.eldedex.game.http.bean.InitData
import com.eldedex.game.http.bean.LoginData
import com.eldedex.game.http.bean.NoticeBean
import com.eldedex.game.http.bean.UserCenterData
import com.eldedex.game.http.bean.UserData
import com.eldedex.game.innerbean.BindInfo
import com.google.gson.Gson

object SessionManager {

    var userData: UserData? = null
        private set
    var authToken: String? = null
        private set
    var tips: String? = null
    var tipsId = 0L

    var extraInfo: String = ""

    var agreement: Agreement? = null
    private var checkRealName = false
    var userCenterData: UserCenterData? = null
        private set
    var roleInfo: QGRoleInfo? = null
    var initData = InitData()
    var notices: List<NoticeBean> = emptyList()
    var appChannel: String = ""
    var realNameVerified = false
    var privacyAccepted = false

    /**
     * Returns false only when something in the try block throws, such as malformed JSON or a
     * failing listener. If Gson yields null, the earlier session fields stay as they were, yet the
     * open type is still saved and true is returned.
     */
    fun parseLoginData(dataStr: String, openType: String): Boolean {
        try {
            val data = Gson().fromJson(dataStr, LoginData::class.java)
            data?.let {
                authToken = it.authToken
                userData = it.userData
                tips = it.tips
                // A missing tipsId is stored as 0.
                tipsId = it.tipsId ?: 0L
                checkRealName = it.checkRealName
            }
            // The openType parameter is saved before the new-user check and whether or not parsing
            // produced data.
            LastLoginHolder.saveOpenType(openType)
            val ud = userData
            // Only for a new user: logs the uid, reports it to NewUserTracker and notifies the
            // configured login listener, if one is set.
            if (ud != null && ud.isNewUser) {
                val uid = ud.uid
                val uname = ud.username
                // This local hides the openType parameter, so the log and the report use the
                // user's own open type.
                val openType = ud.openType
                Log.d("GSDataManager", "new User:$uid $openType")
                NewUserTracker.report(uid, uname, openType.toString())
                if (GameConfig.getInstance().loginListener != null) {
                    GameConfig.getInstance().loginListener.succeed(uid, uname)
                }
            }
            return true
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseLoginData ${e.message}")
        }
        return false
    }

    /**
     * A null parse result still returns true and keeps the previous userCenterData.
     */
    fun parseUserCenterData(uc: String): Boolean {
        try {
            val ucd = Gson().fromJson(uc, UserCenterData::class.java)
            ucd?.let { userCenterData = it }
            return true
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseUserCenterData ${e.message}")
            return false
        }
    }

    /**
     * Does nothing when no user data is held yet. Parse failures are only logged, and the caller
     * gets no result.
     */
    fun parseBindData(ud: String) {
        try {
            val ui = Gson().fromJson(ud, BindInfo::class.java)
            ui?.let {
                userData?.bindInfo = it
            }
        } catch (e: Exception) { Log.w("GSDataManager", "parseBindData ${e.message}") }
    }

    /**
     * Setting userData to null is enough to make isLoggedIn false, even though authToken is left
     * unchanged.
     */
    fun clear() {
        userData = null
        tips = null
        userCenterData = null
        roleInfo = null
        tipsId = 0L
        checkRealName = false
        realNameVerified = false
    }

    val isLoggedIn: Boolean
        get() = userData != null && !authToken.isNullOrEmpty()


    /**
     * Returns null when no user is held. The QGUserData object is created before that check.
     */
    fun buildQGUserData(): QGUserData? {
        val qguser = QGUserData()
        val u = userData ?: return null
        qguser.uid = u.uid
        qguser.displayUid = u.displayUid
        qguser.userName = u.username
        qguser.token = u.token
        qguser.isGuest = u.isGuest
        qguser.isNewUser = u.isNewUser
        qguser.preReg = u.isPreRegister
        // Missing or "0" open type falls back to guest ("1") or default ("13")
        qguser.openType = if (u.openType.isNullOrEmpty() || u.openType == "0")
            if (u.isGuest) "1" else "13" else u.openType!!
        return qguser
    }

    /**
     * Never returns null. Each provider is copied only when its entry is present, so missing
     * providers keep the defaults of QGUserBindInfo. For the bd94hi entry only the bind flag is
     * copied, with no account name.
     */
    fun buildQGUserBindInfo(): QGUserBindInfo {
        val bindInfo = QGUserBindInfo()
        val ui = userData
        if (ui != null && ui.bindInfo != null) {
            val bi = ui.bindInfo!!
            bi.bindFB?.let {
                bindInfo.bindFacebook = it.isBind
                bindInfo.fbAccountName = it.otherAccountName
            }
            bi.bindGoogle?.let {
                bindInfo.bindGoogle = it.isBind
                bindInfo.googleAccountName = it.otherAccountName
            }
            bi.bindEmail?.let {
                bindInfo.bindEmail = it.isBind
                bindInfo.emailAccountName = it.otherAccountName
            }
            bi.bindVK?.let {
                bindInfo.bindVk = it.isBind
                bindInfo.vkAccountName = it.otherAccountName
            }
            bi.bindPlay?.let {
                bindInfo.bindPlay = it.isBind
                bindInfo.playAccountName = it.otherAccountName
            }
            bi.bindLine?.let {
                bindInfo.bindLine = it.isBind
                bindInfo.lineAccountName = it.otherAccountName
            }
            bi.bindTwitter?.let {
                bindInfo.bindTwitter = it.isBind
                bindInfo.twitterAccountName = it.otherAccountName
            }
            bi.bindNaver?.let {
                bindInfo.bindNaver = it.isBind
                bindInfo.naverAccountName = it.otherAccountName
            }
            bi.bd94hi?.let {
                bindInfo.bind94Hi = it.isBind
            }
            bi.bdTapTap?.let {
                bindInfo.bindTapTap = it.isBind
                bindInfo.tapTapAccountName = it.otherAccountName
            }
            bi.bdPPID?.let {
                bindInfo.bindPPID = it.isBind
                bindInfo.ppidAccountName = it.otherAccountName
            }
            bi.signApple?.let {
                bindInfo.bindApple = it.isBind
                bindInfo.appleAccountName = it.otherAccountName
            }
            bi.bdTiktok?.let {
                bindInfo.bindTikTok = it.isBind
                bindInfo.tiktokAccountName = it.otherAccountName
            }
            bi.bdKakao?.let {
                bindInfo.bindKaKao = it.isBind
                bindInfo.kakaoAccountName = it.otherAccountName
            }
        }
        val ud = userData
        // A null mobile leaves the phone fields at their defaults. An empty one sets bindPhone to
        // false and phoneNum to "". A non-empty one sets bindPhone to true and copies the number.
        ud?.mobile?.let { phone ->
            if (phone.isNotEmpty()) {
                bindInfo.bindPhone = true
            } else {
                bindInfo.bindPhone = false
            }
            bindInfo.phoneNum = if (phone.isNotEmpty()) phone else ""
        }

        return bindInfo
    }
}
