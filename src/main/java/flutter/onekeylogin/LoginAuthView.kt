/*
 * Customizes a one-key login page on top of OneKeyLogin. It supplies a layout, fills that layout's
 * views from a LoginPageConfig, and builds an AuthUIConfig for a landscape or a portrait page,
 * chosen by config.isLandspace. The base class calls the overridden hooks, and this class passes
 * their outcomes to whichever callback properties have been set: token results go to
 * tokenSuccessCallback or tokenFailureCallback, and page events go to the other callbacks. config
 * must be assigned before the page is built, because both onLayoutCreated and configAuthUi read
 * it.
 */
package flutter.onekeylogin

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.parseHexColor
import app.util.updateMargin
import app.util.setOnSafeClickListener
import app.util.visibleIf
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.dorrerix.aliauth.OneKeyLogin
import com.dorrerix.flutter.sdk.flutter_sdk_login.R
import image.ImageResolver
import onekey.login.OneKeyLoginMessages

class LoginAuthView(private val activity: Activity) : OneKeyLogin(activity) {

    /**
     * Receives the token from onLoginSuccess; nothing runs while it is null.
     */
    var tokenSuccessCallback: ((String?) -> Unit)? = null

    /**
     * Receives the code given to onLoginFailed, which may itself be null.
     */
    var tokenFailureCallback: ((String?) -> Unit)? = null

    /**
     * Despite its name, it is invoked from onPageShown, each time the base class reports the page
     * as shown.
     */
    var loginCancelAction: (() -> Unit)? = null

    var switchAction: (() -> Unit)? = null

    /**
     * Invoked both by the close image's click and by closeLoginPage.
     */
    var closeAction: (() -> Unit)? = null

    /**
     * lateinit: reading it in onLayoutCreated or configAuthUi before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: OneKeyLoginMessages.LoginPageConfig

    override fun getLayoutRes(): Int {
        return R.layout.login_layout
    }

    override fun onLoginSuccess(token: String) {
        tokenSuccessCallback?.invoke(token)
    }

    override fun onLoginFailed(code: String?) {
        tokenFailureCallback?.invoke(code)
    }

    override fun onPageShown() {
        loginCancelAction?.invoke()
    }


    /**
     * Receives the inflated login_layout, looks up each view by id and applies config values.
     * isHorizontal chooses between the app icon plus name header and the single title.
     */
    override fun onLayoutCreated(v: View) {


        val ivBack = v.findViewById<ImageView>(R.id.ivBack)
        val closeDrawable = ImageResolver.resolve(activity,config.closImage)
        ivBack.setImageDrawable(closeDrawable)
        // Hiding the image leaves its drawable and the click listener below in place.
        if(!config.showCloseBtn) {
            ivBack.visibleIf(false)
        }
        // closeAction runs before releaseLoginPage, the same order the switch row uses with
        // switchAction.
        ivBack.setOnSafeClickListener {
            closeAction?.invoke()
            releaseLoginPage()
        }

        // A null isLandspace is treated as portrait.
        val isHorizontal = config.isLandspace ?: false

        val ivAppIcon = v.findViewById<ImageView>(R.id.ivAppIcon)
        ivAppIcon.visibility = if (isHorizontal) View.GONE else View.VISIBLE
        var appIconDrawable = ImageResolver.resolve(activity,config.appIcon)
        ivAppIcon.setImageDrawable(appIconDrawable)

        val tvAppName = v.findViewById<TextView>(R.id.tvAppName)
        tvAppName.visibility = if (isHorizontal) View.GONE else View.VISIBLE
        tvAppName.text = config.appName
        tvAppName.setTextColor(config.appNameTextColor.toInt())

        val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
        // The title is the inverse of the icon and name: it is shown only in landscape, and a null
        // topTitle clears its text.
        tvTitle.visibility = if (isHorizontal) View.VISIBLE else View.GONE
        tvTitle.text = config.topTitle ?: ""
        // The title, app name, switch text and the SDK-drawn phone number all share
        // appNameTextColor.
        tvTitle.setTextColor(config.appNameTextColor.toInt())

        val linSwitch = v.findViewById<View>(R.id.linSwitch)
        // Only landscape moves the switch row, down to the dp270 dimension; portrait keeps the
        // layout's own margin.
        if (isHorizontal) {
            val topMargin = activity.resources.getDimension(R.dimen.dp270).toInt()
            linSwitch.updateMargin(top = topMargin)
        }

        // Switching accounts fires switchAction and then releases this page.
        linSwitch.setOnSafeClickListener {
            switchAction?.invoke()
            releaseLoginPage()
        }

        val ivSwitch = v.findViewById<ImageView>(R.id.ivSwitch)
        var ivSWitchDrawable = ImageResolver.resolve(activity,config.changePhoneImage)
        ivSwitch.setImageDrawable(ivSWitchDrawable)

        val tvSwitch = v.findViewById<TextView>(R.id.tvSwitch)
        tvSwitch.text = config.changePhoneText
        tvSwitch.setTextColor(config.appNameTextColor.toInt())

    }

