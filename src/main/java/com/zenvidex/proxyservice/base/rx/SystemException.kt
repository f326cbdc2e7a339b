/*
 * Holds an error record's path, code, detail, id and status, all optional.
 */
package com.zenvidex.proxyservice.base.rx

data class SystemException(
        var path: String? = null,
        var code: Long? = null,
        var detail: String? = null,
        var id: String? = null,
        var status: String? = null

)
