/*
 * Names the two service variants an app configuration can use.
 */
package com.brivirix.hd3.domain.restriction

enum class AppConfigService {
    ReworkService,
    StandaloneService
}
