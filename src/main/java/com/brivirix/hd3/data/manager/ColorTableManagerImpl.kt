/*
 * Maps colors between a classic and a modern palette through lookup tables keyed by opaque classic
 * values. A style loaded from preferences picks which of the two to show. Every lookup first
 * normalises its input through classicColor and opaque, so a modern color, or one with a missing
 * alpha, still finds its row. A color that is in no table comes back unchanged.
 * loadColorTableStyle must run before tenderColor reflects a saved classic style.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.graphics.Color
import com.brivirix.hd3.domain.manager.ColorTableManager
import com.brivirix.hd3.domain.model.ColorTableStyle
import com.brivirix.hd3.domain.platform.ColorTable
import com.brivirix.hd3.domain.platform.colorClassicColorToModernColor
import com.brivirix.hd3.domain.platform.colorMaps
import com.brivirix.hd3.domain.platform.colorModernColorToClassicColor
import com.brivirix.hd3.domain.platform.colorThemeColorToBoldDarkColor
import com.brivirix.hd3.domain.platform.colorThemeColorToBoldLightColor

/**
 * Colors are keyed by their classic value; the style (classic or modern, kept in the app's
 * preferences by ordinal) decides which of a key's colors shows.
 */
class ColorTableManagerImpl(private val context: Context) : ColorTableManager {

    /**
     * Stays Modern until loadColorTableStyle reads the stored ordinal.
     */
    private var style = ColorTableStyle.Modern

    /**
     * Parsed once. A six-digit hex key parses with full alpha, so it matches the output of key.
     */
    private val colorNames = colorMaps.entries.associate { Color.parseColor(it.key) to it.value.third }

    /**
     * Forces the alpha byte to FF: 0x00336699 becomes 0xFF336699, the form the tables are keyed
     * by.
     */
    private fun opaque(color: Int) = color or 0xFF000000.toInt()

    /** The classic color a color stands for, with full alpha: the key of every table. */
    private fun key(color: Int) = opaque(classicColor(color))

    override fun getDisplayColorFromColor(color: Int): Int = classicColor(color)

    override fun tenderColor(color: Int, darkTheme: Boolean): Int {
        val shown = if (style == ColorTableStyle.Modern) modernColor(color) else classicColor(color)
        // In a dark theme, the bold dark variant wins whenever the table has one, whatever the
        // style.
        return if (darkTheme) colorThemeColorToBoldDarkColor[key(color)] ?: shown else shown
    }

    override fun modernColor(color: Int): Int = colorClassicColorToModernColor[key(color)] ?: color

    /**
     * A color that is not a modern value is returned as given, so classic colors pass through.
     */
    override fun classicColor(color: Int): Int = colorModernColorToClassicColor[opaque(color)] ?: color

    override fun getBoldColor(color: Int, darkTheme: Boolean): Int =
        (if (darkTheme) colorThemeColorToBoldDarkColor else colorThemeColorToBoldLightColor)[key(color)] ?: color

    override fun getColorName(context: Context, color: Int): String =
        colorNames[key(color)]?.name ?: ColorTable.toHexColor(color)

    override fun loadColorTableStyle() {
        val ordinal = context.getSharedPreferences("ColorTable", Context.MODE_PRIVATE).getInt("style", ColorTableStyle.Modern.ordinal)
        // An ordinal outside the enum's range falls back to Modern.
        style = ColorTableStyle.entries.getOrElse(ordinal) { ColorTableStyle.Modern }
    }
}
