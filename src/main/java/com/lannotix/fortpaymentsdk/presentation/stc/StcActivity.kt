/*
 * Runs the STC payment flow inside a navigation graph and turns the transaction result into this
 * activity's result. The caller launches it through start, which puts the environment and request
 * into the intent extras and uses STC_REQUEST_CODE. On creation, the start screen is chosen by
 * whether the request has a token_name entry, and the extras become the graph's arguments. Results
 * from StcViewModel are then collected: a successful response finishes with RESULT_OK, and
 * anything else goes to failedMessage.
 */
package com.lannotix.fortpaymentsdk.presentation.stc

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.lannotix.fortpaymentsdk.R
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.ResponseState
import com.lannotix.fortpaymentsdk.presentation.base.FortActivity

import kotlinx.coroutines.flow.collectLatest

class StcActivity : FortActivity() {

    private lateinit var navController: NavController
    private val viewModel: StcViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stc_pay_activity)

        setupNavigation()
        observeValues()
    }

    private fun setupNavigation() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content) as NavHostFragment
        navController = navHostFragment.navController

        val inflater = navController.navInflater
        val graph = inflater.inflate(R.navigation.stc_navigation)

        // A request that already carries a token skips OTP generation
        val startFragment = when {
            viewModel.isMerchantRequestContainsTokenName(merchantRequest) -> R.id.repeatStcFragment
            else -> R.id.stcGenerateOtpFragment
        }

        // This must be set before setGraph, because setGraph navigates to the start destination
        // immediately.
        graph.setStartDestination(startFragment)
        // Adds the launch extras to the graph's default arguments, and the same extras are also
        // passed as start arguments below.
        graph.addInDefaultArgs(intent?.extras)

        navController.setLifecycleOwner(this)
        navController.setGraph(graph, intent?.extras)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Moves back within the graph when it can, and falls back to the activity's own up
        // handling only at the root.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    private fun observeValues() {
        // Collection pauses whenever the activity drops below resumed, so results are handled only
        // while it is in the foreground.
        lifecycleScope.launchWhenResumed {
            // collectLatest cancels the handling of an earlier result if a newer one arrives
            // first.
            viewModel.transactionResult.collectLatest {
                when (it) {
                    is ResponseState.Failure -> {
                        failedMessage(it.response)
                    }

                    is ResponseState.Success -> {
                        val response = it.item
                        // A Success state can still carry a declined response, so the response's
                        // own isSuccess check decides the outcome.
                        if (response.isSuccess()) {
                            // The launching intent is reused as the result, so the caller gets the
                            // original extras plus sdkResp.
                            intent.putExtra("sdkResp", response)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            failedMessage(response)
                        }
                    }

                    ResponseState.Loading -> {}
                }
            }
        }
    }

    companion object {
        /**
         * The caller matches this code in onActivityResult to pick out this activity's result.
         */
        const val STC_REQUEST_CODE = 9090909
        fun start(context: Activity, environment: String, fortRequest: FortRequest) {
            val intent = Intent(context, StcActivity::class.java).apply {
                this.putExtra("environment", environment)
                this.putExtra("merchantReq", fortRequest)
            }
            context.startActivityForResult(intent, STC_REQUEST_CODE)
        }
    }
}
