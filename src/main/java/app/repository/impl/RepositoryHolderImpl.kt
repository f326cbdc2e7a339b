/*
 * Holds a BaseUtils repository; reading it before assignment throws.
 */
package app.repository.impl

import app.api.RepositoryHolder
import com.zenvidex.proxyservice.base.util.BaseUtils

class RepositoryHolderImpl : RepositoryHolder {
    lateinit var repository: BaseUtils

}