    /**
     * Both branches start from a new AuthUIConfig.Builder, so nothing already set on the given builder
     * carries into the result.
     */
    override fun configAuthUi(builder: AuthUIConfig.Builder): AuthUIConfig.Builder {


        // Derived the same way as in onLayoutCreated, so the SDK-drawn parts and the custom layout
        // agree on orientation.
        val isHorizontal = config.isLandspace ?: false

        // Both branches set the same properties and differ only in sizes, offsets and orientation.
        // For example, landscape vs portrait uses number size 26 vs 20, number offset Y 110 vs
        // 278, privacy offset Y 170 vs 324, check box 17 vs 15, and button width 360 vs 320 with
        // offset Y 200 vs 358.
        return if (isHorizontal) {
            // Landspace UI config
            val builder = AuthUIConfig.Builder()

            builder.setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            builder.setStatusBarColor(Color.TRANSPARENT)
            builder.setNavHidden(true)
            builder.setLogoHidden(true)
            builder.setSloganHidden(true)
            builder.setLightColor(true)
            builder.setSwitchAccHidden(true)
            // Without pageBgImage, the builder's default page background is kept.
            config.pageBgImage?.let {
                val pageBgDrawable = ImageResolver.resolve(activity,it)
                builder.setPageBackgroundDrawable(pageBgDrawable)
            }
            builder.setNumberSizeDp(26)
            builder.setNumFieldOffsetY(110)
            builder.setNumberColor(config.appNameTextColor.toInt())
            builder.setVendorPrivacyPrefix("")
            builder.setVendorPrivacySuffix("")
            // The two agreement links take their URLs from config, while their labels are fixed in
            // code.
            builder.setAppPrivacyOne("用户协议", config.userAgreementUrl)
            builder.setAppPrivacyTwo("隐私协议", config.privacyUrl)
            builder.setAppPrivacyColor(config.protocolTextLightColor.toInt(), config.protocolTextDarkColor.toInt())
            builder.setPrivacyTextSize(11)
            builder.setPrivacyOffsetY(170)
            builder.setCheckBoxWidth(17)
            builder.setCheckBoxHeight(17)
            val checkOnDrawable = ImageResolver.resolve(activity,config.checkOnImage)
            builder.setCheckedImgDrawable(checkOnDrawable)
            val checkOffDrawable = ImageResolver.resolve(activity,config.checkOffImage)
            builder.setUncheckedImgDrawable(checkOffDrawable)
            builder.setLogBtnText(config.loginBtnTitle)
            builder.setLogBtnTextColor(config.loginBtnTextColor.toInt())
            builder.setLogBtnTextSizeDp(17)
            builder.setLogBtnHeight(50)
            builder.setLogBtnWidth(360)
            builder.setLogBtnMarginLeftAndRight(25)
            builder.setLogBtnOffsetY(200)
            // Rounded background tinted by loginBtnBgColor, built by createLoginButtonBackground.
            builder.setLogBtnBackgroundDrawable(createLoginButtonBackground(config.loginBtnBgColor.toInt()))
            builder.setProtocolGravity(Gravity.CENTER_VERTICAL)
            builder.setProtocolLayoutGravity(Gravity.CENTER_VERTICAL)
            // Locks the auth page to landscape to match the layout chosen in onLayoutCreated.
            builder.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

            builder
        } else {
            // Portrait UI config
            val builder = AuthUIConfig.Builder()

            builder.setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            builder.setStatusBarColor(Color.TRANSPARENT)
            builder.setNavHidden(true)
            builder.setLogoHidden(true)
            builder.setSloganHidden(true)
            builder.setLightColor(true)
            builder.setSwitchAccHidden(true)
            config.pageBgImage?.let {
                val pageBgDrawable = ImageResolver.resolve(activity,it)
                builder.setPageBackgroundDrawable(pageBgDrawable)
            }
            builder.setNumberSizeDp(20)
            builder.setNumFieldOffsetY(278)
            builder.setNumberColor(config.appNameTextColor.toInt())
            builder.setVendorPrivacyPrefix("")
            builder.setVendorPrivacySuffix("")
            builder.setAppPrivacyOne("用户协议", config.userAgreementUrl)
            builder.setAppPrivacyTwo("隐私协议", config.privacyUrl)
            builder.setAppPrivacyColor(config.protocolTextLightColor.toInt(), config.protocolTextDarkColor.toInt())
            builder.setPrivacyTextSize(11)
            builder.setPrivacyOffsetY(324)
            builder.setCheckBoxWidth(15)
            builder.setCheckBoxHeight(15)
            val checkOnDrawable = ImageResolver.resolve(activity,config.checkOnImage)
            builder.setCheckedImgDrawable(checkOnDrawable)
            val checkOffDrawable = ImageResolver.resolve(activity,config.checkOffImage)
            builder.setUncheckedImgDrawable(checkOffDrawable)
            builder.setLogBtnText(config.loginBtnTitle)
            builder.setLogBtnTextColor(config.loginBtnTextColor.toInt())
            builder.setLogBtnTextSizeDp(17)
            builder.setLogBtnHeight(50)
            builder.setLogBtnWidth(320)
            builder.setLogBtnMarginLeftAndRight(27)
            builder.setLogBtnOffsetY(358)
            builder.setLogBtnBackgroundDrawable(createLoginButtonBackground(config.loginBtnBgColor.toInt()))
            builder.setProtocolGravity(Gravity.CENTER_VERTICAL)
            builder.setProtocolLayoutGravity(Gravity.CENTER_VERTICAL)
            // Portrait counterpart of the landscape orientation lock.
            builder.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

            builder
        }

    }

    /**
     * Notifies closeAction before the base class closes the page, so closes started by the base
     * class reach the same callback as the close image.
     */
    override fun closeLoginPage() {
        closeAction?.invoke()
        super.closeLoginPage()
    }

    /**
     * Builds a ShapeDrawable whose corners all use the dp25 radius, and colors it through a color
     * filter rather than the paint color.
     */
    private fun createLoginButtonBackground(backgroundColor: Int): Drawable {
        val radius = activity.resources.getDimension(R.dimen.dp25)
        // Eight values: an x and a y radius for each of the four corners.
        val roundedRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        val innerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        val innerRect = RectF(0f, 0f, 0f, 0f)
        val shape = RoundRectShape(roundedRadii, innerRect, innerRadii)
        val drawable = ShapeDrawable(shape)
        val grayColor = "000000".parseHexColor()
        // LightingColorFilter multiplies each RGB channel by the first color and then adds the
        // second, so backgroundColor is added on top of the scaled paint color.
        drawable.colorFilter = LightingColorFilter(grayColor, backgroundColor)
        return drawable
    }
}
