/*
 * Tests the utility layer under Robolectric: Base64, hex and encryption codecs, JSON helpers,
 * bitmap saving, device id and tag, screen unit conversion, the account and login stores, deep
 * copy of data classes and the androidx SparseLongArray extensions. The encryption checks generate
 * their own keys and decrypt with the JDK Cipher, so the app's output is verified independently of
 * the app's code. The session test works on shared state: Preferences, the LoginManager session
 * and the live header map of RetrofitFactory's interceptor. It calls logout first so that it
 * begins with no token.
 */
package com.zenvidex.proxyservice

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.Settings
import android.util.SparseLongArray
import androidx.core.util.contains
import androidx.core.util.containsKey
import androidx.core.util.containsValue
import androidx.core.util.forEach
import androidx.core.util.getOrElse
import androidx.core.util.isEmpty
import androidx.core.util.isNotEmpty
import androidx.core.util.keyIterator
import androidx.core.util.plus
import androidx.core.util.remove
import androidx.core.util.set
import androidx.core.util.size
import androidx.core.util.valueIterator
import com.google.gson.reflect.TypeToken
import com.obtano.kotlin.deepcopy.compiler.deepCopy
import com.zenvidex.proxyservice.login.bean.AccountInfoBean
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.Base64Codec
import com.zenvidex.proxyservice.utils.DeviceInfo
import com.zenvidex.proxyservice.utils.DeviceTagUtils
import com.zenvidex.proxyservice.utils.HexUtil
import com.zenvidex.proxyservice.utils.ImageUtils
import com.zenvidex.proxyservice.utils.JsonUtil
import com.zenvidex.proxyservice.utils.LoginManager
import com.zenvidex.proxyservice.utils.Preferences
import com.zenvidex.proxyservice.utils.ScreenUtils
import com.zenvidex.proxyservice.utils.SessionUtils
import com.zenvidex.proxyservice.utils.network.RetrofitFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.Random
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun base64MatchesTheStandardCodecAndRejectsWhatIsNotBase64() {
        // The fixed seed 7 makes the bytes repeatable. Sizes 0 to 40 cover every length remainder
        // modulo 3, so each padding form (none, one or two '=') is compared with java.util.Base64.
        val random = Random(7)
        for (size in 0..40) {
            val bytes = ByteArray(size).also { random.nextBytes(it) }
            val text = Base64Codec.encode(bytes)
            assertEquals(Base64.getEncoder().encodeToString(bytes), text)
            assertArrayEquals(bytes, Base64Codec.decode(text))
        }
        // Two bytes encode to three characters plus one '='.
        assertEquals("YWI=", Base64Codec.encode("ab".toByteArray()))
        // Spaces, CR, LF and tabs are skipped anywhere in the input, and input made only of
        // whitespace gives an empty array, not null.
        assertArrayEquals("abcd".toByteArray(), Base64Codec.decode(" YWJj\r\nZA==\t"))
        assertArrayEquals(ByteArray(0), Base64Codec.decode(" \n"))
        // Each of these must give null: an incomplete group, '=' followed by data, a character
        // outside the alphabet, non-ASCII letters, padding that leaves stray bits set, and data
        // after padding. Each input is passed as the message, so a failure names it.
        for (bad in listOf("YWJ", "YW=j", "Y@Jj", "YWJjé===", "YR==", "YWJ=x===", "YWé=")) {
            assertNull(bad, Base64Codec.decode(bad))
        }
        assertNull(Base64Codec.encode(null))
        assertNull(Base64Codec.decode(null))
    }

    @Test
    fun hexFormsAgreeAndEncryptionDecryptsWithTheMatchingKey() {
        // The bytes include 0, -1, -128 and -96 so that sign extension would show: -1 must print
        // as "ff" and -96 as "a0". All three hex functions must give the same text.
        val bytes = byteArrayOf(0, 10, -1, -128, 127, 0x7f, -96)
        assertEquals("000aff807f7fa0", HexUtil.bytesToHex(bytes))
        assertEquals(HexUtil.bytesToHex(bytes), HexUtil.bytesToHexTable(bytes))
        assertEquals(HexUtil.bytesToHex(bytes), HexUtil.bytesToHexFormatted(bytes))

        // The PEM text wraps the X.509 encoding of a 1024-bit public key in 64-column lines
        // between the BEGIN and END PUBLIC KEY lines.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray())
            .encodeToString(pair.public.encoded) + "\n-----END PUBLIC KEY-----"
        // The result is Base64 ciphertext that the private key decrypts with PKCS1 padding back to
        // the input.
        val sealed = HexUtil.encryptWithPublicKey("device-1", pem)
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        assertEquals("device-1", String(rsa.doFinal(Base64Codec.decode(sealed))))
        assertNull("a broken key gives null", HexUtil.encryptWithPublicKey("device-1", "not a key"))
        // encryptToBase64 Base64-encodes Base64 text once more. Decoding it once gives text as
        // long as the output of encryptWithPublicKey, which is 172 characters for a 128-byte block
        // from a 1024-bit key.
        assertEquals(sealed.length, String(Base64Codec.decode(HexUtil.encryptToBase64("x", pem))).length)
        assertNull("and so does its Base64 form", HexUtil.encryptToBase64("x", "not a key"))

        val key = "0123456789abcdef"
        // A 16-byte key means AES-128 in ECB mode with PKCS5 padding, matching what encryptWithKey
        // must produce.
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES")) }
        assertEquals("秘密", String(aes.doFinal(Base64Codec.decode(HexUtil.encryptWithKey("秘密", key)))))
        // "short" is 5 bytes, which is not a valid AES key length, so the call gives null instead
        // of throwing.
        assertNull("an AES key must be 16, 24 or 32 bytes", HexUtil.encryptWithKey("秘密", "short"))
    }

    @Test
    fun jsonConversionsAndTheirNullOrBadInput() {
        val info = LoginInfo(token = "t", userId = "u1")
        val json = JsonUtil.toJson(info)
        // Both readers must rebuild an object equal to the one written. fromJson gives null on
        // malformed text, and fromJsonOrNull also gives null on null input and on an array where
        // an object is expected.
        assertEquals(info, JsonUtil.fromJson(json, LoginInfo::class.java))
        assertEquals(info, JsonUtil.fromJsonOrNull<LoginInfo>(json, LoginInfo::class.java))
        assertNull(JsonUtil.fromJson("{bad", LoginInfo::class.java))
        assertNull(JsonUtil.fromJsonOrNull<LoginInfo>(null, LoginInfo::class.java))
        assertNull(JsonUtil.fromJsonOrNull<LoginInfo>("[1]", LoginInfo::class.java))

        // jsonToStringMap turns the number 1 into the string "1". jsonToMap keeps key order as
        // written ("z" before "a"), and jsonToNestedMap turns inner objects into maps.
        assertEquals(mapOf("a" to "1", "b" to "x"), JsonUtil.jsonToStringMap("""{"a":1,"b":"x"}"""))
        assertNull(JsonUtil.jsonToStringMap(null))
        assertEquals(listOf("z", "a"), JsonUtil.jsonToMap("""{"z":"1","a":"2"}""").keys.toList())
        assertEquals(mapOf("o" to mapOf("k" to "v")), JsonUtil.jsonToNestedMap("""{"o":{"k":"v"}}"""))
        assertNull(JsonUtil.jsonToNestedMap(null))
        // Gson escapes '<' and '>' by default, so getting "<b>" back unchanged shows the helper's
        // serializer has that escaping turned off.
        assertEquals("""{"a":"<b>"}""", JsonUtil.mapToJsonString(mapOf("a" to "<b>")))
        // The single map is wrapped in a one-element array.
        assertEquals("""[{"a":"1"}]""", JsonUtil.mapToJsonArray(mapOf("a" to "1")))

        // isSuccess reads data.is_success. A missing key or text that is not JSON gives false
        // rather than an exception.
        assertTrue(JsonUtil.isSuccess("""{"data":{"is_success":true}}"""))
        assertFalse(JsonUtil.isSuccess("""{"data":{}}"""))
        assertFalse(JsonUtil.isSuccess("not json"))
        // The keys are followed as a path, and the number comes back as 2. A missing key gives
        // null, whether it is the last key or the first one.
        assertEquals(2, JsonUtil.getJsonValue("""{"a":{"b":2}}""", "a", "b"))
        assertNull(JsonUtil.getJsonValue("""{"a":1}""", "x"))
        assertNull(JsonUtil.optJsonValue("""{"a":{}}""", "a", "x"))
        assertNull(JsonUtil.optJsonValue("""{"a":1}""", "x", "y"))
        // Both array helpers give Gson arrays whose size matches the input: three numbers and two
        // strings.
        assertEquals(3, JsonUtil.parseJsonArray("[1,2,3]").size())
        assertEquals(2, JsonUtil.toJsonArray<String>(listOf("a", "b")).size())
        assertEquals("t", JsonUtil.toJsonObject(info)["token"].asString)
    }

    @Test
    fun saveBitmapWritesAJpegUnderTheDatedFolderOrGivesEmpty() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The path starts under external storage in the BXT_SetPic folder and ends with the given
        // name. Decoding it back gives the 4 pixel width.
        val path = ImageUtils.saveBitmap(app, "a.jpg", bitmap)
        assertTrue(path.startsWith("${Environment.getExternalStorageDirectory()}/BXT_SetPic/"))
        assertTrue(path.endsWith("/a.jpg"))
        assertEquals(4, BitmapFactory.decodeFile(path).width)

        // A plain file where a folder is expected makes the write fail, and saveBitmapWithName
        // reports that with an empty string instead of throwing.
        val blocker = File(app.cacheDir, "not-a-folder").apply { writeText("x") }
        assertEquals("", ImageUtils.saveBitmapWithName(app, blocker.path, "b.jpg", bitmap))
    }

    @Test
    fun deviceIdFallsBackFromAndroidIdAndTheTagNamesBrandAndModel() {
        // With neither an Android id nor a wlan0 address the id is null. Once the id key holds
        // "a1", that value is returned as it stands.
        assertNull("no android id and no wlan0 here", DeviceInfo.getDeviceId())
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1")
        assertEquals("a1", DeviceInfo.getDeviceId())

        // The tag joins brand and model with an underscore. For the brand set here, its own brand
        // check and the special-device check are true and the other vendor check is false.
        ShadowBuild.setBrand("SUNMI")
        ShadowBuild.setModel("V2")
        assertEquals("SUNMI_V2", DeviceTagUtils.getDeviceTag())
        assertTrue(DeviceInfo.isSunmiDevice())
        assertTrue(DeviceInfo.isSpecialDevice())
        assertFalse(DeviceInfo.isZebraDevice())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun screenConversionsRoundToNearest() {
        // xhdpi means density 2 and 320 dpi. So 30px gives 15dp, 10.5dp gives 21px, and 31px gives
        // 15.5, rounded to 16, not cut down to 15.
        assertEquals(2f, app.resources.displayMetrics.density)
        assertEquals(15, ScreenUtils.px2dp(app, 30f))
        assertEquals(21, ScreenUtils.dp2px(10.5f, app))
        assertEquals(16, ScreenUtils.px2dp(px = 31f))
        // At the default font scale of 1, sp and dp convert alike, so 10px gives 5sp.
        assertEquals(ScreenUtils.dp2px(7f), ScreenUtils.sp2px(sp = 7f))
        assertEquals(5, ScreenUtils.px2sp(app, 10f))
        val size = ScreenUtils.getScreenSize()
        // Index 0 of the screen size is the width in pixels, and index 3 here equals xhdpi's 320
        // dpi.
        assertEquals(app.resources.displayMetrics.widthPixels.toFloat(), size[0])
        assertEquals(320f, size[3])
    }

    @Test
    fun accountInfoIsStoredReadAndCleared() {
        // The store starts empty, and a saved bean reads back equal. emailIsVerified reads as "0"
        // when the bean did not set it. Clearing the store and saving null both leave nothing to
        // read.
        assertNull(AccountInfoStore.getAccountInfo())
        AccountInfoStore.saveAccountInfo(AccountInfoBean(userId = "u1", menu = listOf("a")))
        assertEquals(AccountInfoBean(userId = "u1", menu = listOf("a")), AccountInfoStore.getAccountInfo())
        assertEquals("0", AccountInfoStore.getAccountInfo()!!.emailIsVerified)
        AccountInfoStore.clearAccountInfo()
        assertNull(AccountInfoStore.getAccountInfo())
        AccountInfoStore.saveAccountInfo(null)
        assertNull(AccountInfoStore.getAccountInfo())
    }

    @Test
    fun loggedInMeansALoginTokenAndTheHeaderFollowsTheSession() {
        // This is the interceptor's live map, so later asserts see header changes made by
        // LoginManager without fetching it again.
        val headers = RetrofitFactory.instance.paramsInterceptor.headerParamsMap
        LoginManager.logout()
        assertFalse(SessionUtils.isLoggedIn())
        assertNull(headers["Authorization"])

        LoginManager.saveLoginInfo(LoginInfo(token = "t1"))
        assertTrue(SessionUtils.isLoggedIn())
        assertEquals("Bearer t1", headers["Authorization"])
        // An empty token is ignored and t1 stays. t2 replaces the session token, but the value
        // stored under KEY_SP_LOGIN stays t1, so getToken and isLoggedIn read different values.
        LoginManager.updateToken(LoginInfo(token = ""))
        assertEquals("t1", SessionUtils.getToken())
        LoginManager.updateToken(LoginInfo(token = "t2"))
        assertEquals("t2", SessionUtils.getToken())
        assertEquals("t1", Preferences.getString("KEY_SP_LOGIN"))

        // Blanking KEY_SP_LOGIN makes isLoggedIn false even though getToken still gives t2.
        Preferences.put("KEY_SP_LOGIN", "")
        assertFalse("only the login token counts", SessionUtils.isLoggedIn())
        // A plain refresh then drops the header. With isSecond set, the header carries t2 anyway.
        LoginManager.refreshRetrofit()
        assertNull(headers["Authorization"])
        LoginManager.refreshRetrofit(isSecond = true)
        assertEquals("right after a login the token is sent", "Bearer t2", headers["Authorization"])
        // Saving null clears the token to an empty string and removes the header.
        LoginManager.saveLoginInfo(null)
        assertEquals("", SessionUtils.getToken())
        assertNull(headers["Authorization"])
    }

    /**
     * Fixtures for deepCopy: data classes nested with a mutable list, and a class that is not a
     * data class.
     */
    data class Inner(var n: Int)
    data class Outer(val name: String, val inner: Inner, val list: MutableList<Int>)
    class Plain(var n: Int)

    @Test
    fun deepCopyCopiesNestedDataClassesAndKeepsOthers() {
        val outer = Outer("o", Inner(1), mutableListOf(1))
        /**
         * The copy is equal but has its own Inner, so setting the copy's n to 2 leaves the
         * original at 1. The list is shared, and an instance that is not a data class comes back
         * as the same object.
         */
        val copy = outer.deepCopy()
        assertEquals(outer, copy)
        assertNotSame(outer.inner, copy.inner)
        copy.inner.n = 2
        assertEquals(1, outer.inner.n)
        assertSame("only data classes are copied", outer.list, copy.list)
        val plain = Plain(1)
        assertSame(plain, plain.deepCopy())
    }

    @Test
    fun sparseLongArrayExtensions() {
        // a holds {1: 10, 3: 30} and b holds {1: 20, 2: 0}.
        val a = SparseLongArray().apply { this[1] = 10L; this[3] = 30L }
        val b = SparseLongArray().apply { this[1] = 20L; this[2] = 0L }
        assertTrue(3 in a)
        assertFalse(a.containsKey(2))
        assertEquals(2, a.size)
        assertTrue(a.isNotEmpty())
        assertTrue(SparseLongArray().isEmpty())
        assertTrue(a.containsValue(30L))
        assertFalse(a.containsValue(20L))

        // plus builds a new array in which b wins on shared keys, so key 1 takes 20. Keys come out
        // in ascending order, and a keeps its size of 2.
        val sum = a + b
        assertEquals(listOf(1 to 20L, 2 to 0L, 3 to 30L), mutableListOf<Pair<Int, Long>>().also { out -> sum.forEach { k, v -> out += k to v } })
        assertEquals(2, a.size)
        // get returns the given default 7 for the missing key 9. getOrElse runs its lambda only
        // for a missing key, so asked ends at 1.
        assertEquals(7L, a.get(9, 7L))
        var asked = 0
        assertEquals(10L, a.getOrElse(1) { asked++; 0L })
        assertEquals(5L, a.getOrElse(9) { asked++; 5L })
        assertEquals(1, asked)
        // Both iterators walk in ascending key order.
        assertEquals(listOf(1, 3), a.keyIterator().asSequence().toList())
        assertEquals(listOf(10L, 30L), a.valueIterator().asSequence().toList())

        // The two-argument remove deletes only when the stored value matches: 11 is refused and 10
        // removes key 1.
        assertFalse(a.remove(1, 11L))
        assertTrue(a.remove(1, 10L))
        assertFalse(1 in a)
    }
}
