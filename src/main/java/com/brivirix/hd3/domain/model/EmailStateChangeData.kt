/*
 * Carries optional changes to an email's read state, categories and flag details, where a null
 * field means that field is not part of the change.
 */
package com.brivirix.hd3.domain.model

data class EmailStateChangeData(

    var flagRead : Boolean? = null,
    var categories :String? = null,
    var flagFavoriteComplete : Boolean? = null,

    var flagStartDate : Long? = null,
    var flagDueDate : Long? = null,
    var flagCompleteDate: Long? = null,

    var flagInfo : String? = null,

    var flagViewCompleteDate : Long? = null,
    var flagViewStartDate : Long? = null,
    var flagViewEndDate : Long? = null,
    var flagReminder: Long? = null,
    var flagReminderStatus : Int? = null,

    var flagSubject : String? = null,
    var flagType: String? = null,
    var flagged : Int? = null,

) {
    /**
     * Only read state, categories, favorite-complete and due date count, so an object setting just
     * a start date or subject returns false.
     */
    fun isChanged(): Boolean {
        return flagRead != null || categories != null || flagFavoriteComplete != null || flagDueDate != null
    }
}
