package com.zenvidex.proxyservice.base.util

/**
 * 仓库持有的工具对象（RepositoryHolderImpl.repository）；目前没有成员被调用。
 */
class BaseUtils
