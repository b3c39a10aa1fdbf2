// Stand-in for the museum server's endpoints: every ApiService call, the volunteer ones and the booking page's form, on state kept in memory.
package museumserver

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.math.roundToInt

class Api(private val m: Museum, private val codes: MutableMap<String, String>, private val push: Push, private val dir: File) {
    val routes = HashMap<String, Req.() -> Any?>()
    val tokens = HashMap<String, User>()
    val uploads = HashMap<String, ByteArray>()
    private val users = LinkedHashMap<Int, User>()
    private val codeAt = HashMap<String, Long>()
    private val verified = HashMap<String, Long>()   // account -> time its code was checked (password recovery)
    private val moments = mutableListOf<Moment>()     // newest first
    private val comments = mutableListOf<Comment>()
    private val msgs = mutableListOf<Msg>()
    private val groups = HashMap<Int, Group>()
    private val devices = HashMap<String, Int>()      // deviceno -> last beacon number
    val feedback = mutableListOf<List<String>>()       // content, contacts, images
    private val answers = mutableListOf<List<String>>()
    private val rnd = SecureRandom()
    private var seq = 0
    private var uidSeq = 10000
    private var deviceSeq = 880000
    private var groupSeq = 1000
    private var bookSeq = 0

    private fun on(name: String, f: Req.() -> Any?) { routes[name] = f }
    private fun now() = System.currentTimeMillis()
    private fun fmt(t: Long, p: String = "yyyy-MM-dd HH:mm") = SimpleDateFormat(p).format(Date(t))
    private fun day(d: Int) = fmt(now() + d * 86_400_000L, "yyyy-MM-dd")
    private fun code() = "%06d".format(rnd.nextInt(1_000_000))
    private fun store(name: String, b: ByteArray) = "files/upload/${++seq}_$name".also { uploads[it] = b }

    // ---- users
    private fun find(a: String) = users.values.firstOrNull { it.rType != 3 && a.isNotEmpty() && (it.username == a || it.phone == a || it.email == a) }
    private fun uidUser(uid: Int) = users[uid] ?: fail(404, "用户不存在")

    private fun newUser(name: String, pw: String, type: Int, init: (User) -> Unit) = User(++uidSeq, name, pw, type).also { u ->
        init(u)
        users[u.uid] = u
        u.bookings += Booking(++bookSeq, 2, "预约成功", day(3), "09:30-11:00", u.nickname, u.phone, "个人", "1", "成人", m.guides.first(), code())
        u.bookings += Booking(++bookSeq, 3, "已完成", day(-7), "14:00-15:30", u.nickname, u.phone, "实验小学", "20", "学生", m.guides.last(), code())
    }

    private fun login(u: User): Any {
        tokens.remove(u.token)
        u.token = UUID.randomUUID().toString().replace("-", "")
        tokens[u.token] = u
        return userJson(u)
    }

    private fun userJson(u: User) = mapOf("uid" to u.uid, "username" to u.username, "sex" to u.sex, "province" to u.province,
        "birthday" to u.birthday, "r_type" to u.rType, "email" to u.email, "phone" to u.phone, "api_token" to u.token,
        "nickname" to u.nickname, "avatar" to u.avatar)

    private fun checkCode(a: String, c: String) {
        val code = codes[a] ?: fail(400, "请先获取验证码")
        if (now() - (codeAt[a] ?: 0L) > 600_000) fail(400, "验证码已过期")
        if (code != c.trim()) fail(400, "验证码错误")
        codes.remove(a)
    }

