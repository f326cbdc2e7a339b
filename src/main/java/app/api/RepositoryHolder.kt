/*
 * Collects the relative endpoint paths of the backend services as compile-time string constants on
 * an interface's companion object, so callers reach them as RepositoryHolder.name without any
 * instance. The interface has no members of its own. Full endpoint paths combine a service prefix,
 * a version segment and the resource. The bare service prefixes further down are the roots those
 * endpoints share. Every path starts with web/ and no leading slash, so under standard URL
 * resolution a base URL must end with a slash or its last segment is replaced.
 */
package app.api

/**
 *  服务接口路径常量
 */
interface RepositoryHolder {

    /**
     * Each value is a const val, so it can be used wherever a constant expression is required,
     * such as annotation arguments.
     */
    companion object {
        /**
         * 下列常量存储接口 且经过url拼接
         */

        //库存-库存商品列表
        const val inventoryInfoListPath = "web/inventory-srv/v0/logic/inventoryInfoList"

        //商品搜索-添加商品-库存商品列表
        const val inventoryInfoPath = "web/inventory-srv/v0/logic/inventoryInfo"

        //获取商品库存信息
        const val inventoryOrderListPath = "web/inventory-srv/v0/logic/inventoryOrderList"

        //获取STS临时账号
        const val assumeRolePath = "web/alioss-srv/v1/sts/AssumeRole"

        //订单列表
        const val orderListPath = "web/order-srv/v1/Order/List"

        //添加到购物车
        const val saveGoodsPath = "web/order-srv/v1/Cart/SaveGoods"
        //删除/清空购物车
        const val deleteGoodsPath = "web/order-srv/v1/Cart/DeleteGoods"

        //商品全名列表
        const val hxbGetGoodsPath = "web/goodslib-srv/v1/goodslib/hxbgetgoods"

        //备注历史记录
        const val remarkHistoryPath = "web/order-srv/v1/Common/RemarkHistory"

        //获取购物车中指定的商品id集合
        const val goodsInCartPath = "web/order-srv/v1/Common/GoodsInCart"
        //获取购物车内相应商品列表
        const val goodsListInCartPath = "web/order-srv/v1/Common/GoodsListInCart"

        //行业
        const val industryListPath = "web/config-srv/v0/industry/list"

        //地址
        const val districtListPath = "web/config-srv/v0/district/list"

        //系统设置 - 小数定位
        const val system_price_decimal = "web/config-srv/v0/company/system-price-decimal"
        /**
         * Uses the same company config prefix as the price-decimal path above, differing only in
         * the final segment.
         */
        const val system_quantity_decimal = "web/config-srv/v0/company/system-quantity-decimal"
        //订单类型
        const val offerTypesPath = "web/ucenter-srv/v0/client/offerTypes"

        //服务上面的相对地址 拼装到BaseURL
        //配置服务
        const val configServicePath = "web/config-srv/"
        //商品服务
        const val goodsServicePath = "web/goods-srv/"
        //订单服务
        const val orderServicePath = "web/order-srv/"
        //商品库服务
        const val goodslibServicePath = "web/goodslib-srv/"
        //用户中心服务
        const val ucenterServicePath = "web/ucenter-srv/"
        //阿里OSS
        const val aliossServicePath = "web/alioss-srv/"
        //库存
        const val inventoryServicePath = "web/inventory-srv/"
        //消息
        const val messageServicePath = "web/message-srv/"
        //打印日志
        const val printServicePath = "web/print-srv/"
        //上报设备信息
        const val saveDevicePath = "web/message-srv/v0/push/saveDevice"
        /**
         * Holds a {type} placeholder segment, so this path is incomplete until that segment is
         * filled in by the caller.
         */
        const val deviceUsagePath = "web/print-srv/v0/print/deviceUsage/{type}"

        //mock服务器地址
        const val mockBaseUrl = "http://mock.vendor.example/mock/5d8ad3d89ca3b467346a8a88/xstore-ucenter/"

        /**
         * Shares the inventory-srv v0 logic prefix with the inventory paths at the top, although
         * it is declared last.
         */
        const val goodsTotalListPath = "web/inventory-srv/v0/logic/goodsTotalList"
    }
}
