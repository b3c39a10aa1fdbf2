/*
 * Turns five views in the service layout into buttons that each open one activity. initListeners
 * looks up each view by id and subscribes to its RxView click stream. throttleFirst lets only the
 * first click in a two-second window through. The subscriber then starts the target activity from
 * _mActivity with Anko's startActivity, which passes no extras. The view!! lookups need the layout
 * to be inflated before initListeners runs.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.service

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.ui.ac.service.BoostActivity
import com.calvonex.smart.nhbwg.m.ui.ac.service.CulturalActivity
import com.calvonex.smart.nhbwg.m.ui.ac.service.IntroduceActivity
import com.calvonex.smart.nhbwg.m.ui.ac.service.ReservationActivity
import com.calvonex.smart.nhbwg.m.ui.ac.service.VisitActivity
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

class ServiceFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_service
    }

    override fun initData() {

    }

    override fun initListeners() {
        var reservationView = view!!.findViewById<ImageView>(R.id.ivReservation)
        // With taps at 0 s, 1 s and 2.5 s, the activity opens twice. The 1 s tap falls inside the
        // window that began at 0 s, so it is dropped.
        RxView.clicks(reservationView).throttleFirst(2, TimeUnit.SECONDS).subscribe { _mActivity.startActivity<ReservationActivity>() }

        var visitView = view!!.findViewById<TextView>(R.id.tvVisit)
        RxView.clicks(visitView).throttleFirst(2, TimeUnit.SECONDS).subscribe { _mActivity.startActivity<VisitActivity>() }

        var culturalView = view!!.findViewById<TextView>(R.id.tvCultural)
        RxView.clicks(culturalView).throttleFirst(2, TimeUnit.SECONDS).subscribe { _mActivity.startActivity<CulturalActivity>() }

        var campaignView = view!!.findViewById<TextView>(R.id.tvCampaign)
        RxView.clicks(campaignView).throttleFirst(2, TimeUnit.SECONDS).subscribe { _mActivity.startActivity<BoostActivity>() }

        var introduceView = view!!.findViewById<TextView>(R.id.tvIntroduce)
        RxView.clicks(introduceView).throttleFirst(2, TimeUnit.SECONDS).subscribe { _mActivity.startActivity<IntroduceActivity>() }
    }


    companion object {
        /**
         * The empty Bundle makes arguments non-null but carries nothing.
         */
        fun newInstance(): ServiceFragment {
            val bundle = Bundle()
            val mFragment = ServiceFragment()
            mFragment.arguments = bundle
            return mFragment
        }
    }

}
