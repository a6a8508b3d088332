/*
 * Maps each user directory provider to its lowercase string value.
 */
package com.brivirix.hd3.domain.model

enum class AiAgentUserDirectoryProvider(val value: String) {
    OrgChart("orgchart"),
    DirectorySearch("directory_search")
}
