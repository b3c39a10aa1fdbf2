// Stand-in for the museum server's data: the content read from museum.json and the users' state kept in memory.
package museumserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class Hall(val id: Int, val name: String, val address: String, val floor: Int, val img: String, val imgs: List<String>,
           val learn_url: String, val remark: String, val content_url: String)

class Beacon(val autonum: Int, val mx_and: Int, val mx_ios: Int)

class Exhibit(val id: Int, val hall: Int, val name: String, val img: String, val icon1: String, val icon2: String,
              val audio: String, val content_url: String, val text: String, val map: Int, val x: Int, val y: Int,
              val auto: List<Beacon>, val wenda: Int, var look: Int, val like: Int)

class Floor(val floor: Int, val map: Int, val name: String)
class ServiceType(val id: Int, val name: String, val img: String)
class ServicePoint(val type: Int, val map: Int, val x: Int, val y: Int)
class Road(val id: Int, val name: String, val img: String, val long: String, val exhibits: List<Int>)
class Page(val title: String, val html: String, val imgs: List<String>?)
class Product(val id: Int, val title: String, val img: String, val html: String)
class Series(val id: Int, val title: String, val img: String, val img_1: String, val content: String,
             val content_html: String, val products: List<Product>)

class Museum(val halls: List<Hall>, val exhibits: List<Exhibit>, val hot: List<Int>, val floors: List<Floor>,
             val service_types: List<ServiceType>, val service_points: List<ServicePoint>, val roads: List<Road>,
             val intro: Page, val guide: Page, val series: List<Series>, val activities: JsonArray,
             val provinces: JsonArray, val guides: List<String>) {
    fun activity(id: Int) = activities.map { it as JsonObject }.firstOrNull { it["id"].asInt == id }
}

class User(val uid: Int, var username: String, var password: String, val rType: Int) {
    var sex = "1"; var province = ""; var birthday = ""; var email = ""; var phone = ""
    var token = ""; var nickname = "游客$uid"; var avatar = "files/img/avatar.png"
    var openid = ""; var deviceno = ""; var clientId = ""; var group = 0
    val likes = LinkedHashMap<Int, Long>()   // exhibit id -> time
    val visits = LinkedHashMap<Int, Long>()
    val bookings = mutableListOf<Booking>()
    val unread = mutableSetOf<Int>()         // uids whose messages this user has not read
}

class Moment(val pid: Int, val uid: Int, val content: String, val imgs: List<String>, val time: Long) {
    var isCheck = 1                           // 1 审核中, 2 通过, 3 未通过
    val likes = mutableSetOf<Int>()
}

class Comment(val id: Int, val pid: Int, val uid: Int, val text: String, val time: Long) {
    var isCheck = 1
    val likes = mutableSetOf<Int>()
}

class Booking(val id: Int, val type: Int, var status: String, val date: String, val time: String, val contacts: String,
              val phone: String, val unit: String, val cou: String, val manning: String, val guide: String, val yzm: String) {
    var star = ""; var eva = ""
}

class Msg(val from: Int, val to: Int, val type: Int, val text: String, val duration: String)

class Group(val number: Int, val name: String) { val members = mutableListOf<Int>() }
