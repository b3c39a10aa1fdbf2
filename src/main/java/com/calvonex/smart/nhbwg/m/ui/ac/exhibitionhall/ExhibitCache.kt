/*
 * Package-level mutable state any code can change; each Int starts at -1, the list empty.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall

import com.calvonex.smart.nhbwg.m.bean.ExhibitListBean

var inputType = -1
var playNumber = -1
var playNumber_isPlay = -1
var ExhibitList: MutableList<ExhibitListBean> = ArrayList()
