/*
 * Stand-in for the app's servers (passport, business and chat-signature services), which can't be
 * had here: one HTTP server on 127.0.0.1 that answers every URL the app calls, in the app's
 * envelope {code, detail, data} (code 2xx = success), from what it is sent and what it keeps in
 * memory (okhttp's MockWebServer carries the HTTP; every answer is worked out here):
 * - v1/login/sendCode makes a 4-digit code for the phone ("user"), keeps it and prints it;
 * - v1/login/checkCode with that code issues a token and the phone's userId ("u" + the phone);
 * - v1/login/quick: the device code is encrypted with a key whose private half the stand-in lacks,
 *   so it knows no device and answers an empty token;
 * - v1/auth/refresh swaps a live token (Authorization: Bearer) for a new one; v1/logout ends it;
 * - web/manager-srv/v0/token/user (the user's role: 2, staff, for ids ending in an odd digit, else
 *   1) and web/im-srv/v0/user/sign (the chat signature, UserSig) need a live token for that user.
 * An unknown or ended token gets code 100001007. Paths are read with repeated slashes merged.
 */
package appserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.qcloud.tim.uikit.UserSig
import com.zenvidex.proxyservice.base.BaseApplication
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger

class StubServer(private val port: Int = 0, private val sdkAppId: Int = BaseApplication.SDK_APP_ID) {
    private val http = MockWebServer()
    private val gson = Gson()
    private val random = SecureRandom()
    private val codes = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, String>()

    /** A request as received: merged path and headers with lower-case names. */
    class Request(val path: String, val headers: Map<String, String>)

    val requests = CopyOnWriteArrayList<Request>()

    val url: String
        get() = "http://127.0.0.1:${http.port}/"

    private class Answer(val code: Long, val detail: String?, val data: Any?)

    fun start(): StubServer {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        http.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        http.start(InetAddress.getByName("127.0.0.1"), port)
        println("[stub server] listening on $url")
        return this
    }

    fun stop() = http.shutdown()

    /** The code last sent to the phone and not yet used, as its SMS would show it. */
    fun pendingCode(phone: String): String? = codes[phone]

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.path.substringBefore('?').replace(Regex("/{2,}"), "/")
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val headers = request.headers.names().associate { it.lowercase() to request.headers.values(it).joinToString(",") }
        requests += Request(path, headers)
        val token = headers["authorization"]?.removePrefix("Bearer ")
        val answer = when (path) {
            "/v1/login/quick" -> quickLogin(body.string("deviceCode"))
            "/v1/login/sendCode" -> sendCode(body.string("user"))
            "/v1/login/checkCode" -> checkCode(body.string("user"), body.string("code"))
            "/v1/auth/refresh" -> refresh(token)
            "/v1/logout" -> logout(token)
            "/web/manager-srv/v0/token/user" -> forUser(token, body.string("userId")) { role(it) }
            "/web/im-srv/v0/user/sign" -> forUser(token, body.string("userId")) { mapOf("sign" to UserSig.of(sdkAppId, it)) }
            else -> Answer(404, "接口不存在: $path", null)
        }
        println("[stub server] $path -> ${answer.code}")
        return MockResponse()
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(mapOf("code" to answer.code, "detail" to answer.detail, "data" to answer.data)))
    }

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun quickLogin(deviceCode: String?): Answer =
        if (deviceCode.isNullOrEmpty()) Answer(400, "缺少设备码", null)
        else Answer(200, null, mapOf("token" to "", "message" to "设备未绑定，请使用手机号登录"))

    private fun sendCode(phone: String?): Answer {
        if (phone == null || !phone.matches(Regex("1\\d{10}"))) return Answer(400, "手机号格式不正确", null)
        val code = "%04d".format(random.nextInt(10000))
        codes[phone] = code
        println("[stub server] SMS to $phone: 验证码 $code")
        return Answer(200, null, mapOf("mobile" to phone, "message" to "验证码已发送"))
    }

    private fun checkCode(phone: String?, code: String?): Answer {
        if (phone == null || code.isNullOrEmpty() || !codes.remove(phone, code)) return Answer(400, "验证码错误", null)
        val userId = "u$phone"
        return Answer(200, null, mapOf("token" to issue(userId), "userId" to userId, "mobile" to phone, "type" to "1"))
    }

    private fun refresh(token: String?): Answer {
        val userId = token?.let { tokens.remove(it) } ?: return expired()
        return Answer(200, null, mapOf("token" to issue(userId), "userId" to userId, "type" to "1"))
    }

    private fun logout(token: String?): Answer {
        token?.let { tokens.remove(it) }
        return Answer(200, null, mapOf("message" to "已退出"))
    }

    private fun forUser(token: String?, userId: String?, data: (String) -> Any): Answer {
        val owner = token?.let { tokens[it] } ?: return expired()
        if (userId != owner) return Answer(403, "无权访问该用户", null)
        return Answer(200, null, data(owner))
    }

    private fun role(userId: String) = mapOf(
        "role" to if (userId.last().digitToInt() % 2 == 1) 2 else 1,
        "username" to userId,
        "mobile" to userId.removePrefix("u")
    )

    private fun issue(userId: String): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = userId
        return token
    }

    private fun expired() = Answer(100001007, "登录已过期，请重新登录", null)
}
