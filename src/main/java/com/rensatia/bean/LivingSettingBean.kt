package com.rensatia.bean

import androidx.annotation.DrawableRes

/**
 * One step of the keep-alive guide: its caption and the picture that shows it.
 */
data class LivingSettingBean(val text: String, @DrawableRes val img: Int)
