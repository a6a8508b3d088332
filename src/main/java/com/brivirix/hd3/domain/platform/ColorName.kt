/*
 * Names calendar colors; the color tables label each hex entry with one, and all 24 appear in
 * colorMaps.
 */
package com.brivirix.hd3.domain.platform

enum class ColorName {
    Cocoa,
    Flamingo,
    Tomato,
    Tangerine,
    Pumpkin,
    Mango,
    Eucalyptus,
    Basil,
    Pistachio,
    Avocado,
    Citron,
    Banana,
    Sage,
    Peacock,
    Cobalt,
    Blueberry,
    Lavender,
    Wisteria,
    Graphite,
    Birch,
    Radicchio,
    CherryBlossom,
    Grape,
    Amethyst
}