    // ---- exhibits and places
    private fun ex(id: Int) = m.exhibits.firstOrNull { it.id == id } ?: fail(404, "展品不存在")
    private fun hall(id: Int) = m.halls.firstOrNull { it.id == id } ?: fail(404, "展厅不存在")
    private fun byBeacon(n: Int) = m.exhibits.firstOrNull { e -> e.auto.any { it.autonum == n } }
    private fun floorOf(map: Int) = m.floors.firstOrNull { it.map == map }?.floor ?: map
    private fun point(e: Exhibit) = mapOf("x" to e.x, "y" to e.y)
    private fun liked(e: Exhibit, u: User?) = if (u?.likes?.containsKey(e.id) == true) 1 else 0
    private fun listItem(e: Exhibit) = mapOf("exhibit_list_img" to e.img, "exhibit_id" to e.id, "exhibit_name" to e.name, "audio" to e.audio,
        "look_num" to e.look, "like_num" to e.like + users.values.count { e.id in it.likes }, "is_play" to 0)
    private fun mineEx(e: Exhibit, t: Long) = mapOf("exhibit_img" to e.img, "exhibit_id" to e.id, "exhibit_name" to e.name,
        "datetime" to fmt(t), "is_check" to 0, "comment" to "", "comment_id" to 0)
    private fun servicePoint(p: ServicePoint) = mapOf("map_id" to p.map, "x" to p.x.toDouble(), "y" to p.y.toDouble(),
        "img" to (m.service_types.firstOrNull { it.id == p.type }?.img ?: ""))

    // ---- moments
    private fun moment(pid: Int) = moments.firstOrNull { it.pid == pid } ?: fail(404, "动态不存在")
    private fun mark(s: Set<Int>, u: User?) = if (u != null && u.uid in s) 1 else 0
    private fun momentJson(x: Moment, who: User?) = uidUser(x.uid).let { o ->
        mapOf("pid" to x.pid, "content" to x.content, "addtime" to fmt(x.time), "like_num" to x.likes.size,
            "comment_num" to comments.count { it.pid == x.pid }, "avatar" to o.avatar, "nickname" to o.nickname,
            "is_like" to mark(x.likes, who), "is_check" to x.isCheck, "imgs" to x.imgs)
    }

    // ---- bookings (volunteer endpoints name the user by uid; the booking page by its token)
    private fun Req.vUser() = users[i("uid")] ?: user ?: fail(401, "请先登录")
    private fun Req.booking() = vUser().bookings.firstOrNull { it.id == i("reserve_id") } ?: fail(404, "预约不存在")
    private fun action(b: Booking) = when (b.status) {
        "审核中", "预约成功" -> "取消预约"
        "已完成" -> if (b.star.isEmpty()) "讲解评价" else "查看评价"
        "进行中" -> "讲解中"
        else -> b.status
    }
    private fun detail(b: Booking) = mapOf("reserve_id" to b.id, "contacts" to b.contacts, "phone" to b.phone, "visit_date" to b.date,
        "language" to "中文", "visit_time" to b.time, "yzm" to b.yzm, "star" to b.star, "content" to b.eva, "guide" to b.guide,
        "reserve_unit" to b.unit, "reserve_cou" to b.cou, "manning" to b.manning, "reserve_type" to b.type,
        "reserve_status" to action(b), "button_text" to action(b))

    // ---- groups and chat
    private fun pushTo(u: User?, type: String, text: String) { if (u != null && u.clientId.isNotEmpty()) push.send(u.clientId, type, text) }
    private fun tbInfo(g: Group, u: User) = mapOf("group_info" to mapOf("group_number" to g.number, "name" to g.name),
        "my_info" to mapOf("avatar" to u.avatar, "nickname" to u.nickname))
    private fun join(u: User, g: Group) {
        leave(u)
        g.members.forEach { pushTo(users[it], "3", "${u.nickname}加入了群组") }
        g.members += u.uid
        u.group = g.number
    }
    private fun leave(u: User) {
        val g = groups[u.group] ?: return
        g.members.remove(u.uid)
        u.group = 0
        if (g.members.isEmpty()) groups.remove(g.number)
        g.members.forEach { pushTo(users[it], "3", "${u.nickname}退出了群组") }
    }

