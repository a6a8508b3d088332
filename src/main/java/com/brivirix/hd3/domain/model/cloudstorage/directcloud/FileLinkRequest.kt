package com.brivirix.hd3.domain.model.cloudstorage.directcloud

/**
 * The companion constants give the accepted values for target_type, view_option and the two flag
 * fields.
 */
data class FileLinkRequest(
        val filename: String,    // 파일/폴더명
        val target_type: String,    // 대상 타입(file:파일 / folder:폴더)
        val target_seq: Int,    // 대상 seq
        val view_option: String,    // download:다운로드 링크 / preview:미리보기 링크 / both:둘다 제공
        val expiration_date: String = "",   // 유효기간
        val flag_readable: String,    // Y: 읽기 허용 / N: 읽기 허용 안함
        val flag_writable: String,    // Y: 쓰기 허용 / N: 쓰기 허용 안함
        val limit_count: Int,    // 허용갯수
        val password: String = ""     // 비밀번호
) {
    companion object {
        const val TARGET_TYPE_FOLDER = "folder"
        const val TARGET_TYPE_FILE = "file"

        const val VIEWOPTION_DOWNLOAD = "download"
        const val VIEWOPTION_PREVIEW = "preview"
        const val VIEWOPTION_BOTH = "both"

        /**
         * The readable and writable constants share the same Y and N strings.
         */
        const val READABLE_YES = "Y"
        const val READABLE_NO = "N"
        const val WRITABLE_YES = "Y"
        const val WRITABLE_NO = "N"
    }
}
