/*
 * A dialog that offers to request the battery-optimization exemption. Confirm asks KeepLiveUtils
 * to open the system request and then closes the dialog, and cancel just closes it. Tapping the
 * details text opens LivingSettingActivity with the full guide.
 */
package com.rensatia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.rensatia.activity.LivingSettingActivity
import com.rensatia.utils.KeepLiveUtils
import com.ue.box.R

class LivingSettingDialog : DialogFragment() {

    private lateinit var btnConfirm: Button
    private lateinit var btnCancel: Button
    private lateinit var tv_living_setting_details: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_living_setting_dialog, container, false)
        // The views are bound before init() runs, so the lateinit fields are set by the time the
        // listeners use them.
        tv_living_setting_details = view.findViewById(R.id.tv_living_setting_details)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        btnCancel = view.findViewById(R.id.btn_cancel)
        init()
        return view
    }

    private fun init() {
        tv_living_setting_details.setOnClickListener {
            LivingSettingActivity.startActivity(context)

        }
        btnConfirm.setOnClickListener {
            // context is null once the fragment is detached. batteryIgnore returns early on null,
            // and also when the app is already exempt, so in either case confirm only dismisses.
            KeepLiveUtils.batteryIgnore(context)
            dismiss()
        }
        btnCancel.setOnClickListener {
            dismiss()
        }
    }
}
