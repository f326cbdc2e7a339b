/*
 * Mutable role record whose fields are all nullable and default to null, so an absent value stays
 * distinct from zero or an empty string.
 */
package com.zenvidex.proxyservice.login.bean

data class RoleInfo(
    var agentId: Long? = null,
    var agentName: String? = null,
    var areaId: Long? = null,
    var agentAreaId: Long? = null,
    var agentTypeName: String? = null,
    var contact: String? = null,
    var mobile: String? = null,
    var address: String? = null,
    var username: String? = null,
    var name: String? = null,
    var isDefault: Long? = null,
    var isVerified: Long? = null,
    var role: Long? = null
)
