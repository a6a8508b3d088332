/*
 * Holds ordered hex-string color tables keyed by a classic color, and derives integer lookup maps
 * from them. colorMaps pairs each classic color with a modern color, colorThemeMaps pairs it with
 * two theme variants, and googleEventColorMaps covers eleven event colors. The derived maps parse
 * both sides with Color.parseColor into ARGB ints, so a malformed hex string would throw while
 * these properties initialize.
 */
package com.brivirix.hd3.domain.platform

import android.graphics.Color

/**
 * linkedMapOf keeps insertion order. Each Triple holds the modern hex, another hex and the name;
 * parseColor accepts both the uppercase and lowercase hex.
 */
val colorMaps = linkedMapOf(
    "#AC725E" to Triple("#795548", "#F6F0EE", ColorName.Cocoa),
    "#D06B64" to Triple("#e67c73", "#FAF0EF", ColorName.Flamingo),
    "#F83A22" to Triple("#d50000", "#FEEBE8", ColorName.Tomato),
    "#FA573C" to Triple("#f4511e", "#FEDDD8", ColorName.Tangerine),
    "#FF7537" to Triple("#ef6c00", "#FEEEEB", ColorName.Pumpkin),
    "#FFAD46" to Triple("#f09300", "#FFF6EC", ColorName.Mango),
    "#42D692" to Triple("#009688", "#ECFAF4", ColorName.Eucalyptus),
    "#16A765" to Triple("#0b8043", "#E7F6EF", ColorName.Basil),
    "#7BD148" to Triple("#7cb342", "#F1FAEC", ColorName.Pistachio),
    "#B3DC6C" to Triple("#c0ca33", "#F7FBF0", ColorName.Avocado),
    "#FBE983" to Triple("#e4c441", "#FEFCF2", ColorName.Citron),
    "#FAD165" to Triple("#f6bf26", "#FEFAEF", ColorName.Banana),
    "#92E1C0" to Triple("#33b679", "#F4FCF8", ColorName.Sage),
    "#9FE1E7" to Triple("#039be5", "#F5FCFC", ColorName.Peacock),
    "#9FC6E7" to Triple("#4285f4", "#F5F9FC", ColorName.Cobalt),
    "#4986E7" to Triple("#3f51b5", "#ECF2FC", ColorName.Blueberry),
    "#9A9CFF" to Triple("#7986cb", "#F4F5FF", ColorName.Lavender),
    "#B99AFF" to Triple("#b39ddb", "#F8F4FF", ColorName.Wisteria),
    "#C2C2C2" to Triple("#616161", "#FEF4F7", ColorName.Graphite),
    "#CABDBF" to Triple("#a79b8e", "#F9F8F8", ColorName.Birch),
    "#CCA6AC" to Triple("#ad1457", "#F9F6F6", ColorName.Radicchio),
    "#F691B2" to Triple("#d81b60", "#FEF4F7", ColorName.CherryBlossom),
    "#CD74E6" to Triple("#8e24aa", "#FEF4F7", ColorName.Grape),
    "#A47AE2" to Triple("#9e69af", "#FAF1FC", ColorName.Amethyst)
)

/**
 * Same 24 keys as colorMaps. The derived maps read the first element as bold light and the second
 * as bold dark.
 */
