/*
 * Applies a category change to a set of message ids. It builds one EmailAction marked
 * userChangeCategory, runs MessageActionInteractor on each id inside
 * domainFactory.executeTranslation, and then sends one notifyChangeAll.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.model.EmailAction
import com.brivirix.hd3.domain.model.MessageActionOption
import com.brivirix.hd3.domain.model.virtual.Category

suspend operator fun ChangeCategoryInteractor.invoke(
    messages: Set<Long>,
    categories: List<Category>,
    option: MessageActionOption
) {
    if (messages.isEmpty()) return

    val interactor = MessageActionInteractor(domainFactory, batchAppChangeNotifier)
    // CategoryEntity turns the category ids into an index string. An empty list skips that call
    // and passes an empty string instead.
    val categoryIndex = if (categories.isNotEmpty()) {
        CategoryEntity.getCategoryIndexesById(categories.map { it.id })
    } else {
        ""
    }
    val action = EmailAction(
        categories = categoryIndex,
        userChangeCategory = true
    )

    val messagesBatch = messages.chunked(50)

    domainFactory.executeTranslation {
        messagesBatch.forEach { chunkMsgs ->
            chunkMsgs.forEach {
                interactor(it, action, option)
            }
        }
    }

    batchAppChangeNotifier.notifyChangeAll()
}
