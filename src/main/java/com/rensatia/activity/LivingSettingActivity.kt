/*
 * Guides the user through exempting the app from battery optimization and turning on auto-start,
 * and shows a horizontal list of brand-specific step pictures. onCreate builds the views once.
 * onResume and onActivityResult both re-read the exemption state, so the battery button's label
 * and background match whatever the user changed in system settings. Both button taps hand off to
 * KeepLiveUtils, which opens the system screens.
 */
package com.rensatia.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatia.adapter.LivingSettingDesAdapter
import com.rensatia.bean.LivingSettingBean
import com.rensatia.utils.KeepLiveUtils
import com.ue.box.R

class LivingSettingActivity : AppCompatActivity() {

    companion object {
        /**
         * A null context is allowed; nothing is started in that case.
         */
        fun startActivity(context: Context?) {
            val intent = Intent(context, LivingSettingActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * Kept as a field because checkSettingStatus restyles it on every resume. initView assigns it
     * from onCreate, which runs before the first onResume, so the lateinit is always set by then.
     */
    lateinit var batteryBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_living_setting)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_living_setting_back).setOnClickListener { finish() }
        batteryBtn = findViewById(R.id.btn_setting_go_1)
        findViewById<AppCompatTextView>(R.id.btn_setting_go_1).setOnClickListener {
            KeepLiveUtils.batteryIgnore(this)
        }
        findViewById<AppCompatTextView>(R.id.btn_setting_go_2).setOnClickListener {
            KeepLiveUtils.setAutoOpen(this)
        }
        findViewById<RecyclerView>(R.id.rv_live_setting_step)
            .layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The adapter receives whatever getData builds. For a brand outside every group that list
        // is empty, and the step list shows nothing.
        findViewById<RecyclerView>(R.id.rv_live_setting_step).adapter = LivingSettingDesAdapter(getData())
    }

    override fun onResume() {
        super.onResume()
        checkSettingStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is a second refresh point alongside onResume. checkSettingStatus only sets a
        // background and text, so running it twice in a row does no harm.
        checkSettingStatus()
    }

    /**
     * Below API 23 isIgnoringBatteryOptimizations always returns true, so on those devices the
     * button always shows the gray "already set" style.
     */
    private fun checkSettingStatus() {
        if (KeepLiveUtils.isIgnoringBatteryOptimizations(this)) {
            batteryBtn.setBackgroundResource(R.drawable.bg_living_setting_button_gray)
            batteryBtn.text = "已设置"
        } else {
            batteryBtn.setBackgroundResource(R.drawable.bg_living_setting_button)
            batteryBtn.text = "快速设置"
        }
    }

    /**
     * Matches the lowercased Build.BRAND against brand groups, and each entry pairs a caption with
     * a drawable. For example, BRAND "Redmi" becomes "redmi" and yields three steps, while an
     * unlisted brand returns an empty list.
     */
    private fun getData(): MutableList<LivingSettingBean> {
        val mutableList = mutableListOf<LivingSettingBean>()
        val brand = Build.BRAND.lowercase()
        when (brand) {
            "huawei", "华为", "nova", "honor" -> {
                mutableList.add(LivingSettingBean("打开手机管家", R.drawable.living_setting_hw_1))
                mutableList.add(LivingSettingBean("点击启动管理", R.drawable.living_setting_hw_2))
                mutableList.add(LivingSettingBean("找到智慧办公", R.drawable.living_setting_hw_3))
                mutableList.add(LivingSettingBean("允许后台活动", R.drawable.living_setting_hw_4))
            }

            "oppo", "onplus" -> {
                mutableList.add(LivingSettingBean("选择耗电管理", R.drawable.living_setting_oppo_1))
                mutableList.add(LivingSettingBean("允许后台行为", R.drawable.living_setting_oppo_2))
            }

            "vivo" -> {
                mutableList.add(LivingSettingBean("选择权限", R.drawable.living_setting_vivo_1))
                mutableList.add(LivingSettingBean("所有权限", R.drawable.living_setting_vivo_2))
                mutableList.add(LivingSettingBean("打开自启动", R.drawable.living_setting_vivo_3))
            }

            "xiaomi", "小米", "meitu", "redmi" -> {
                mutableList.add(LivingSettingBean("打开设置", R.drawable.living_setting_xm_1))
                mutableList.add(LivingSettingBean("打开启动管理", R.drawable.living_setting_xm_2))
                mutableList.add(LivingSettingBean("打开自启动权限", R.drawable.living_setting_xm_3))
            }
        }
        return mutableList
    }
}
