package com.zenvidex.proxyservice.base.data.bus

/**
 * 退出登录eventbus
 */
class LoginOutEvent
