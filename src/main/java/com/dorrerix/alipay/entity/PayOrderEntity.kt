package com.dorrerix.alipay.entity

/** The preorder the server created: the same entity as WeChat's. */
typealias PayOrderEntity = com.dorrerix.wechat.entity.PayOrderEntity
