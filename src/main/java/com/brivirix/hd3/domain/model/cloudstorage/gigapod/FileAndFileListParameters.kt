package com.brivirix.hd3.domain.model.cloudstorage.gigapod

/**
 * [node] : 조회할 파일 목록 접두사(하위 디렉터리) / format : "=" (= {파일 ID})
 * [sort] : 파일 목록 정렬 기준 (name/asc) / name = 파일 이름 / modified = 수정일 / size = 파일 크기 / asc = 오름차순 / desc = 내림차순
 * [lang] : 파일 목록 또는 구성원 조회 시 각 파일의 생성 유저 또는 마지막 수정자 정보에 부여될 언어 / ex) ko = 한국어
 */
data class FileAndFileListParameters(val node: String?,
                                     val sort: String? = null,
                                     val lang: String? = null)
