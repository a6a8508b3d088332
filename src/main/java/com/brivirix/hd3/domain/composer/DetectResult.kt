/*
 * Result of AttachmentWordDetector.detect: Detected on any token match, otherwise NoFound.
 */
package com.brivirix.hd3.domain.composer

enum class DetectResult {
    NoFound,
    Detected
}