val colorThemeMaps = linkedMapOf(
    "#AC725E" to Triple("#A9624A", "#FF906B", ColorName.Cocoa),
    "#D06B64" to Triple("#D06B64", "#FD9189", ColorName.Flamingo),
    "#F83A22" to Triple("#F83A22", "#FF5C5C", ColorName.Tomato),
    "#FA573C" to Triple("#FA573C", "#FF7F6A", ColorName.Tangerine),
    "#FF7537" to Triple("#FF7537", "#FF9E73", ColorName.Pumpkin),
    "#FFAD46" to Triple("#FF950F", "#FFAD46", ColorName.Mango),
    "#42D692" to Triple("#00BB65", "#42D692", ColorName.Eucalyptus),
    "#16A765" to Triple("#008247", "#08D678", ColorName.Basil),
    "#7BD148" to Triple("#43A608", "#7BD148", ColorName.Pistachio),
    "#B3DC6C" to Triple("#6BBC00", "#B3DC6C", ColorName.Avocado),
    "#FBE983" to Triple("#FFA600", "#FBE983", ColorName.Citron),
    "#FAD165" to Triple("#FFBC0A", "#FAD165", ColorName.Banana),
    "#92E1C0" to Triple("#67AC8F", "#5FFFBC", ColorName.Sage),
    "#9FE1E7" to Triple("#61BCC4", "#7DF4FF", ColorName.Peacock),
    "#9FC6E7" to Triple("#7AA4C8", "#8FCCFF", ColorName.Cobalt),
    "#4986E7" to Triple("#4986E7", "#7D9DFF", ColorName.Blueberry),
    "#9A9CFF" to Triple("#6D6FDE", "#BCBDFF", ColorName.Lavender),
    "#B99AFF" to Triple("#8562D6", "#D1BCFF", ColorName.Wisteria),
    "#C2C2C2" to Triple("#8D8D8D", "#E5E5E5", ColorName.Graphite),
    "#CABDBF" to Triple("#AB8E92", "#DDC5C9", ColorName.Birch),
    "#CCA6AC" to Triple("#A7767D", "#FFCAD2", ColorName.Radicchio),
    "#F691B2" to Triple("#F46594", "#FFB4CD", ColorName.CherryBlossom),
    "#CD74E6" to Triple("#F46594", "#E793FF", ColorName.Grape),
    "#A47AE2" to Triple("#7446B7", "#B990F6", ColorName.Amethyst)
)

/**
 * Modern values repeat colorMaps ones; for example, #7986cb is Lavender in both tables.
 */
val googleEventColorMaps = linkedMapOf(
    "#A4BDFC" to Pair("#7986cb", ColorName.Lavender),
    "#7AE7BF" to Pair("#33b679", ColorName.Sage),
    "#DBADFF" to Pair("#8e24aa", ColorName.Grape),
    "#FF887C" to Pair("#e67c73", ColorName.Flamingo),
    "#FBD75B" to Pair("#f6bf26", ColorName.Banana),
    "#FFB878" to Pair("#f4511e", ColorName.Tangerine),
    "#46D6DB" to Pair("#039be5", ColorName.Peacock),
    "#E1E1E1" to Pair("#616161", ColorName.Graphite),
    "#5484ED" to Pair("#3f51b5", ColorName.Blueberry),
    "#51B749" to Pair("#0b8043", ColorName.Basil),
    "#DC2127" to Pair("#d50000", ColorName.Tomato)
)

/**
 * Follows insertion order, so index 0 is Lavender and index 10 is Tomato.
 */
val googleEventIndexEventNames = googleEventColorMaps.map {
    it.value.second
}

/**
 * Modern values here are distinct, so toMap drops no entry. Lookups must pass parsed ints, not hex
 * strings.
 */
val googleEventModernColorToClassicColor = googleEventColorMaps.map {
    Color.parseColor(it.value.first) to Color.parseColor(it.key)
}.toMap()

/**
 * For example, #DC2127 parses to 0xFFDC2127 and maps to 0xFFD50000.
 */
val googleEventClassicColorToModernColor = googleEventColorMaps.map {
    Color.parseColor(it.key) to Color.parseColor(it.value.first)
}.toMap()

val colorClassicColorToModernColor = colorMaps.map {
    Color.parseColor(it.key) to Color.parseColor(it.value.first)
}.toMap()

/**
 * The modern values in colorMaps are all distinct, so all 24 entries survive toMap.
 */
val colorModernColorToClassicColor = colorMaps.map {
    Color.parseColor(it.value.first) to Color.parseColor(it.key)
}.toMap()

/**
 * Grape and CherryBlossom both yield 0xFFF46594.
 */
val colorThemeColorToBoldLightColor = colorThemeMaps.map {
    Color.parseColor(it.key) to Color.parseColor(it.value.first)
}.toMap()

/**
 * Mango's #FFAD46 maps to itself, as do Eucalyptus, Pistachio, Avocado, Citron and Banana.
 */
val colorThemeColorToBoldDarkColor = colorThemeMaps.map {
    Color.parseColor(it.key) to Color.parseColor(it.value.second)
}.toMap()
