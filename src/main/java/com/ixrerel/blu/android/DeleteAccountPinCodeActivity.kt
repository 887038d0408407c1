/*
 * Runs the one-time-code step of account deletion: it shows which email the code went to, counts
 * down the code's lifetime and sends the typed code to AgwApi.deleteAccount. The countdown starts
 * from a duration held by SessionManager2, and the remaining time is written back to it in onStop.
 * When the timer runs out, the code field and approve button are hidden until a resend succeeds,
 * which restores them and starts a new countdown. A successful deletion swaps in the success
 * layout, whose OK button logs the user out.
 */
package com.ixrerel.blu.android

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import app.api.AgwApi
import app.base.BaseActivity
import app.databinding.DeleteAccountPincodeBinding
import com.ixrerel.blu.android.application.App
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw
import com.ixrerel.blu.android.retrofitagw.model.User
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw
import java.util.concurrent.TimeUnit
import managers.SessionManager2

class DeleteAccountPinCodeActivity : BaseActivity() {

    companion object {
        private const val SUPPORT_URL = "https://support.example/hc/tr/requests/new"
    }

    /**
     * Set in onCreate before init runs, so getBinding's non-null assertion holds for every later
     * view access.
     */
    private var binding: DeleteAccountPincodeBinding? = null

    private val sessionManager: SessionManager2 by lazy { SessionManager2.getInstance() }
    private val currentUser: User by lazy { sessionManager.getUser() }
    private val getResources: Resources by lazy { App.getInstance().localizedResources }

    private var timer: CountDownTimer? = null
    /**
     * Stays -1 until the first tick, so onStop saves -1 if the activity stops before any tick
     * arrives.
     */
    private var remainingMillis: Long = -1L

    private val getBinding: DeleteAccountPincodeBinding
        get() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DeleteAccountPincodeBinding.inflate(LayoutInflater.from(this))
        setContentView(getBinding.root)
        init()
    }

    override fun onStop() {
        super.onStop()

        // Saves the remaining countdown time
        sessionManager.setOtpTime(remainingMillis)
    }

    override fun getScreenName(): String {
        return App.getInstance().localizedResources.getString(R.string.ga_screen_delete_account_otp)
    }

    override fun hideProgress() {
        getBinding.loadingView.visibility = View.GONE
    }

    private fun init() {
        setupToolbar()
        showEmailInfo()
        startCountdown()
        setupClickListeners()
        setupBackPressHandler()
    }

    private fun setupBackPressHandler() {
        onBackPressedDispatcher.addCallback {
            // While the success layout is showing, Back takes the same path as the OK button, so
            // the user is logged out instead of returning to a deleted account.
            if (getBinding.layoutSuccess.visibility == View.VISIBLE) {
                getBinding.btnSuccessOk.performClick()
            } else {
                finish()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(getBinding.toolbar.root)
        supportActionBar?.apply {
            getBinding.toolbar.toolbar.setNavigationOnClickListener { finish() }
            setDisplayShowTitleEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            title = App.getInstance().localizedResources.getString(R.string.delete_account_textfield_hint)
        }
    }

    private fun showEmailInfo() {
        getBinding.tvEmailInfo.text = getResources.getString(R.string.delete_account_enter_otp_info_message, currentUser.email)
    }

    private fun startCountdown() {
        // The timer starts from the saved remaining time and ticks once per second.
        timer = object : CountDownTimer(sessionManager.getOtpRemainingTime(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // toSeconds truncates, so a tick at 59,500 ms shows "59".
                getBinding.tvTimer.text = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toString()
                remainingMillis = millisUntilFinished
            }

            override fun onFinish() {
                // After expiry, the code can no longer be entered or approved, and resend is
                // restyled as the main action.
                getBinding.tvPassCodeExpiredWarning.visibility = View.VISIBLE
                getBinding.tvCallForSupport.visibility = View.VISIBLE
                getBinding.tvTimer.text = "0"
                getBinding.tilPasscode.visibility = View.GONE
                getBinding.btnApprove.visibility = View.GONE
                getBinding.btnResend.apply {
                    setBackgroundResource(R.drawable.selector_action_button)
                    setTextColor(ContextCompat.getColor(this@DeleteAccountPinCodeActivity, R.color.blackColor))
                }
            }
        }.apply {
            start()
        }
    }

    private fun verifyOtp() {
        getBinding.loadingView.visibility = View.VISIBLE

        val passCode = getBinding.tiePasscode.text.toString()

        // The field text is sent as typed, including an empty string, and the server decides
        // whether it is valid.
        AgwApi.deleteAccount(passCode, object : BaseCallbackAgw<Void?> {
            override fun onSuccess(data: Void?) {
                // Cancelling stops onTick and onFinish from writing to views after the success
                // layout has replaced the code form.
                timer?.cancel()
                timer = null

                hideProgress()
                showSuccessLayout()
            }

            override fun onFailure(e: BaseResponseAgw?) {
                hideProgress()
                // On any failure, the same error message is shown under the code field, and the
                // field keeps its text so it can be corrected.
                getBinding.tilPasscode.error = getResources.getString(R.string.delete_account_textfield_error)
            }
        })
    }

    private fun showSuccessLayout() {
        getBinding.layoutOtp.visibility = View.GONE
        getBinding.layoutSuccess.visibility = View.VISIBLE
        // This listener is attached only once deletion has succeeded, so OK never logs out before
        // that.
        getBinding.btnSuccessOk.setOnClickListener { logoutUser(true) }
    }

    private fun openSupportPage() {
        Intent(this, WebViewActivity::class.java).apply {
            putExtra("page_url", SUPPORT_URL)
        }.also {
            startActivity(it)
        }
    }

    private fun resendOtp() {
        getBinding.loadingView.visibility = View.VISIBLE

        AgwApi.sendOtp(object : BaseCallbackAgw<Void?> {
            override fun onSuccess(data: Void?) {
                // The old timer must be cancelled before startCountdown creates a new one;
                // otherwise two timers would update tvTimer and both could fire onFinish.
                timer?.cancel()
                timer = null
                sessionManager.setOtpTime(-1L)

                getBinding.tvCallForSupport.visibility = View.GONE
                getBinding.tvPassCodeExpiredWarning.visibility = View.GONE
                // These steps undo each change made by onFinish, so the form looks as it did
                // before the code expired.
                getBinding.tilPasscode.visibility = View.VISIBLE
                getBinding.btnApprove.visibility = View.VISIBLE
                getBinding.btnResend.apply {
                    setBackgroundResource(0)
                    setTextColor(ContextCompat.getColor(this@DeleteAccountPinCodeActivity, R.color.whiteColor))
                }

                startCountdown()
                hideProgress()
            }

            override fun onFailure(e: BaseResponseAgw?) {
                // A failed resend only hides the progress view; the expired state and the existing
                // countdown stay as they were.
                hideProgress()
            }
        })
    }

    private fun setupClickListeners() {
        getBinding.btnApprove.setOnClickListener { verifyOtp() }
        getBinding.btnResend.setOnClickListener { resendOtp() }
        getBinding.tvCallForSupport.setOnClickListener { openSupportPage() }
    }
}
