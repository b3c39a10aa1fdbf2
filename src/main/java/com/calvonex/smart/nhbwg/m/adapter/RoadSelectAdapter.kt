/*
 * Expandable list adapter for a route. Each group is one floor entry and shows its exhibition name
 * and address. Each child is one exhibit from that entry's exhibit list. All counts and bound text
 * are read from the list given at construction.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.RoadDetailFloor

/**
 * 路线详情：组为展厅（名称、位置），子项为展品名称。
 */
class RoadSelectAdapter(private val floors: List<RoadDetailFloor>, private val context: Context) : BaseExpandableListAdapter() {
    override fun getGroupCount(): Int = floors.size

    override fun getChildrenCount(groupPosition: Int): Int = floors[groupPosition].exhibit.size

    override fun getGroup(groupPosition: Int): Any = floors[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any = floors[groupPosition].exhibit[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Child ids are only the position inside the group, so they repeat across groups. hasStableIds
     * returns false, so the list does not treat them as unique.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is and only its two texts are rewritten. A new row is
        // inflated without being attached to the parent.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_road_group, parent, false)
        view.findViewById<TextView>(R.id.tvRoadGroupName).text = floors[groupPosition].exhibition_name
        view.findViewById<TextView>(R.id.tvRoadGroupAddress).text = floors[groupPosition].exhibition_address
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_road_child, parent, false)
        view.findViewById<TextView>(R.id.tvRoadChildName).text = floors[groupPosition].exhibit[childPosition].exhibit_name
        return view
    }

    /**
     * Children cannot be selected, so taps on exhibit rows produce no child click.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false
}
