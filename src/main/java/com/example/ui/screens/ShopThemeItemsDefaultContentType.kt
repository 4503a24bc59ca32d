/*
 * A stateless singleton Function1, so every caller shares one instance.
 */
package com.example.ui.screens

/**
 * Ignores its argument and yields null for every item, including non-null ones.
 */
internal object ShopThemeItemsDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
