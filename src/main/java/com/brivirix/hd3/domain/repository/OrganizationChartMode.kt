package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.OrganizationUserEntity
import com.rework.foundation.model.organizationchart.OrganizationDepartmentWithMetaData

/**
 * 조직도 인메모리 검색의 3가지 명시적 모드.
 *
 *  - [Browse]        : 펼쳐진 부서만 노출, 모든 부서/멤버 매칭.
 *  - [BrowsePicker]  : 펼쳐진 부서만 노출, 모든 부서/멤버 매칭. 동작은 [Browse]와 같지만 출처가 구분됨.
 *  - [Query]         : 검색 모드. query 가 포함된 부서/멤버만. query 가 비어 있지 않으면 모든 부서를 노출.
 */
sealed interface OrganizationChartMode {
    /**
     * Decides whether a department's own name matches; only Query can reject one.
     */
    fun match(department: OrganizationDepartmentWithMetaData): Boolean
    /**
     * Decides whether a department is shown at all, separately from whether it matches.
     */
    fun filter(department: OrganizationDepartmentWithMetaData): Boolean
    /**
     * departmentFullName lets a member match through the name of the department it belongs to.
     */
    fun match(user: OrganizationUserEntity, departmentFullName: List<String>): Boolean

    /**
     * 사용자가 능동적으로 검색을 입력했는지 여부. 호출부가 모드를 직접 보고 분기할 때 사용.
     * ([Query]에서만 true가 될 수 있다.)
     */
    val isQuery: Boolean

    /**
     * 펼쳐진 부서만 노출하고 모든 부서/멤버를 매칭한다.
     */
    object Browse : OrganizationChartMode {
        /**
         * An object, so Browse and BrowsePicker are told apart by identity even though they behave
         * the same.
         */
        override val isQuery: Boolean get() = false
        override fun match(department: OrganizationDepartmentWithMetaData): Boolean = true
        override fun filter(department: OrganizationDepartmentWithMetaData): Boolean = department.expanded
        override fun match(user: OrganizationUserEntity, departmentFullName: List<String>): Boolean = true
    }

    /**
     * browse 와 동일한 트리/매칭.
     *
     * [Browse] 와 분리하여 호출 출처를 식별 가능하게 함.
     */
    object BrowsePicker : OrganizationChartMode {
        override val isQuery: Boolean get() = false
        override fun match(department: OrganizationDepartmentWithMetaData): Boolean = true
        override fun filter(department: OrganizationDepartmentWithMetaData): Boolean = department.expanded
        override fun match(user: OrganizationUserEntity, departmentFullName: List<String>): Boolean = true
    }

    /**
     * 검색. 멤버 자체 매칭 또는 소속 부서 fullName 매칭 (대소문자 무시).
     */
    data class Query(val query: String) : OrganizationChartMode {
        /**
         * Computed once; query is a val and never changes.
         */
        private val isBlank: Boolean = query.isBlank()

        override val isQuery: Boolean get() = !isBlank

        /**
         * Does not check isBlank: contains("") is true, so an empty query matches any department
         * with at least one fullName entry. Example: "sales" matches ["HQ", "Sales Team"].
         */
        override fun match(department: OrganizationDepartmentWithMetaData): Boolean {
            return department.fullName.any { it.contains(query, ignoreCase = true) }
        }

        override fun filter(department: OrganizationDepartmentWithMetaData): Boolean {
            // While searching, collapsed departments are shown too, so their matches are not
            // hidden.
            return if (isBlank) department.expanded else true
        }

        override fun match(user: OrganizationUserEntity, departmentFullName: List<String>): Boolean {
            // A blank query lets every member through, as in Browse.
            if (isBlank) return true
            return user.match(query) || departmentFullName.any { it.contains(query, ignoreCase = true) }
        }
    }

}
