/*
 * Bridges Pigeon payment calls to AliPay. Each pay method hands a suspend block to withPay, which
 * runs it on the activity's lifecycle scope through launchSafe and replies with the PayResult's
 * isSuccess. Everything depends on the activity held by ActivityHolder.
 */
package alipay.api

import app.lifecycle2.lifecycleScopeOf
import app.util.launchSafe
import flutter.plugin.base.ActivityHolder
import pay.AliPay
import pay.PayResult
import pigeon.Messages

/**
 * 支付宝 Pigeon API 实现
 *
 * 调用 pay.AliPay 完成支付。
 */
class AlipayApiImpl : ActivityHolder(), Messages.Api {

    override fun isAlipayInstalled(result: Messages.Reply<Boolean>?) {
        // Without an attached activity the answer is false, and AliPay is never created.
        result?.reply(activity?.let { AliPay(it).isAlipayInstalled() } ?: false)
    }

    /**
     * If there is no activity or no lifecycle scope, this returns without touching result, so the
     * caller gets no reply at all.
     */
    private fun withPay(result: Messages.Reply<Boolean>?, block: suspend AliPay.() -> PayResult) {
        val activity = this.activity ?: return
        val scope = activity.lifecycleScopeOf() ?: return
        scope.launchSafe {
            val alipay = AliPay(activity)
            // The block runs with the new AliPay as receiver, so isAlipayInstalled, pay, paySafe
            // and payByQrCode inside the callers' lambdas resolve against it.
            val payResult = alipay.block()
            deliverResult(result, payResult)
        }
    }

    // ──────────── 通用支付接口实现 ────────────

    override fun payOrder(
        orderId: String,
        totalFee: Double,
        isGoods: Boolean,
        result: Messages.Reply<Boolean>?
    ) {
        // 已安装支付宝时直接拉起支付，否则改用扫码支付
        withPay(result) {
            if (isAlipayInstalled()) pay(orderId)
            else payByQrCode(orderId, totalFee, isGoods)
        }
    }

    override fun payGoods(
        goodsId: String,
        totalFee: Double,
        isGoods: Boolean,
        result: Messages.Reply<Boolean>?
    ) {
        // Calls paySafe directly, with no installed check here.
        withPay(result) { paySafe(goodsId, totalFee, isGoods) }
    }

    override fun payGoodsWithUrl(
        goodsId: String,
        totalFee: Double,
        isGoods: Boolean,
        url: String,
        result: Messages.Reply<Boolean>?
    ) {
        withPay(result) { paySafe(goodsId, totalFee, isGoods, url) }
    }

    override fun payOrderByQR(
        orderId: String,
        totalFee: Double,
        isGoods: Boolean,
        url: String,
        result: Messages.Reply<Boolean>?
    ) {
        withPay(result) { payByQrCode(orderId, totalFee, isGoods, url) }
    }

    override fun payOrderWithUrl(
        orderId: String,
        totalFee: Double,
        isGoods: Boolean,
        url: String,
        result: Messages.Reply<Boolean>?
    ) {
        withPay(result) {
            // Branches the same way as payOrder, but url is passed on both paths.
            if (isAlipayInstalled()) pay(orderId, url)
            else payByQrCode(orderId, totalFee, isGoods, url)
        }
    }

    /** 将支付结果回传给调用方，isSuccess 映射为 Boolean */
    private fun deliverResult(callback: Messages.Reply<Boolean>?, result: PayResult) {
        // With a null callback the result is dropped without notice.
        callback?.reply(result.isSuccess)
    }
}
