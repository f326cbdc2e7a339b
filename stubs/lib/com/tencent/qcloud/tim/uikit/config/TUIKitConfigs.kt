/* Stand-in for TUIKit's configuration holders: the app sets them once at start. */
package com.tencent.qcloud.tim.uikit.config

import com.tencent.imsdk.TIMSdkConfig

class TUIKitConfigs {
    var sdkConfig: TIMSdkConfig? = null
        private set
    var customFaceConfig: CustomFaceConfig? = null
        private set
    var generalConfig: GeneralConfig? = null
        private set

    fun setSdkConfig(config: TIMSdkConfig) {
        sdkConfig = config
    }

    fun setCustomFaceConfig(config: CustomFaceConfig) {
        customFaceConfig = config
    }

    fun setGeneralConfig(config: GeneralConfig) {
        generalConfig = config
    }
}

/**
 * Both config classes are empty here, unlike TUIKit's, which carry settings.
 */
class CustomFaceConfig

class GeneralConfig
