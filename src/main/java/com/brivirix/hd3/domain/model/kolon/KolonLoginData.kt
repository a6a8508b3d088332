/*
 * Holds a user's login record and converts it to and from JSON with Moshi's reflection-based
 * Kotlin adapter. One factory parses a JSON string, the other builds a placeholder record from a
 * KolonLoginInfo, and toJson writes any record back out. Each conversion builds its own Moshi
 * instance, so no state is shared between calls.
 */
package com.brivirix.hd3.domain.model.kolon

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Login data of a user, converted to and from JSON with Moshi.
 */
data class KolonLoginData(
    val id: Int,
    val userAccount: String,
    val userName: String,
    val companyCd: String,
    val companyName: String,
    val deptCode: String?,
    val deptName: String,
    val deptOrder: Int?,
    val absence: String?,
    val employeeNo: String?,
    val faxNum: String?,
    val fullPath: String?,
    val maindeptflag: String?,
    val mkolon: String?,
    val mobileNum: String?,
    val officeCode: String?,
    val personNumber: String?,
    val task: String?,
    val telNum: String?,
    val titleCode: String?,
    val titleName: String?,
    val titleOrder: Int?,
    val securityLevel: String?,
    val roleCode: String?,
    val roleName: String?,
    val roleOrder: Int?,
    val roles: String?,
    val creatDttm: String?,
    val modDttm: String?,
    val creatrId: String?,
    val modrId: String?,
) {
    companion object {
        @JvmStatic
        fun create(json: String): KolonLoginData {
            // KotlinJsonAdapterFactory lets Moshi use the primary constructor, so JSON missing a
            // non-null field such as id or userAccount makes fromJson throw a JsonDataException.
            val moshi = Moshi.Builder()
                .addLast(KotlinJsonAdapterFactory())
                .build()

            val jsonAdapter = moshi.adapter(KolonLoginData::class.java)

            // fromJson returns null for the JSON literal null, which the !! turns into a
            // NullPointerException.
            return jsonAdapter.fromJson(json)!!
        }

        @JvmStatic
        fun create(loginInfo: KolonLoginInfo): KolonLoginData {
            // Only userAccount comes from loginInfo: id is -1, deptOrder, titleOrder, roleOrder
            // and modrId are null, and every other field is an empty string.
            return KolonLoginData(
                id = -1,
                userAccount = loginInfo.userId,
                userName = "",
                companyCd = "",
                companyName = "",
                deptCode = "",
                deptName = "",
                deptOrder = null,
                absence = "",
                employeeNo = "",
                mobileNum = "",
                officeCode = "",
                personNumber = "",
                task = "",
                telNum = "",
                titleCode = "",
                titleName = "",
                titleOrder = null,
                securityLevel = "",
                roleCode = "",
                roleName = "",
                roleOrder = null,
                creatDttm = "",
                modDttm = "",
                creatrId = "",
                modrId = null,
                faxNum = "",
                fullPath = "",
                maindeptflag = "",
                mkolon = "",
                roles = ""
            )
        }
    }

    fun toJson(): String {
        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()

        val jsonAdapter = moshi.adapter(KolonLoginData::class.java)

        // Moshi leaves null properties out of the output by default, so those keys are simply
        // missing.
        return jsonAdapter.toJson(this)
    }
}
