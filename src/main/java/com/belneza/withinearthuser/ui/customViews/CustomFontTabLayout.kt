package com.belneza.withinearthuser.ui.customViews

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.google.android.material.tabs.TabLayout

import io.github.inflationx.calligraphy3.TypefaceUtils

/**
 * TabLayout whose tab titles use the app font. The tab text appearance replaces the typeface
 * Calligraphy gave the title, so it is set again on every tab added.
 */
class CustomFontTabLayout : TabLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun addTab(tab: TabLayout.Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)
        val typeface = TypefaceUtils.load(context.assets, "fonts/Gotham-Book.otf")
        for (i in 0 until tab.view.childCount)
            (tab.view.getChildAt(i) as? TextView)?.typeface = typeface
    }
}
