/*
 * Pairs each map service with the search URL prefix held in its value.
 */
package com.brivirix.hd3.domain.model.calendar

enum class MapService(val value: String) {
    Google("https://www.google.com/maps/search/"),
    Naver("https://map.naver.com/p/search/"),
    Kakao("https://map.kakao.com/?q=")
}
