/*
 * Wraps a list of ChatContentItem in a data class whose equality compares that list.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TBHistroy(
        var chat_record: List<ChatContentItem>
)  {


}
