/*
 * Holds an account's company, contact, profile, role, menu and permission data in nullable mutable
 * fields, and is Serializable so the whole object can be stored or passed in serialized form.
 */
package com.zenvidex.proxyservice.login.bean

import com.zenvidex.proxyservice.utils.BooleanStringType
import java.io.Serializable

/**
 * The two verified flags default to BooleanStringType.FALSE.key instead of null, so an instance
 * built without them reads as unverified.
 */
data class AccountInfoBean(
    var companyCode: Long? = null,
    var companyId: Long? = null,
    var companyName: String? = null,
    var logo: String? = null,
    var email: String? = null,
    var emailIsVerified: String? = BooleanStringType.FALSE.key,
    var headImgUrl: String? = null,
    var menu: List<String>? = null,
    var mobile: String? = null,
    var mobileIsVerified: String? = BooleanStringType.FALSE.key,
    var name: String? = null,
    var userId: String? = null,
    var permissions: List<String>? = null,
    var roleId: Long? = null,
    var roleTitle: String? = null,
    var wechat: String? = null
) : Serializable
