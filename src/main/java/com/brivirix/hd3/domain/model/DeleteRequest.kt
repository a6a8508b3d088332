/*
 * Names the two deletion modes a request can choose: soft or hard.
 */
package com.brivirix.hd3.domain.model

enum class DeleteRequest {
    SoftDelete,
    HardDelete,
}
