/*
 * An Android screen where the signed-in user starts account deletion, with a path that depends on
 * how their subscription is paid. onCreate inflates the view binding, and init then runs four
 * steps in order: it builds a horizontal poster row and a category menu, wires the two buttons,
 * picks the message layout from the payment type, and requests the poster contents. Mobile and
 * in-app payers have the delete layout hidden and get an explanation with an OK button that closes
 * the screen. Card and coupon payers confirm in a bottom sheet before the PIN step, and everyone
 * else goes straight to it. The PIN step first asks the API to send a code, then opens the PIN
 * activity whatever the result.
 */
package com.ixrerel.blu.android

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixrerel.blu.android.application.App
import com.ixrerel.blu.android.enums.PaymentType
import com.ixrerel.blu.android.managers.deeplink.DeepLinkManager
import com.ixrerel.blu.android.retrofit.model.Content
import com.ixrerel.blu.android.retrofit.model.Page
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager
import com.ixrerel.blu.android.utils.DateUtils
import app.core.LocaleHelper
import app.api.AgwApi
import app.base.BaseActivity
import app.ui.adapter.PosterAdapter
import app.ui.adapter.StringListAdapter
import app.databinding.DeleteAccountBinding
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment
import managers.SessionManager2
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class DeleteAccountActivity : BaseActivity() {

    /**
     * Set in onCreate and cleared in onDestroy, so the methods that use !! must only run between
     * those two calls; hideProgress uses a safe call because an API callback can arrive after
     * destroy.
     */
    private var binding: DeleteAccountBinding? = null
    private var activeDialog: CustomBottomSheetDialogFragment? = null

    // Data Members
    private val dataManager: SessionManager2 by lazy { SessionManager2.getInstance() }
    private val menuArray: ArrayList<Page.Data.Model.Control> by lazy { SessionManager2.getInstance().getPageControls() }
    private val localizedResources: Resources by lazy { App.getInstance().localizedResources }
    /**
     * Read when the activity object is constructed, before onCreate, so the two payment flags
     * below are fixed for the life of this screen even if the session user changes.
     */
    private val user = SessionManager2.getInstance().getUser()

    private val isMobilePayment =
        user.paymentType == PaymentType.MOBILE ||
                user.paymentType == PaymentType.IAP

    private val isCardOrCouponPayment =
        user.paymentType == PaymentType.CC ||
                user.paymentType == PaymentType.COUPON


    /**
     * Starts empty and is filled by load. The click listener passes a position that launchContent
     * uses to index contentList, so the adapter's items and contentList must stay in the same
     * order.
     */
    private val contentAdapter: PosterAdapter by lazy {
        PosterAdapter(this, arrayListOf(), null).apply {
            this.setViewType(0)
            this.setClickListener { launchContent(it) }
        }
    }

    private val contentList = ArrayList<Content>()


    // UI Components
    private val categoriesAdapter: StringListAdapter by lazy {
        StringListAdapter(::handleCategoriesItemClick)
    }

    /*
    *  Initial Setup
    */
    private fun load(){

        dataManager.getConfig().run {
            // Load the delete-account category contents
            AgwApi.getHomepageControls(
                this.getDeleteAccountCategoryId(),
                object : BaseCallbackAgw<Page.Data.Model> {
                    override fun onSuccess(model: Page.Data.Model?) {
                        // Only the first control's contents are used, and a null model or missing
                        // controls adds nothing. With 5 items the list grows from 0 to 5, and the
                        // insert notice below covers positions 0 to 4. That range is only correct
                        // because load runs once, from init, while the list is still empty.
                        contentList.addAll(
                            model?.controls?.firstOrNull()?.contents.orEmpty()
                        )

                        contentAdapter.setContents(
                            contentList
                        )

                        contentAdapter.notifyItemRangeInserted(
                            0,
                            contentList.size
                        )
                    }

                    // Failures are ignored, so the poster row just stays empty.
                    override fun onFailure(agw: BaseResponseAgw?) {}


                })
        }


    }

    private fun setupLists() {
        setupContentRecyclerView()
        setupCategoriesMenu()
    }

    private fun setupContentRecyclerView() {
        binding!!.rvContentWidgets.apply {
            layoutManager = NoPredictiveAnimationsLinearLayoutManager(
                this@DeleteAccountActivity,
                RecyclerView.HORIZONTAL,
                false
            )
            adapter = contentAdapter
            contentItemDecorationEnable()
        }
    }

    private fun setupCategoriesMenu() {
        binding!!.rvContentCategories.apply {

            // A click reports a position that handleCategoriesItemClick uses to index menuArray,
            // so the titles must keep menuArray's order.
            val strList = this@DeleteAccountActivity.menuArray.map { it.title }

            adapter = categoriesAdapter
            categoriesAdapter.submitList(strList)
        }
    }

    private fun updateUiForUserType() {
        with(binding!!) {

            // Mobile and in-app payers cannot delete here, so the delete layout is hidden for
            // them.
            layoutDeleteAccount.isVisible = !isMobilePayment

            if (isMobilePayment){
                layoutHasMobilePaymentMessage.isVisible = true

                // Given isMobilePayment, only MOBILE or IAP get this far; the else branch exists
                // because the when is used as a value.
                val message = when (user.paymentType) {
                    PaymentType.MOBILE -> {
                        localizedResources.getString(
                            R.string.delete_account_confirmation_message_cannot_delete,
                             localizedResources.getString(R.string.createAccountPaymentMobile)
                        )
                    }

                    PaymentType.IAP -> {
                        localizedResources.getString(
                            R.string.delete_account_confirmation_message_cannot_delete,
                            "In App Purchase"
                        )

                    }

                    else ->{
                        localizedResources.getString(
                            R.string.delete_account_confirmation_message_cannot_delete,
                            ""
                        )
                    }
                }

                tvInAppPurchaseDescription.text = message
                btnInAppPurchaseOk.setOnClickListener { finish() }

            } else if (isCardOrCouponPayment) {


                // The subscription end date is parsed by DateUtils and rewritten as
                // day.month.year, using the app's current language for the locale.
                val endDateStr = run {
                    val df = SimpleDateFormat(
                        "dd.MM.yyyy",
                        Locale(LocaleHelper.getInstance().getLanguageCode())
                    )
                    df.format(DateUtils.parseDay(user.subscriptionEndDate))
                }

                tvSubscriptionEndDateWarning.apply {
                    isVisible = true
                    text = localizedResources.getString(R.string.delete_account_info_message, endDateStr)
                }

                tvDeleteAccountInfoMessage.text =
                    localizedResources.getString(R.string.delete_account_confirmation_message)

            } else {
                tvDeleteAccountInfoMessage.text =
                    localizedResources.getString(R.string.delete_account_confirmation_message_no_subscription)
            }
        }
    }

    private fun init() {
        setupLists()
        setupClickListeners()
        updateUiForUserType()
        load()
    }

    /*
    * Lifecycle
    */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The binding must exist before init, since every setup step dereferences it with !!.
        binding = DeleteAccountBinding.inflate(
            LayoutInflater.from(this)
        )

        setContentView(binding!!.root)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping these references in onDestroy means the destroyed activity's views and dialog
        // are no longer held through these fields.
        activeDialog = null
        binding = null
    }

    override fun getScreenName(): String = App.getInstance().localizedResources.getString(R.string.ga_screen_delete_account)

    /**
     * The category's URL is stored as a pending deep link, and MainActivity is started to handle
     * it. finishAffinity closes this activity together with those below it in the task.
     */
    private fun handleCategoriesItemClick(position: Int) {
        DeepLinkManager.getInstance().setDeepLink(
            Uri.parse(menuArray[position].url)
        )

        startActivity(
            Intent(this, MainActivity::class.java)
        )

        finishAffinity()
    }

    private fun setupClickListeners() {
        // Not Now only closes the screen, and approve goes through onDeleteClick.
        binding!!.btnNotNow.setOnClickListener { onCloseClick() }
        binding!!.btnApprove.setOnClickListener { onDeleteClick() }
    }

    private fun onNotNowClick() = finish()

    /**
     * Card and coupon payers must confirm in a bottom sheet first. Its positive button continues
     * to the PIN flow and its negative button finishes this screen.
     */
    private fun onDeleteClick() {
        if (isCardOrCouponPayment) {
            val dlg = CustomBottomSheetDialogFragment()
                .apply {
                    setTitle(localizedResources.getString(R.string.delete_account_popup_title))
                    setMessage(localizedResources.getString(R.string.delete_account_popup_message))
                    setPositiveButton(
                        localizedResources.getString(R.string.delete_account_popup_ok_title)
                    ) { onDeleteConfirmClick() }
                    setNegativeButton(
                        localizedResources.getString(R.string.delete_account_not_now_button_title)
                    ) { onNotNowClick() }
                }

            activeDialog = dlg
            dlg.showSheet(this@DeleteAccountActivity.supportFragmentManager)
        } else {
            startPinCodeFlow()
        }
    }

    private fun onDeleteConfirmClick() = startPinCodeFlow()

    private fun startPinCodeFlow() {
        val i = Intent(this, DeleteAccountPinCodeActivity::class.java)
        // The loading view stays up until one of the OTP callbacks calls hideProgress.
        binding!!.loadingView.isVisible = true

        // Success and failure both open the PIN activity, so a failed OTP request is not reported
        // on this screen.
        AgwApi.sendOtp(object : BaseCallbackAgw<Void> {
            override fun onSuccess(t: Void?) {
                startActivity(i)
                hideProgress()
            }

            override fun onFailure(agw: BaseResponseAgw?) {
                startActivity(i)
                hideProgress()
            }
        })
    }

    private fun onCloseClick() = finish()

    override fun hideProgress() {
        binding?.loadingView?.isVisible = false
    }

    /*
    * Logic
    */
    private fun launchContent(position: Int) {
        // The position comes from the poster adapter's click and indexes the same list that load
        // filled.
        contentList[position].contentLauncher(this, false, false, false, null, null, null)
    }

}
