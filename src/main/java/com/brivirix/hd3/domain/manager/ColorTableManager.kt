package com.brivirix.hd3.domain.manager

import android.content.Context

interface ColorTableManager {
    /**
     * 실제 색상 값을 기반으로 표시용 색상 키로 변환
     */
    fun getDisplayColorFromColor(color: Int): Int

    /**
     * 현재 색상 테이블 스타일에 해당하는 색상을 반환
     */
    fun tenderColor(color: Int, darkTheme: Boolean): Int

    /**
     * Unlike tenderColor and getBoldColor, these two take no darkTheme flag.
     */
    fun modernColor(color: Int): Int

    fun classicColor(color: Int): Int

    /**
     * Bold 색상 반환
     */
    fun getBoldColor(color: Int, darkTheme: Boolean): Int

    fun getColorName(context: Context, color: Int): String

    fun loadColorTableStyle()
}