    /** Seconds of a WAV or MPEG-1 Layer III recording. */
    private fun duration(b: ByteArray): String {
        fun u(o: Int) = b[o].toInt() and 255
        if (b.size > 44 && String(b, 0, 4, Charsets.ISO_8859_1) == "RIFF") {
            val rate = u(28) or (u(29) shl 8) or (u(30) shl 16) or (u(31) shl 24)
            return maxOf(1, ((b.size - 44).toDouble() / maxOf(rate, 1)).roundToInt()).toString()
        }
        val kbps = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
        val hz = intArrayOf(44100, 48000, 32000)
        var i = 0
        var sec = 0.0
        while (i + 4 <= b.size) {
            val br = u(i + 2) shr 4
            val sr = u(i + 2) shr 2 and 3
            if (u(i) == 255 && u(i + 1) and 0xFE == 0xFA && br in 1..14 && sr < 3) {
                i += 144000 * kbps[br] / hz[sr] + (u(i + 2) shr 1 and 1)
                sec += 1152.0 / hz[sr]
            } else i++
        }
        return maxOf(1, sec.roundToInt()).toString()
    }

    init {
        // ---- account
        on("send_vcode") {
            val a = s("phoneOremail").trim()
            if (a.isEmpty()) fail(400, "请输入手机号或邮箱")
            codes[a] = code()
            codeAt[a] = now()
            println("[SMS] $a: ${codes[a]}")
            "验证码已发送"
        }
        on("users/check_vcode") {
            val a = s("phoneOremail").trim()
            find(a) ?: fail(404, "账号不存在")
            checkCode(a, s("smscode"))
            verified[a] = now()
            "ok"
        }
        on("users/register") {
            val a = s("username").trim()
            if (a.isEmpty() || s("password").isEmpty()) fail(400, "请填写账号和密码")
            if (find(a) != null) fail(400, "该账号已注册")
            checkCode(a, s("smscode"))
            userJson(newUser(a, s("password"), if ('@' in a) 2 else 1) { if (it.rType == 2) it.email = a else it.phone = a })
        }
        on("users/login") {
            val u = find(s("username").trim()) ?: fail(404, "账号不存在")
            if (u.password != s("password")) fail(400, "密码错误")
            if (s("deviceno").isNotEmpty()) u.deviceno = s("deviceno")
            login(u)
        }
        on("users/register_bind") {
            if (s("openid").isEmpty()) fail(400, "第三方账号无效")
            val id = "${s("b_from")}:${s("openid")}"
            login(users.values.firstOrNull { it.openid == id } ?: newUser(id, "", 3) {
                it.openid = id
                it.nickname = s("b_nickname").ifBlank { it.nickname }
                it.avatar = s("b_avatar")
            })
        }
        on("users/logout") { val u = me(); tokens.remove(u.token); u.token = ""; "ok" }
        on("users/info") { userJson(me()) }
        on("users/email") { me().email = s("email").trim(); "ok" }
        on("users/phone") { me().phone = s("phone").trim(); "ok" }
        on("users/nickname") {
            if (s("nickname").isBlank()) fail(400, "昵称不能为空")
            me().nickname = s("nickname").trim(); "ok"
        }
        on("users/birthday") { me().birthday = s("birthday"); "ok" }
        on("users/sex") { me().sex = i("sex").toString(); "ok" }
        on("users/province") { me().province = s("province"); "ok" }
        on("users/password") {
            val a = s("username").trim()
            val u = find(a) ?: fail(404, "账号不存在")
            if (s("password").isEmpty()) fail(400, "请输入新密码")
            if (s("password") != s("password_confirmation")) fail(400, "两次密码不一致")
            if (s("password_old").isEmpty()) {
                if (now() - (verified.remove(a) ?: 0L) > 600_000) fail(400, "请先验证手机号或邮箱")
            } else if (s("password_old") != u.password) fail(400, "原密码错误")
            u.password = s("password")
            login(u)
        }
        on("users/avatar") {
            val u = me()
            u.avatar = store("avatar.png", file("avatar") ?: fail(400, "请选择图片"))
            u.avatar
        }
        on("request_deviceno") { (++deviceSeq).toString() }

        // ---- moments, comments, feedback
        on("pai_uploadimg") { store(if (s("type") == "2") "words.png" else "pai.png", file("img_file") ?: fail(400, "请选择图片")) }
        on("send_pai") {
            val u = me()
            val imgs = all("pai_img[]").filter { it.isNotEmpty() }
            if (s("pai_content").isBlank() && imgs.isEmpty()) fail(400, "内容不能为空")
            moments.add(0, Moment(++seq, u.uid, s("pai_content"), imgs, now()))
            1
        }
        // No reviewer works here: moments and comments stay 审核中 but are listed unless refused.
        on("pai_list") { page(moments.filter { it.isCheck != 3 }).map { momentJson(it, user) } }
        on("my_pai_list") { val u = me(); page(moments.filter { it.uid == u.uid }).map { momentJson(it, u) } }
        on("del_my_pai_list") {
            val u = me()
            val x = moment(i("pid"))
            if (x.uid != u.uid) fail(403, "只能删除自己的动态")
            moments.remove(x)
            comments.removeAll { it.pid == x.pid }
            "ok"
        }
        on("pai_comment") {
            val u = me()
            val x = moment(i("pid"))
            if (s("pai_comment").isBlank()) fail(400, "评论不能为空")
            comments += Comment(++seq, x.pid, u.uid, s("pai_comment"), now())
            1
        }
        on("pai_comment_list") {
            val x = moment(i("pid"))
            page(comments.filter { it.pid == x.pid && it.isCheck != 3 }.reversed()).map { c ->
                val o = uidUser(c.uid)
                mapOf("nickname" to o.nickname, "avatar" to o.avatar, "comment" to c.text, "is_like" to mark(c.likes, user),
                    "comment_id" to c.id, "like_num" to c.likes.size, "created_at" to fmt(c.time), "datetime" to fmt(c.time))
            }
        }
        on("pai_dolike") {   // type 1: a moment (pid), type 2: a comment (comment_id)
            val u = me()
            val set = if (i("type") == 2) (comments.firstOrNull { it.id == i("comment_id") } ?: fail(404, "评论不存在")).likes
                      else moment(i("pid")).likes
            if (!set.remove(u.uid)) set += u.uid
            1
        }
        on("my_comment") {
            val u = me()
            page(comments.filter { it.uid == u.uid }.reversed()).map { c ->
                val x = moment(c.pid)
                mapOf("exhibit_img" to x.imgs.firstOrNull().orEmpty(), "exhibit_id" to x.pid, "exhibit_name" to x.content.take(20).ifEmpty { "展馆瞬间" },
                    "datetime" to fmt(c.time), "is_check" to c.isCheck, "comment" to c.text, "comment_id" to c.id)
            }
        }
        on("send_words") {
            if (s("word_content").isBlank()) fail(400, "请输入留言内容")
            feedback += listOf(s("word_content"), s("contacts")) + all("word_img[]").filter { it.isNotEmpty() }
            feedback.size
        }

        // ---- halls and exhibits
        on("exhibition_list") {
            mapOf("temporary" to emptyList<Any>(), "theme" to m.halls.map {
                mapOf("exhibition_name" to it.name, "exhibition_address" to it.address, "exhibition_img" to it.img,
                    "exhibition_id" to it.id, "learn_url" to it.learn_url, "remark" to it.remark)
            })
        }
        on("exhibition_info") {
            val h = hall(i("exhibition_id"))
            mapOf("exhibition_info" to mapOf("exhibition_name" to h.name, "exhibition_id" to h.id, "floor" to h.floor,
                "exhibition_imgs" to h.imgs, "content_url" to h.content_url))
        }
        on("exhibit_list") { page(m.exhibits.filter { it.hall == i("exhibition_id") }).map { listItem(it) } }
        on("exhibit_hot") { page(m.hot.map { ex(it) }).map { listItem(it) } }
        on("exhibit_search") {
            val k = s("keyword").trim()
            m.exhibits.filter { k.isNotEmpty() && (k in it.name || k in it.text || k in hall(it.hall).name) }.map { listItem(it) }
        }
        on("exhibit_info") {
            val e = ex(i("exhibit_id"))
            mapOf("exhibit_id" to e.id, "exhibit_name" to e.name, "exhibit_imgs" to e.img, "exhibit_list" to e.img,
                "exhibit_icon1" to e.icon1, "exhibit_icon2" to e.icon2, "audio" to e.audio, "map_id" to e.map, "x" to e.x, "y" to e.y,
                "content_url" to e.content_url, "share_url" to BASE + e.content_url, "exhibition_name" to hall(e.hall).name,
                "floor" to "${floorOf(e.map)}F", "is_like" to liked(e, user), "is_collection" to 0,
                "reorder" to m.exhibits.filter { it.hall == e.hall }.map { it.id }, "is_have_wenda" to e.wenda)
        }
        on("visit_exhibit") {
            val e = ex(i("exhibit_id"))
            e.look++
            user?.visits?.let { it.remove(e.id); it[e.id] = now() }
            e.look
        }
        on("do_like") {
            val u = me()
            val e = ex(i("exhibit_id"))
            val liking = u.likes.remove(e.id) == null
            if (liking) u.likes[e.id] = now()
            mapOf("result" to if (liking) "点赞成功" else "已取消点赞", "is_like" to if (liking) 1 else 0)
        }
        on("comment_do_like") { val e = ex(i("comment_id")); mapOf("result" to "ok", "is_like" to liked(e, user)) }   // the app sends an exhibit id
        on("my_liked") { val u = me(); page(u.likes.entries.reversed().map { mineEx(ex(it.key), it.value) }) }
        on("my_footed") { val u = me(); page(u.visits.entries.reversed().map { mineEx(ex(it.key), it.value) }) }

        // ---- maps, positions, routes, services
        on("map_list") {
            m.floors.filter { i("floor_id") == 0 || it.floor == i("floor_id") }.map {
                mapOf("floor_id" to it.floor, "width" to 3720, "height" to 3720, "map_name" to it.name, "map_path" to "map/${it.floor}", "map_id" to it.map)
            }
        }
        on("map_exhibit") {
            m.exhibits.filter { i("map_id") == 0 || it.map == i("map_id") }.map { e ->
                mapOf("exhibit_id" to e.id, "exhibit_name" to e.name, "exhibit_icon1" to e.icon1, "exhibit_icon2" to e.icon2,
                    "exhibit_content" to e.text, "map_id" to e.map, "x" to e.x.toDouble(), "y" to e.y.toDouble(), "auto_list" to e.auto,
                    "is_read" to if (user?.visits?.containsKey(e.id) == true) 1 else 0)
            }
        }
        on("map_near_exhibit") {
            m.exhibits.filter { e -> e.auto.any { it.autonum == i("autonum_str") } }.map {
                mapOf("exhibit_name" to it.name, "exhibit_id" to it.id, "exhibit_list_img" to it.img,
                    "exhibition_name" to hall(it.hall).name, "floor" to floorOf(it.map))
            }
        }
        on("positions") {
            val d = s("deviceno")
            if (d.isEmpty()) fail(400, "缺少设备号")
            val e = byBeacon(i("auto_num")) ?: fail(404, "未知的信标")
            devices[d] = i("auto_num")
            user?.deviceno = d
            e.name
        }
        on("road_list") { m.roads.map { mapOf("road_id" to it.id, "road_name" to it.name, "road_img" to it.img) } }
        on("road_detail_all") {
            m.roads.filter { i("road_id") == 0 || it.id == i("road_id") }.map { r ->
                val es = r.exhibits.map { ex(it) }
                mapOf("road_id" to r.id, "road_name" to r.name, "exhibit_counts" to es.size, "road_long" to r.long,
                    "floor" to es.groupBy { it.hall }.map { (h, l) ->
                        mapOf("exhibition_id" to h, "exhibition_name" to hall(h).name, "exhibition_address" to hall(h).address,
                            "exhibit" to l.map { mapOf("exhibit_id" to it.id, "exhibit_name" to it.name) })
                    })
            }
        }
        // A road's points on one map are its exhibits there, in the road's order.
        on("road_info") { m.roads.firstOrNull { it.id == i("road_id") }?.exhibits.orEmpty().map { ex(it) }.filter { it.map == i("map_id") }.map { point(it) } }
        on("road_navigation") {
            val a = devices[s("deviceno")]?.let { byBeacon(it) } ?: fail(404, "暂无当前位置，请先靠近展品")
            val b = ex(i("exhibit_id"))
            if (a.map != i("map_id") || b.map != i("map_id")) fail(400, "您与该展品不在同一楼层")
            listOf(point(a), mapOf("x" to b.x, "y" to a.y), point(b))
        }
        on("map_service_point") { m.service_points.filter { it.map == i("map_id") }.map { servicePoint(it) } }
        on("service_point_list") { m.service_types.map { mapOf("tpye_id" to it.id, "name" to it.name, "img" to it.img) } }
        on("service_point_search") {
            val l = m.service_points.filter { it.type == i("type_id") }
            mapOf("now" to l.filter { it.map == i("map_id") }.map { servicePoint(it) }, "other" to l.filter { it.map != i("map_id") }.map { servicePoint(it) })
        }

        // ---- pages and service content
        on("intro") { mapOf("title" to m.intro.title, "intro_html" to m.intro.html, "imgs" to m.intro.imgs) }
        on("cgzn") { mapOf("title" to m.guide.title, "intro_html" to m.guide.html, "imgs" to m.guide.imgs) }
        on("province") { m.provinces }
        on("xl_list") { m.series.map { mapOf("id" to it.id, "title" to it.title, "img" to it.img, "product_count" to it.products.size) } }
        on("xl_detail_a") {
            m.series.map { x ->
                mapOf("id" to x.id, "title" to x.title, "img" to x.img, "img_1" to x.img_1, "content" to x.content, "content_html" to x.content_html,
                    "product" to x.products.map { mapOf("id" to it.id, "xl_id" to x.id, "pro_title" to it.title, "pro_img" to it.img, "product_html" to it.html) })
            }
        }
        on("xjhd_list") { m.activities }
        on("xjhd_detail") { m.activity(i("id")) ?: fail(404, "活动不存在") }
        on("question_content_info/a") {
            if (method == "GET") File(dir, "files/question.html") else { answers += listOf(s("q1"), s("q2")); answers.size }
        }

        // ---- bookings
        on("online_reserve_link") {
            val u = vUser()
            if (u.token.isEmpty()) fail(401, "请先登录")
            fun link(t: Int) = "${BASE}files/book.html?type=$t&api_token=${u.token}"
            mapOf("online_reserve" to link(1), "person_reserve" to link(2), "team_reserve" to link(3), "ticket_reserve" to link(4))
        }
        on("reserve_submit") {   // the booking pages' form
            val u = me()
            val t = i("type")
            if (t !in 1..4) fail(400, "预约类型错误")
            if (s("contacts").isBlank() || s("phone").isBlank() || s("visit_date").isBlank()) fail(400, "请填写联系人、电话和日期")
            if (t == 3 && s("reserve_unit").isBlank()) fail(400, "请填写预约单位")
            val guided = t == 2 || t == 3
            val b = Booking(++bookSeq, t, if (guided) "审核中" else "预约成功", s("visit_date"), s("visit_time"), s("contacts"), s("phone"),
                s("reserve_unit").ifBlank { "个人" }, s("reserve_cou").ifBlank { "1" }, if (t == 3) "团队" else "散客",
                if (guided) m.guides[bookSeq % m.guides.size] else "", code())
            u.bookings += b
            b.id
        }
        on("my_reserve_list") {
            vUser().bookings.reversed().map { mapOf("reserve_id" to it.id.toString(), "yzm" to it.yzm, "reserve_status" to it.status, "reserve_date" to "${it.date} ${it.time}") }
        }
        on("reserve_detail") { detail(booking()) }
        on("cancel_reserve") {
            val b = booking()
            if (action(b) != "取消预约") fail(400, "该预约无法取消")
            b.status = "已取消"
            1
        }
        on("explain_evaluate") {
            val b = booking()
            if (action(b) != "讲解评价") fail(400, "该预约不能评价")
            if (i("star") !in 1..5) fail(400, "请选择评分")
            b.star = i("star").toString()
            b.eva = s("content")
            "ok"
        }
        on("look_eva") { booking().takeIf { it.star.isNotEmpty() }?.let { detail(it) } ?: fail(404, "暂无评价") }

        // ---- group tour (user_number is the uid)
        on("gateway/bind") {
            val u = uidUser(i("user_number"))
            if (!push.has(s("client_id"))) fail(404, "推送连接不存在")
            u.clientId = s("client_id")
            "ok"
        }
        on("gateway/create_group") {
            val u = uidUser(i("user_number"))
            val n = s("group_name").trim()
            if (n.isEmpty()) fail(400, "群组名称不能为空")
            val g = Group(++groupSeq, n)
            groups[g.number] = g
            join(u, g)
            tbInfo(g, u)
        }
        on("gateway/join_group") {
            val u = uidUser(i("user_number"))
            val g = groups[i("group_number")] ?: fail(404, "群组不存在")
            if (u.group != g.number) join(u, g)
            tbInfo(g, u)
        }
        on("gateway/exit_group") {
            val u = uidUser(i("user_number"))
            if (u.group == 0 || u.group != i("group_number")) fail(400, "您不在该群组中")
            leave(u)
            "ok"
        }
        on("gateway/users_list") {
            val u = uidUser(i("user_number"))
            val g = groups[i("group_number")]?.takeIf { u.uid in it.members } ?: fail(404, "您不在该群组中")
            tbInfo(g, u) + ("user_list" to g.members.filter { it != u.uid }.map {
                val f = uidUser(it)
                mapOf("avatar" to f.avatar, "is_read" to if (it in u.unread) 1 else 0, "nickname" to f.nickname, "user_number" to it.toString())
            })
        }
        on("gateway/getGroupList") { val u = uidUser(i("user_number")); mapOf("group_number" to if (u.group == 0) "" else u.group.toString()) }
        on("gateway/get_gps") {
            val u = uidUser(i("user_number"))
            val e = devices[u.deviceno]?.let { byBeacon(it) } ?: fail(404, "暂无该用户位置")
            mapOf("x" to e.x, "y" to e.y, "map_id" to e.map)
        }
        on("gateway/send_msg") {
            val f = uidUser(i("from_user_number"))
            val t = uidUser(i("to_user_number"))
            if (s("content").isBlank()) fail(400, "不能发送空消息")
            msgs += Msg(f.uid, t.uid, 1, s("content"), "0")
            t.unread += f.uid
            pushTo(t, "1", s("content"))
            "ok"
        }
        on("gateway/upload_audio") {
            val f = uidUser(i("from_user_number"))
            val t = uidUser(i("to_user_number"))
            val b = file("chat_audio") ?: fail(400, "缺少语音文件")
            val url = BASE + store(if (String(b, 0, minOf(4, b.size), Charsets.ISO_8859_1) == "RIFF") "chat_audio.wav" else "chat_audio.mp3", b)
            val d = duration(b)
            msgs += Msg(f.uid, t.uid, 2, url, d)
            t.unread += f.uid
            pushTo(t, "2", "$url#$d")
            mapOf("type" to "2", "send_type" to "2", "send_content" to url, "audio_duration" to d)
        }
        on("gateway/chat_message") {   // newest first; is_self 1 = the asker, 2 = the other side
            val a = uidUser(i("from_user_number"))
            val b = i("to_user_number")
            a.unread -= b
            mapOf("chat_record" to page(msgs.filter { it.from == a.uid && it.to == b || it.from == b && it.to == a.uid }.reversed()).map { x ->
                val self = x.from == a.uid
                mapOf("itemType" to (if (self) 0 else 1) + (if (x.type == 1) 0 else 3), "is_self" to if (self) 1 else 2,
                    "send_type" to x.type, "send_msg" to x.text, "audio_duration" to x.duration)
            })
        }
    }
}
